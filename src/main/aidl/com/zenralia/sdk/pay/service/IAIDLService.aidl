package com.zenralia.sdk.pay.service;

interface IAIDLService {
	void registerCallback(String appPackageName);
	void loginCallback(String parmInfo);
}
