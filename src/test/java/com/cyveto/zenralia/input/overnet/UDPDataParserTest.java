/*
 * Feeds UDPDataParser hand-built datagrams and records only the connection callbacks for
 * controllers A and B, so the data callbacks stay empty. The test expects a status change only
 * from a datagram with head 'M', version 1 and a timestamp newer than the last one accepted.
 */
package com.cyveto.zenralia.input.overnet;

import static com.cyveto.zenralia.input.InputTestSupport.datagram;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UDPDataParserTest {

	@Test
	public void datagramsWithAWrongHeadVersionOrAnOldTimestampChangeNothing() {
		final List<String> status = new ArrayList<String>();
		UDPDataParser parser = new UDPDataParser(new UDPDataParser.IDeviceStatus() {
			public void onDeviceAConnectStatusChange(boolean connected) {
				status.add("A " + connected);
			}

			public void onDeviceBConnectStatusChange(boolean connected) {
				status.add("B " + connected);
			}

			public void onDeviceAData(byte[] data) {
			}

			public void onDeviceBData(byte[] data) {
			}
		});
		// Timestamp 5 attaches A. Head 'X', version 2 and a second 5 are all ignored, so A stays
		// attached until timestamp 8 clears the status byte.
		parser.parse(datagram('M', 1, 0x01, 0, 0, 5));
		parser.parse(datagram('X', 1, 0x00, 0, 0, 6));
		parser.parse(datagram('M', 2, 0x00, 0, 0, 7));
		parser.parse(datagram('M', 1, 0x00, 0, 0, 5));
		assertEquals("[A true]", status.toString());
		parser.parse(datagram('M', 1, 0x00, 0, 0, 8));
		assertEquals("[A true, A false]", status.toString());
		// a timestamp with its top bit set is newer still
		parser.parse(datagram('M', 1, 0x01, 0, 0, 0x80000000L));
		assertEquals("[A true, A false, A true]", status.toString());
	}
}
