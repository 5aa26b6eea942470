package com.fentenix.pay.channel.alipay;

/**
 * The answer of Alipay's PayTask.pay, in its form resultStatus={9000};memo={...};result={...}.
 * A missing or unreadable answer has no status.
 */
public class Result {

	private static final String STATUS_KEY = "resultStatus={";

	private String resultStatus;

	public Result(String rawResult) {
		if (rawResult == null) {
			return;
		}
		int start = rawResult.indexOf(STATUS_KEY);
		if (start < 0) {
			return;
		}
		start += STATUS_KEY.length();
		int end = rawResult.indexOf('}', start);
		// An empty "{}" gives end equal to start, so the status stays null, the same as when the
		// key is missing.
		if (end > start) {
			resultStatus = rawResult.substring(start, end);
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
