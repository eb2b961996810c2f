/*
 * Stand-in for the ad service's error (com.tencent.ads.view.ErrorCode): a code and a message.
 */
package com.tencent.ads.view;

public class ErrorCode {
	private final int mCode;
	private final String mMsg;

	public ErrorCode(int code, String msg) {
		mCode = code;
		mMsg = msg;
	}

	public int getCode() {
		return mCode;
	}

	public String getMsg() {
		return mMsg;
	}
}
