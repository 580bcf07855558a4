/*
 * Builds grid cells for several screens, choosing the cell layout and the click behaviour from a
 * type string given at construction. getView inflates a fresh cell each time and sets up its check
 * box when the detail layout is used. It then shows the thumbnail from the external cache's icon
 * folder, or downloads it with ImageAsynTask, saves it to that folder and displays it. A
 * MyClickListener made for each cell either opens a downloaded full image in a dialog or starts
 * DetailActivity with the item and the raw JSON given at construction. Shared flags on
 * MyApplication (isCheckAll, isManage) steer selection, and checked items are reported to
 * GridActivity.
 */
package cn.evnefen.tomotopaper.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import cn.evnefen.tomotopaper.R;
import cn.evnefen.tomotopaper.activity.DetailActivity;
import cn.evnefen.tomotopaper.activity.GridActivity;
import cn.evnefen.tomotopaper.application.MyApplication;
import cn.evnefen.tomotopaper.callback.DownLoadCallBack;
import cn.evnefen.tomotopaper.item.GridItem;
import cn.evnefen.tomotopaper.litepal.DataUtil;
import cn.evnefen.tomotopaper.ui.ShowImgDialog;
import cn.evnefen.tomotopaper.utils.FileUtil;
import cn.evnefen.tomotopaper.utils.ImageAsynTask;

import java.io.File;

public class GridAdapter extends CommonAdapter<GridItem> {
	/**
	 * Screen kind, compared against mydownload, mypiclib and main; any other value is passed to
	 * DetailActivity as is, and a click can rewrite main to main_detail.
	 */
	private String mType;
	private int mLayout;
	/**
	 * Raw JSON handed unchanged to DetailActivity as the json extra.
	 */
	private String mResult;
	private Handler mHandler;
	private MyClickListener listener;

	public GridAdapter(Context context, String type, int layout,
			String result,Handler handler) {
		super(context);
		mType = type;
		mLayout = layout;
		mResult = result;
		mHandler = handler;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new listener is made on each call to hold this position; the field only carries it to
		// the setOnClickListener calls later in this same call.
		listener = new MyClickListener(position);
		final ViewHolder viewHolder = new ViewHolder();
		// convertView is ignored, so every call inflates a new cell and builds a new holder.
		View view = View.inflate(mContext, mLayout, null);
		viewHolder.Image = (ImageView) view.findViewById(R.id.image);
		if (mLayout == R.layout.detail_grid_item) {
			viewHolder.checkeText = (CheckedTextView) view
					.findViewById(R.id.check);
			// With select-all on, each cell also registers its picture as checked in GridActivity,
			// so registration happens as cells are drawn.
			if (MyApplication.isCheckAll) {
				viewHolder.checkeText.setChecked(true);
				GridActivity.setCheckItem(getItem(position).getPicId(),
						true, position);
			}
		}
		view.setTag(viewHolder);
		if (mLayout == R.layout.detail_grid_item) {
			// In manage mode the check box is shown and the image gets no click listener, so
			// tapping the image opens nothing.
			if (MyApplication.isManage) {
				viewHolder.checkeText.setVisibility(View.VISIBLE);
			} else {
				viewHolder.checkeText.setVisibility(View.GONE);
				viewHolder.Image.setOnClickListener(listener);
			}
		} else {
			viewHolder.Image.setOnClickListener(listener);
		}
		
		File cacheDir = new File(mContext.getExternalCacheDir() + "/icon/"
				+ getItem(position).getPicId() + ".jpg");
		String picName;
		// Downloaded items take their name from the first record in the local download list with
		// this picId; other types use the item's own name.
		if (mType.equals("mydownload")) {
			picName = DataUtil.getDataFromDownList(
					getItem(position).getPicId()).get(0).getPicName();
		}else {
			picName = getItem(position).getPicName();
		}
		if (cacheDir.exists()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			options.inPurgeable = true;
			options.inInputShareable = true;
			// Thumbnails of items named 用户分享 decode at a quarter of their width and height (sample
			// size 4); others use sample size 0, which BitmapFactory treats as 1.
			if (picName != null && picName.equals("用户分享")) {
				options.inSampleSize = 4;
			}else {
				options.inSampleSize = 0;
			}
			Bitmap bit = BitmapFactory.decodeFile(cacheDir.getPath(), options);
			viewHolder.Image.setImageBitmap(bit);

		} else {
			final String iconUrl = getItem(position).getIconUrl();
			viewHolder.Image.setTag(iconUrl);
			if (iconUrl != null) {
				init(viewHolder, position, iconUrl);
			}
		}
		return view;
	}

