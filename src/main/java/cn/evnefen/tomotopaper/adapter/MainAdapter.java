/*
 * Fills the main list with one row per picture, showing its time, like count, favourite state and
 * thumbnail. Like and favourite state come from the local store through DataUtil. A zan-list
 * record marks a picture as liked and holds its count, and a pic-data record with its picId marks
 * it as saved. Thumbnails are read from the external cache's icon folder, or downloaded and saved
 * there. MyClickListener writes a new record on the first like or save and calls
 * notifyDataSetChanged, so the rows are redrawn from the store.
 */
package cn.evnefen.tomotopaper.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evnefen.tomotopaper.R;
import cn.evnefen.tomotopaper.callback.DownLoadCallBack;
import cn.evnefen.tomotopaper.item.MainItem;
import cn.evnefen.tomotopaper.litepal.DataUtil;
import cn.evnefen.tomotopaper.utils.FileUtil;
import cn.evnefen.tomotopaper.utils.ImageAsynTask;
import cn.evnefen.tomotopaper.utils.LogUtil;

import java.io.File;

public class MainAdapter extends CommonAdapter<MainItem> {
	private static String TAG = "MainAdapter---------->";
	/**
	 * Overwritten on each getView; each row's buttons get the listener made in that same call.
	 */
	private MyClickListener mListener;

	public MainAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		mListener = new MyClickListener(position);
		// Each call inflates a fresh row; convertView is not reused.
		View view = View.inflate(mContext, R.layout.mainlist_item, null);
		final ViewHolder viewHolder = new ViewHolder();
		viewHolder.mainImage = (ImageView) view.findViewById(R.id.mainImage);
		viewHolder.timeText = (TextView) view.findViewById(R.id.time);
		viewHolder.timeText.setText(getItem(position).getPicTime());
		viewHolder.zan = (Button) view.findViewById(R.id.btn_zan);
		viewHolder.shoucang = (Button) view.findViewById(R.id.btn_shoucang);
		view.setTag(viewHolder);

		// A local like record wins: its stored count replaces the item's own count, and the button
		// shows the pressed image.
		if (DataUtil
				.getDataFromZanList(getItem(position).getPicId()).size() > 0) {
			int zanNum = DataUtil.getDataFromZanList(
					getItem(position).getPicId()).get(0).getPicZanNum();
			viewHolder.zan.setText(zanNum+"");
			viewHolder.zan.setBackgroundResource(R.drawable.zan_press);
		}else {
			viewHolder.zan.setText(getItem(position).getPicZanNum()+"");
		}
		// Any saved record with this picId marks the row as already saved.
		if (DataUtil.getDataFromPicData("picId",
				getItem(position).getPicId()).size()>0) {
			viewHolder.shoucang.setBackgroundResource(R.drawable.shoucang_press);
		}
		viewHolder.zan.setOnClickListener(mListener);
		viewHolder.shoucang.setOnClickListener(mListener);
		
		File cacheDir = new File(mContext.getExternalCacheDir() + "/icon/"
				+ getItem(position).getPicId() + ".jpg");
		if (cacheDir.exists()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = false;
			// A null preferred config lets the decoder pick the bitmap format, and sample size 0
			// decodes at full size.
			options.inPreferredConfig = null;
			options.inPurgeable = true;
			options.inInputShareable = true;
			options.inSampleSize = 0;
			Bitmap bit = BitmapFactory.decodeFile(cacheDir.getPath(), options);
			// The thumbnail is set as the ImageView's background, not its image, both here and in
			// the download callback.
			viewHolder.mainImage.setBackgroundDrawable(new BitmapDrawable(bit));
		} else {
			init(viewHolder, position);
		}
		return view;
	}

	private void init(final ViewHolder viewHolder, final int position) {
		new ImageAsynTask(mContext, getItem(position)
				.getIconUrl(),new DownLoadCallBack() {
			@Override
			public void success(Drawable drawable) {
				// Saving to icon/picId.jpg lets later getView calls find the file and skip the
				// download.
				FileUtil.saveDrawable(mContext,
						((BitmapDrawable) drawable).getBitmap(),
						"icon",
						getItem(position).getPicId()
								+ ".jpg");
				viewHolder.mainImage.setBackgroundDrawable(drawable);
			}
			@Override
			public void fail(String msg) {
				LogUtil.e(TAG, msg);
			}
		}).execute();

	}

	public static class ViewHolder {
		ImageView mainImage;
		Button zan;
		Button shoucang;
		TextView timeText;
	}

	private class MyClickListener implements View.OnClickListener {
		int mPosition;

		public MyClickListener(int position) {
			mPosition = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_zan:
				if (DataUtil.getDataFromZanList(
						getItem(mPosition).getPicId()).size() <= 0) {
					// The first like stores the item's count plus one: for example, 12 becomes 13,
					// saved both locally and on the item. Once a like record exists, further taps
					// do nothing.
					int zan = getItem(mPosition).getPicZanNum() + 1;
					LogUtil.e(TAG, zan+"");
					DataUtil.insertZanData(getItem(mPosition).getPicId(), zan);
					getItem(mPosition).setPicZanNum(zan);
					MainAdapter.this.notifyDataSetChanged();
				} 
				break;
			case R.id.btn_shoucang:
				if (DataUtil.getDataFromPicData("picId",
						getItem(mPosition).getPicId()).size() <= 0) {
					LogUtil.e(TAG, "收藏");
					int zanNum;
					// A stored like count, if present, is used so the saved copy carries the
					// locally liked count rather than the item's original one.
					if (DataUtil.getDataFromZanList(
							getItem(mPosition).getPicId()).size() >0) {
						zanNum = DataUtil.getDataFromZanList(
								getItem(mPosition).getPicId()).get(0)
								.getPicZanNum();
					}else {
						zanNum = getItem(mPosition).getPicZanNum();
					}
					// The record is saved under 收藏 with zone main_free; a second tap finds it
					// through the picId lookup above and does nothing.
					DataUtil.insertPicData("收藏",
							getItem(mPosition).getPicId(), getItem(
									mPosition).getPicName(),
							getItem(mPosition).getPicUrl(),
							getItem(mPosition).getIconUrl(),
							zanNum,
							getItem(mPosition).getPicTime(),
							getItem(mPosition).getBuyState(),
							"main_free");
					MainAdapter.this.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}

		}
	}
	
}
