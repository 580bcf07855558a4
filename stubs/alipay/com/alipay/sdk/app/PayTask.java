package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask, which can't be had here. No payment happens: every
 * order is answered as cancelled by the buyer (resultStatus 6001). Only a test's own call to
 * answerForTest can make it answer otherwise.
 */
public class PayTask {
	private static String resultStatus = "6001";

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={" + resultStatus + "};memo={};result={" + orderInfo + "}";
	}

	public static void answerForTest(String status) {
		resultStatus = status;
	}
}