	private static class ViewHolder {
		ImageView Image;
		CheckedTextView checkeText;
	}
	
	private class MyClickListener implements View.OnClickListener {
		private int mPosition;

		public MyClickListener(int position) {
			mPosition = position;
		}

		@Override
		public void onClick(View v) {
			// Downloaded items open the full image from the download cache folder in a dialog; if
			// that file is missing, the tap does nothing.
			if (mType.equals("mydownload")) {
				File cacheDir2 = new File(mContext.getExternalCacheDir()
						+ "/download/"
						+ getItem(mPosition).getPicId() + ".jpg");
				if (cacheDir2.exists()) {
					BitmapFactory.Options options2 = new BitmapFactory.Options();
					options2.inPreferredConfig = Bitmap.Config.ARGB_8888;
					options2.inPurgeable = true;
					options2.inInputShareable = true;
					options2.inSampleSize = 0;
					Bitmap bit2 = BitmapFactory.decodeFile(cacheDir2.getPath(),
							options2);
					new ShowImgDialog(mContext, new BitmapDrawable(bit2), 1,mHandler,
							cacheDir2.getPath()).show();
				}
			} else if (mType.equals("mypiclib")) {
				// The zone of the first saved record with this picId becomes the type extra for
				// DetailActivity.
				String type = DataUtil.getDataFromPicData(
						"picId", getItem(mPosition).getPicId())
						.get(0).getPicZone();
				Intent intent = new Intent(mContext, DetailActivity.class);
				intent.putExtra("mainType", "mypiclib");
				intent.putExtra("type", type);
				intent.putExtra("gridItem", getItem(mPosition));
				intent.putExtra("json", mResult);
				mContext.startActivity(intent);
			} else {
				Intent intent = new Intent(mContext, DetailActivity.class);
				if (mType.equals("main")) {
					// This rewrites the adapter's own mType, so later clicks and getView calls see
					// main_detail instead of main.
					mType = "main_detail";
				} 
				intent.putExtra("mainType", "");
				intent.putExtra("type", mType);
				intent.putExtra("gridItem", getItem(mPosition));
				intent.putExtra("json", mResult);
				mContext.startActivity(intent);
				// When the adapter lives inside DetailActivity, that screen closes after starting
				// the new one, so detail screens replace each other rather than stack.
				if (mContext.toString().contains("DetailActivity")) {
					((Activity) mContext).finish();
				}

			}
		}

	}

	private void init(final ViewHolder viewHolder, final int position,
			String iconUrl) {
		new ImageAsynTask(mContext, iconUrl, new DownLoadCallBack() {
			@Override
			public void success(Drawable drawable) {
				// The icon is written as icon/picId.jpg, the same path getView checks, so later
				// calls read it from disk instead of downloading it again; the captured holder is
				// the cell built in that getView call.
				FileUtil.saveDrawable(mContext,
						((BitmapDrawable) drawable).getBitmap(), "icon",
						getItem(position).getPicId() + ".jpg");
				viewHolder.Image.setImageBitmap(((BitmapDrawable) drawable)
						.getBitmap());
			}

			@Override
			public void fail(String msg) {

			}
		}).execute();

	}
}
