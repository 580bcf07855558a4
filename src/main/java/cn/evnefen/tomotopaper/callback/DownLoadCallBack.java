/*
 * Receives ImageAsynTask's decoded image or its error message.
 */
package cn.evnefen.tomotopaper.callback;

import android.graphics.drawable.Drawable;

/**
 * 图片下载结果，在主线程回调
 */
public interface DownLoadCallBack {

	void success(Drawable drawable);

	void fail(String msg);
}
