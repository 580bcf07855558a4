/*
 * Shows the detail screen for one wallpaper, built from a MainItem or GridItem passed in the
 * intent, and lets the user view it large, download it, like it and favourite it. onCreate copies
 * the item's fields into activity fields. A one-row ListView adapter then inflates the detail
 * layout and hands it to init, which binds views, restores like, favourite and download state from
 * DataUtil and cached files, and fills a related-pictures grid. onClick dispatches by view id, and
 * download applies login and grade checks before downloadPic runs an ImageAsynTask. The type field
 * picks both the grid's data source and the download rules, and favouriting can rewrite it.
 */
package cn.evnefen.tomotopaper.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.evnefen.tomotopaper.R;
import cn.evnefen.tomotopaper.adapter.GridAdapter;
import cn.evnefen.tomotopaper.application.MyApplication;
import cn.evnefen.tomotopaper.callback.DownLoadCallBack;
import cn.evnefen.tomotopaper.item.GridItem;
import cn.evnefen.tomotopaper.item.MainItem;
import cn.evnefen.tomotopaper.litepal.DataUtil;
import cn.evnefen.tomotopaper.ui.ShowImgDialog;
import cn.evnefen.tomotopaper.utils.FileUtil;
import cn.evnefen.tomotopaper.utils.ImageAsynTask;
import cn.evnefen.tomotopaper.utils.JsonDataUtil;
import cn.evnefen.tomotopaper.utils.LogUtil;
import cn.evnefen.tomotopaper.utils.SPUtils;
import cn.evnefen.tomotopaper.utils.ToastUtil;

import java.io.File;

