/*
 * Downloads and decodes one image off the main thread and reports it on the main thread.
 * doInBackground returns a BitmapDrawable, or null with error set. onPostExecute chooses success
 * or fail by that null check.
 */
package cn.evnefen.tomotopaper.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import cn.evnefen.tomotopaper.callback.DownLoadCallBack;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在子线程下载一张图片，结果在主线程交给 DownLoadCallBack
 */
public class ImageAsynTask extends AsyncTask<Void, Void, Drawable> {
	private Context mContext;
	private String mUrl;
	private DownLoadCallBack mCallBack;
	/**
	 * Written in doInBackground and read in onPostExecute; AsyncTask makes the write visible
	 * before the read.
	 */
	private String error;

	public ImageAsynTask(Context context, String url, DownLoadCallBack callBack) {
		mContext = context;
		mUrl = url;
		mCallBack = callBack;
	}

	@Override
	protected Drawable doInBackground(Void... params) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			conn.disconnect();
			// decodeStream gives null for data it can't decode, which is reported as a format
			// error rather than a network one.
			if (bitmap == null) {
				error = "图片格式错误";
				return null;
			}
			return new BitmapDrawable(mContext.getResources(), bitmap);
		} catch (Exception e) {
			LogUtil.e("ImageAsynTask", e.toString());
			error = "下载失败，请检查网络";
			return null;
		}
	}

	@Override
	protected void onPostExecute(Drawable drawable) {
		if (drawable != null) {
			mCallBack.success(drawable);
		} else {
			mCallBack.fail(error);
		}
	}
}
