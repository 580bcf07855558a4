/*
 * Receives the outcome of a payment started by PayUtil.aliPay.
 */
package cn.evnefen.tomotopaper.callback;

/**
 * 支付宝支付结果，在主线程回调
 */
public interface AliPayCallBack {

	void onSuccess();

	void onFail();
}
