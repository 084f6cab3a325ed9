/*
 * Receives UDP datagrams on a background thread bound to a configurable port and forwards a
 * trimmed copy of each to the DataClient callback. startClient starts the single thread;
 * stopClient sets the exit flag, waits for the thread to end and then closes the socket. If
 * binding or receiving throws, the thread reopens the socket, up to three attempts 100 ms apart.
 */
package com.cyveto.zenralia.input.overnet;

import android.util.Log;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Arrays;

public class UDPClient extends DataClient {
	private static final String TAG = UDPClient.class.getSimpleName();
	
	/**
	 * Change it with setPort before startClient, because the thread reads it when binding.
	 */
	private int port = 16169;
	private DatagramSocket socket;
	/**
	 * Volatile so the receive loop sees a stop request made from another thread.
	 */
	public volatile boolean _exit = false;
	protected class UDPThread extends Thread {

		public UDPThread() {
			
		}
		@Override
		public void run() {
			// Try to open the socket up to three times
			for(int i=0; i<3; i++) {
				try {
					if (socket != null) {
						socket.close();
					}
					socket = new DatagramSocket(null);
					socket.setReuseAddress(true);
					socket.bind(new InetSocketAddress(port));
					byte[] receiveData = new byte[1024 * 2];
					DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
					// A 100 ms timeout makes receive return regularly so the loop can re-check
					// _exit; the resulting SocketTimeoutException is an InterruptedIOException and
					// is swallowed below.
					socket.setSoTimeout(100);

					while (false == _exit) {
						try {
							socket.receive(receivePacket);
							// The buffer is reused for every receive, so each callback gets its
							// own copy cut to this datagram's length; datagrams longer than 2048
							// bytes are truncated.
							onData(Arrays.copyOf(receivePacket.getData(), receivePacket.getLength()));
						} catch (InterruptedIOException ignored) {
							;
						}
					}
					return;
				} catch (SocketException e) {
					Log.i(TAG, "SocketException..." +e.toString());
					e.printStackTrace();
				} catch (IOException e) {
					Log.i(TAG, "IOException..." +e.toString());
					e.printStackTrace();
				}

				try {
					Thread.sleep(100L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	};

	/**
	 * A Thread can be started only once, so each UDPClient supports a single startClient.
	 */
	UDPThread _UDPThread = new UDPThread();
	
	@Override
	boolean startClient(IDataClient dataCallback) {
		super.startClient(dataCallback);
		_UDPThread.start();
		_UDPThread.setPriority(Thread.NORM_PRIORITY);
		return  true;
	}
	
	@Override
	boolean stopClient() {
		return _stopClient();
	}
	
	synchronized boolean _stopClient() {
		try {
			_exit = true;
			// Interrupt and join are repeated until the thread has actually ended, and only then
			// is the socket closed.
			while (_UDPThread.isAlive()) {
				_UDPThread.interrupt();
				_UDPThread.join();
			}
			socket.disconnect();
			socket.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;

	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
