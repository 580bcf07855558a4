/*
 * Shows a picture in a dialog and, from the set-wall button, makes it the wallpaper. The picture
 * either comes in directly or is downloaded behind a progress bar. The set-wall row becomes
 * visible only once setPicture has a drawable.
 */
package cn.evnefen.tomotopaper.ui;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import cn.evnefen.tomotopaper.R;
import cn.evnefen.tomotopaper.callback.DownLoadCallBack;
import cn.evnefen.tomotopaper.utils.ImageAsynTask;
import cn.evnefen.tomotopaper.utils.ToastUtil;

import java.io.IOException;

/**
 * 查看大图并设为壁纸。type 1 显示给的 drawable，type 0 先下载 url。设好壁纸后给 handler 发消息 0。
 */
public class ShowImgDialog extends Dialog implements View.OnClickListener {
	private Handler mHandler;
	private Drawable mDrawable;

	public ShowImgDialog(Context context, Drawable drawable, int type, Handler handler, String url) {
		super(context, R.style.D1NoTitleDim);
		setContentView(R.layout.showimg_layout);
		mHandler = handler;
		findViewById(R.id.setWall).setOnClickListener(this);
		if (type == 1) {
			setPicture(drawable);
		} else {
			final View progressBar = findViewById(R.id.progressBar);
			progressBar.setVisibility(View.VISIBLE);
			// The callbacks run on the main thread, so they can change views; on failure the error
			// is shown and the set-wall row stays hidden.
			new ImageAsynTask(context, url, new DownLoadCallBack() {
				@Override
				public void success(Drawable drawable) {
					progressBar.setVisibility(View.GONE);
					setPicture(drawable);
				}

				@Override
				public void fail(String msg) {
					progressBar.setVisibility(View.GONE);
					ToastUtil.showMessage(getContext(), msg);
				}
			}).execute();
		}
	}

	private void setPicture(Drawable drawable) {
		mDrawable = drawable;
		((ImageView) findViewById(R.id.show_photo)).setImageDrawable(drawable);
		findViewById(R.id.setWall_layout).setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		try {
			// The drawable must be a BitmapDrawable for this cast, which ImageAsynTask's result
			// always is.
			WallpaperManager.getInstance(getContext()).setBitmap(((BitmapDrawable) mDrawable).getBitmap());
			dismiss();
			mHandler.sendEmptyMessage(0);
		} catch (IOException e) {
			// On IOException the dialog stays open and the handler gets no message.
			ToastUtil.showMessage(getContext(), "设置失败");
		}
	}
}