public class DetailActivity extends Activity implements View.OnClickListener {
	private Button back, btn_zan, btn_download, btn_detail_shoucang;
	private ListView mListView;
	private ImageView picDetail;
	private GridView mGridView;
	private LinearLayout download, progressBar, download_complete, zan,
			shoucang;
	private String type;
	private String result;
	private String mainType;
	private String picUrl, picId, iconUrl, picTime, picName, picBuyState;
	private MainItem mainItem;
	private GridItem gridItem;
	private GridAdapter gridAdapter;
	private TextView pic_detail_name;
	private int picZan, downNum;
	/**
	 * Shared with GridAdapter and ShowImgDialog. Any message it receives dismisses the app-wide
	 * progress dialog and shows a success toast, whatever the message holds.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			MyApplication.dismissProgressDialog();
			ToastUtil.showMessage(DetailActivity.this, "设置成功");
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		mainType = getIntent().getStringExtra("mainType");
		type = getIntent().getStringExtra("type");
		// The "type" extra is required, because equals is called on it directly and a missing
		// extra throws NullPointerException.
		result = getIntent().getStringExtra("json");
		// Only "main" reads a MainItem. Every other type, including "free" or "photo", expects a
		// GridItem extra, and a missing one fails on the first getter.
		if (type.equals("main")) {
			mainItem = (MainItem) getIntent().getSerializableExtra("mainItem");
			picUrl = mainItem.getPicUrl();
			iconUrl = mainItem.getIconUrl();
			picId = mainItem.getPicId();
			picName = mainItem.getPicName();
			picZan = mainItem.getPicZanNum();
			picTime = mainItem.getPicTime();
			picBuyState = mainItem.getPicTime();
		} else {
			gridItem = (GridItem) getIntent().getSerializableExtra("gridItem");
			picUrl = gridItem.getPicUrl();
			iconUrl = gridItem.getIconUrl();
			picId = gridItem.getPicId();
			picName = gridItem.getPicName();
			picZan = gridItem.getPicZanNum();
			picTime = gridItem.getPicTime();
			picBuyState = gridItem.getPicTime();
		}
		back = (Button) findViewById(R.id.pic_detail_back);
		mListView = (ListView) findViewById(R.id.detail_listview);
		// The whole detail page is one list row, so init runs from getView rather than here, and
		// fields such as btn_zan stay null until it does.
		mListView.setAdapter(new MyListAdapter());
		back.setOnClickListener(this);
	}

	/**
	 * Binds views from the inflated row and restores persisted state, relying on onCreate having
	 * already set picId, picName, picZan and type. Each call rebinds the fields to the newest row
	 * and builds a new GridAdapter.
	 */
	private void init(View view) throws Exception {
		picDetail = (ImageView) view.findViewById(R.id.pic_detail);
		pic_detail_name = (TextView) view.findViewById(R.id.pic_detail_name);
		mGridView = (GridView) view.findViewById(R.id.about_pic_grid);
		btn_download = (Button) view.findViewById(R.id.btn_download);
		btn_zan = (Button) view.findViewById(R.id.btn_zan);
		btn_detail_shoucang = (Button) view
				.findViewById(R.id.btn_detail_shoucang);
		download = (LinearLayout) view.findViewById(R.id.download);
		progressBar = (LinearLayout) view.findViewById(R.id.down_progress);
		download_complete = (LinearLayout) view
				.findViewById(R.id.download_complete);
		zan = (LinearLayout) view.findViewById(R.id.detail_zan);
		shoucang = (LinearLayout) view.findViewById(R.id.detail_shoucang);
		pic_detail_name.setText(picName + "");
		// A stored like record wins over the item's count. If the zan list holds an entry for
		// picId, its saved number is shown in pressed style.
		if (DataUtil.getDataFromZanList(picId).size() > 0) {
			int zanNum = DataUtil.getDataFromZanList(picId).get(0)
					.getPicZanNum();
			btn_zan.setText(zanNum + "");
			btn_zan.setBackgroundResource(R.drawable.zan_press);
			btn_zan.setTextColor(Color.WHITE);
		} else {
			btn_zan.setText(picZan + "");
		}
		if (DataUtil.getDataFromPicData("picId", picId).size() > 0) {
			btn_detail_shoucang.setBackgroundResource(R.drawable.shoucang_press);
		}
		File mFile;
		File file;
		// Both paths are under the external cache dir: icon/ holds the preview thumbnail and
		// download/ holds the full image that downloadPic saves. If the full image exists, the
		// completed panel replaces the download panel; for example, picId "42" maps to
		// .../download/42.jpg.
		if (type.equals("main")) {
			mFile = new File(getExternalCacheDir() + "/icon/"
					+ mainItem.getPicId() + ".jpg");
			file = new File(getExternalCacheDir() + "/download/"
					+ mainItem.getPicId() + ".jpg");
		} else {
			mFile = new File(getExternalCacheDir() + "/icon/"
					+ gridItem.getPicId() + ".jpg");
			file = new File(getExternalCacheDir() + "/download/"
					+ gridItem.getPicId() + ".jpg");
		}
		if (file.exists()) {
			download_complete.setVisibility(View.VISIBLE);
			download.setVisibility(View.GONE);
		}
		if (mFile.exists()) {
			Options opts = new Options();
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			// BitmapFactory treats an inSampleSize below 1 as 1, so the file decodes at full size.
			opts.inSampleSize = 0;
			Bitmap bit = BitmapFactory.decodeFile(mFile.getPath(), opts);
			picDetail.setBackgroundDrawable(new BitmapDrawable(bit));
		}
		picDetail.setOnClickListener(this);
		download.setOnClickListener(this);
		zan.setOnClickListener(this);
		shoucang.setOnClickListener(this);
		btn_download.setOnClickListener(this);
		btn_zan.setOnClickListener(this);
		btn_detail_shoucang.setOnClickListener(this);
		gridAdapter = new GridAdapter(this, type, R.layout.grid_item, result,
				mHandler);
		// The four category types read the matching cached JSON from MyApplication with category
		// index 1 to 4. Any other type parses the json extra with index 0.
		if (type.equals("free")) {
			JsonDataUtil.AnalyzeJson(MyApplication.result1, gridAdapter, 2, 1,
					0, true);
		} else if (type.equals("jingxuan")) {
			JsonDataUtil.AnalyzeJson(MyApplication.result2, gridAdapter, 2, 2,
					0, true);
		} else if (type.equals("yuexiang")) {
			JsonDataUtil.AnalyzeJson(MyApplication.result3, gridAdapter, 2, 3,
					0, true);
		} else if (type.equals("member")) {
			JsonDataUtil.AnalyzeJson(MyApplication.result4, gridAdapter, 2, 4,
					0, true);
		} else {
			JsonDataUtil.AnalyzeJson(result, gridAdapter, 2, 0, 0, true);
		}
		mGridView.setAdapter(gridAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pic_detail_back:
			finish();
			break;
		// With a downloaded file, the dialog gets the decoded bitmap and mode 1; otherwise it gets
		// mode 0 and only picUrl. If there is no file and picUrl is null, nothing opens.
		case R.id.pic_detail:// 查看大图
			File file = new File(getExternalCacheDir() + "/download/" + picId
					+ ".jpg");
			if (file.exists()) {
				Options opts = new Options();
				opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
				opts.inPurgeable = true;
				opts.inInputShareable = true;
				opts.inSampleSize = 0;
				Bitmap bit = BitmapFactory.decodeFile(file.getPath(), opts);
				new ShowImgDialog(this, new BitmapDrawable(bit), 1, mHandler,
						picUrl).show();
			} else {
				if (picUrl != null) {
					new ShowImgDialog(this, null, 0, mHandler, picUrl).show();
				}
			}
			break;
		case R.id.download:// 下载
			download(type);
			break;
		case R.id.btn_download:// 下载
			download(type);
			break;
		case R.id.detail_zan:// 点赞
			// A like is recorded once per picId, stored as picZan plus one (7 becomes 8). Later
			// taps find the record and do nothing. The panel and the button run the same steps.
			if (DataUtil.getDataFromZanList(picId).size() <= 0) {
				int zanNum = picZan + 1;
				DataUtil.insertZanData(picId, zanNum);
				btn_zan.setText(zanNum + "");
				btn_zan.setBackgroundResource(R.drawable.zan_press);
				btn_zan.setTextColor(Color.WHITE);
			}
			break;
		case R.id.btn_zan:// 点赞
			if (DataUtil.getDataFromZanList(picId).size() <= 0) {
				int zanNum = picZan + 1;
				DataUtil.insertZanData(picId, zanNum);
				btn_zan.setText(zanNum + "");
				btn_zan.setBackgroundResource(R.drawable.zan_press);
				btn_zan.setTextColor(Color.WHITE);
			}
			break;
		case R.id.detail_shoucang:// 收藏
			// Favourites once per picId. A stored like count replaces picZan so the saved record
			// matches the button. "main" is saved as "main_free", and the type field itself
			// changes, so later download calls match the "main_free" entry, which also downloads
			// without checks.
			if (DataUtil.getDataFromPicData("picId", picId).size() <= 0) {
				if (DataUtil.getDataFromZanList(picId).size() > 0) {
					picZan = DataUtil.getDataFromZanList(picId)
							.get(0).getPicZanNum();
				}
				if (type.equals("main")) {
					type = "main_free";
				}
				DataUtil.insertPicData("收藏", picId, picName, picUrl, iconUrl,
						picZan, picTime, picBuyState, type);
				btn_detail_shoucang
						.setBackgroundResource(R.drawable.shoucang_press);
			}
			break;
		case R.id.btn_detail_shoucang:// 收藏
			if (DataUtil.getDataFromPicData("picId", picId).size() <= 0) {
				if (DataUtil.getDataFromZanList(picId).size() > 0) {
					picZan = DataUtil.getDataFromZanList(picId)
							.get(0).getPicZanNum();
				}
				if (type.equals("main")) {
					type = "main_free";
				}
				DataUtil.insertPicData("收藏", picId, picName, picUrl, iconUrl,
						picZan, picTime, picBuyState, type);
				btn_detail_shoucang
						.setBackgroundResource(R.drawable.shoucang_press);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Types in the first list download without checks. Others need login, and then
	 * MyApplication.grade decides per type. For "jingxuan", "超级会员" always passes, and "基础会员"
	 * passes while the stored downNum is below three (0, 1 and 2 pass, 3 blocks). "yuexiang"
	 * accepts "悦享会员" or "超级会员", and "member" only "超级会员". A logged-in user whose type matches none
	 * of these gets no response.
	 */
	private void download(String type) {
		LogUtil.e("detail_type--------->", type + "");
		if (type.equals("free") || type.equals("main")
				|| type.equals("photo")
				|| type.equals("mine_pictuijian")
				|| type.equals("main_detail")
				|| type.equals("main_free")) {
			downloadPic();
		} else {
			if (!MyApplication.isLogin) {
				startActivity(new Intent(DetailActivity.this,
						LoginActivity.class));
			} else {
				if (type.equals("jingxuan")) {
					if (MyApplication.grade.equals("基础会员")) {
						// Reloads downNum from preferences so this check and the increment in
						// success start from the stored value.
						downNum = (Integer) SPUtils.get(
								getApplicationContext(), "downNum", 0);
						if (downNum < 3) {
							downloadPic();
						} else {
							ToastUtil.showMessage(this,
									"基础会员只能在该专区下载三张壁纸");
						}
					} else if (MyApplication.grade.equals("超级会员")) {
						downloadPic();
					} else {
						ToastUtil.showMessage(
								this,
								"您无法下载该壁纸，开通会员就能尊享会员权限！");
					}
				}
				if (type.equals("yuexiang")) {
					if (MyApplication.grade.equals("悦享会员")
							|| MyApplication.grade.equals("超级会员")) {
						downloadPic();
					} else {
						ToastUtil.showMessage(this,
								"您不是悦享会员或超级会员，无法下载该壁纸");
					}
				}
				if (type.equals("member")) {
					if (MyApplication.grade.equals("超级会员")) {
						downloadPic();
					} else {
						ToastUtil.showMessage(this,
								"您还不是超级会员，无法下载该壁纸");
					}
				}
			}
		}
	}

	private void downloadPic() {
		// Swaps the download panel for the progress panel before the task starts.
		download.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		new ImageAsynTask(DetailActivity.this, picUrl, new DownLoadCallBack() {

			@Override
			public void success(Drawable drawable) {
				progressBar.setVisibility(View.GONE);
				download_complete.setVisibility(View.VISIBLE);
				// Saves the image as download/<picId>.jpg, the same path init and the pic_detail
				// click check, and records it in the download list. The cast needs the task to
				// deliver a BitmapDrawable.
				FileUtil.saveDrawable(DetailActivity.this,
						((BitmapDrawable) drawable).getBitmap(), "download",
						picId + ".jpg");
				DataUtil.insertDownList(picId, picName);
				// Counts each successful download by a "基础会员" user toward the limit checked in
				// download, whatever the type.
				if (MyApplication.grade.equals("基础会员")) {
					downNum++;
					SPUtils.put(getApplicationContext(), "downNum", downNum);
				}
				ToastUtil.showMessage(DetailActivity.this, "下载完成");
			}

			@Override
			public void fail(String msg) {
				// Restores the download panel so the user can retry, and shows the task's message.
				progressBar.setVisibility(View.GONE);
				download.setVisibility(View.VISIBLE);
				ToastUtil.showMessage(DetailActivity.this, msg);
			}
		}).execute();
	}

	/**
	 * Has exactly one row. getView inflates a fresh row on each call without reusing convertView,
	 * and any exception from init is printed and swallowed, so a partly bound row is still
	 * returned.
	 */
	class MyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(DetailActivity.this,
					R.layout.detail_list_item, null);
			try {
				init(view);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}

	}
}
