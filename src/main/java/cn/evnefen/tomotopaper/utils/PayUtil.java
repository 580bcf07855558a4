/*
 * Builds an order string, runs PayTask.pay on a new background thread, and posts the outcome to
 * the main thread as onSuccess or onFail.
 */
package cn.evnefen.tomotopaper.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cn.evnefen.tomotopaper.callback.AliPayCallBack;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付：生成订单交给 PayTask，结果在主线程回调
 */
public class PayUtil {
	private static PayUtil instance = new PayUtil();

	public static PayUtil getInstance() {
		return instance;
	}

	/**
	 * @param subject 商品名
	 * @param user 购买的用户
	 * @param price 价格（元）
	 */
	public void aliPay(final Activity activity, String subject, String user, String price,
			final AliPayCallBack callBack) {
		// The order number is the current time in milliseconds, so two orders in the same
		// millisecond share it.
		final String orderInfo = "out_trade_no=\"" + System.currentTimeMillis() + "\"&subject=\"" + subject
				+ "\"&body=\"" + user + "\"&total_fee=\"" + price + "\"";
		new Thread(new Runnable() {
			@Override
			public void run() {
				// resultStatus 9000 才是支付成功
				final boolean paid = new PayTask(activity).pay(orderInfo, true).contains("resultStatus={9000}");
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (paid) {
							callBack.onSuccess();
						} else {
							callBack.onFail();
						}
					}
				});
			}
		}).start();
	}
}
