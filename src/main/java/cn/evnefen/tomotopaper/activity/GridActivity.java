/*
 * Shows a grid of wallpapers whose source depends on the "type" extra. The four zone types and the
 * two recommendation types parse the JSON passed in the intent and load further pages on pull-up,
 * while "mypiclib" and "mydownload" rebuild the grid from local database rows. Network loads run
 * on worker threads that store the reply in the result field and post a message number to
 * mHandler, which parses the reply on the main thread and stops the footer spinner. Selection for
 * deletion lives in static fields of MyApplication (isManage, isCheckAll, checkMap, checkPicList),
 * so defaultManage resets them whenever manage mode ends or the screen closes.
 */
package cn.evnefen.tomotopaper.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evnefen.tomotopaper.R;
import cn.evnefen.tomotopaper.adapter.GridAdapter;
import cn.evnefen.tomotopaper.application.MyApplication;
import cn.evnefen.tomotopaper.item.GridItem;
import cn.evnefen.tomotopaper.litepal.DataUtil;
import cn.evnefen.tomotopaper.litepal.DownList;
import cn.evnefen.tomotopaper.litepal.PicData;
import cn.evnefen.tomotopaper.ui.PullToRefreshView;
import cn.evnefen.tomotopaper.utils.EncrypAES;
import cn.evnefen.tomotopaper.utils.HashMapToJson;
import cn.evnefen.tomotopaper.utils.HttpClientUti;
import cn.evnefen.tomotopaper.utils.JsonDataUtil;
import cn.evnefen.tomotopaper.utils.LogUtil;
import cn.evnefen.tomotopaper.utils.NetworkUti;
import cn.evnefen.tomotopaper.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 展示壁纸列表
 *
 */
public class GridActivity extends Activity implements View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener,
		AdapterView.OnItemClickListener {

	private static String TAG = "GridActivity--------------->";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grid);
		// 获取数据类型
		type = getIntent().getStringExtra("type");

		// Appending "" turns a missing extra into the text "null" rather than a null reference, so
		// result is never null when init parses it.
		result = getIntent().getStringExtra("json") + "";

		LogUtil.e(TAG, type);
		try {
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		// Favourites are reread from the database on every resume, so the grid shows the stored
		// list each time the activity returns to the foreground; the other types keep the items
		// they already loaded.
		if (type.equals("mypiclib")) {
			initMyPic();
		}

		mAdapter.notifyDataSetChanged();
		super.onResume();
	}

	private PullToRefreshView mPullToRefreshView;
	private LinearLayout layoutBack;
	private Button btnBack, btn_select_all, manage, btn_delete;
	private TextView title;
	private GridAdapter mAdapter;
	private RelativeLayout delete_layout;
	private GridView mGridView;
	private String type;
	/**
	 * Number of the last page requested; the data handed in through the intent counts as page 1.
	 */
	private int page = 1;
	/**
	 * Latest JSON text: first the intent's extra, then overwritten by each loadData reply before
	 * the handler reads it.
	 */
	private String result;

	/**
	 * 初始化
	 * 
	 * @throws Exception
	 */
	private void init() throws Exception {
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view_grid);

		layoutBack = (LinearLayout) findViewById(R.id.back_layout);

		delete_layout = (RelativeLayout) findViewById(R.id.delete_layout);
		manage = (Button) findViewById(R.id.manage);
		btnBack = (Button) findViewById(R.id.gridBack);
		btn_select_all = (Button) findViewById(R.id.btn_select_all);
		btn_delete = (Button) findViewById(R.id.btn_delete);
		title = (TextView) findViewById(R.id.grid_title);
		mGridView = (GridView) findViewById(R.id.detailGrid);
		delete_layout.setVisibility(View.GONE);

		// The adapter receives mHandler along with the first JSON, and items are added to it below
		// before it is attached to the grid by setAdapter.
		mAdapter = new GridAdapter(this, type, R.layout.detail_grid_item,
				result, mHandler);

		// 根据数据类型，展示不同列表
		if (type.equals("free")) {
			title.setText("免费专区");
			manage.setVisibility(View.GONE);
			JsonDataUtil.AnalyzeJson(result, mAdapter, Integer.MAX_VALUE,
					1, 0, false);
		} else if (type.equals("jingxuan")) {
			title.setText("精选专区");
			manage.setVisibility(View.GONE);
			JsonDataUtil.AnalyzeJson(result, mAdapter, Integer.MAX_VALUE,
					2, 0, false);
		} else if (type.equals("yuexiang")) {
			title.setText("悦享专区");
			manage.setVisibility(View.GONE);
			JsonDataUtil.AnalyzeJson(result, mAdapter, Integer.MAX_VALUE,
					3, 0, false);
		} else if (type.equals("member")) {
			title.setText("会员专区");
			manage.setVisibility(View.GONE);
			JsonDataUtil.AnalyzeJson(result, mAdapter, Integer.MAX_VALUE,
					4, 0, false);
		} else if (type.equals("mypiclib")) {
			title.setText("我的收藏");
			initMyPic();
		} else if (type.equals("mydownload")) {
			title.setText("我的下载");
			initMyDownload();
		} else if (type.equals("mine_pictuijian")) {
			title.setText("图片推荐");
			manage.setVisibility(View.GONE);
			JsonDataUtil.AnalyzeJson(result, mAdapter, Integer.MAX_VALUE,
					0, 0, false);
		} else if (type.equals("photo")) {
			title.setText("图片推荐");
			manage.setVisibility(View.GONE);
			JsonDataUtil.AnalyzeJson(result, mAdapter, Integer.MAX_VALUE,
					0, 0, false);
		}
		LogUtil.e(TAG, mAdapter.getCount() + "");
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);

		layoutBack.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		manage.setOnClickListener(this);
		btn_select_all.setOnClickListener(this);
		btn_delete.setOnClickListener(this);

		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
	}

	/**
	 * 初始化我的收藏
	 */
	private void initMyPic() {

		// Clearing first keeps the repeated calls from onResume and after a delete from adding the
		// same rows twice.
		mAdapter.clearItem();
		// 从数据库中获取收藏列表
		List<PicData> picDataList = DataUtil.getDataFromPicData("picType",
				"收藏");
		for (int i = 0; i < picDataList.size(); i++) {
			PicData item = picDataList.get(i);
			GridItem mItem = new GridItem();
			mItem.setBuyState(item.getBuyState());
			mItem.setPicId(item.getPicId());
			mItem.setPicName(item.getPicName());
			mItem.setPicTime(item.getPicTime());
			mItem.setPicUrl(item.getPicUrl());
			mItem.setPicZanNum(item.getPicZanNum());
			mAdapter.addItem(mItem);
		}
	}

	/**
	 * 初始化我的下载
	 */
	private void initMyDownload() {
		mAdapter.clearItem();
		List<DownList> downList = DataUtil.getDataFromDownList();
		for (int i = 0; i < downList.size(); i++) {
			// Download rows carry only a picId into the grid item; its other fields are left
			// unset.
			GridItem item = new GridItem();
			item.setPicId(downList.get(i).getPicId());
			mAdapter.addItem(item);
		}
	}

	// 处理加载与删除的结果
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {

			// Sent by loadData when doPost returns null; the page is given back and the footer
			// spinner stopped, so the list can be pulled for it again.
			case -1: // 服务器异常
				page--;
				mPullToRefreshView.onFooterRefreshComplete();
				ToastUtil.showMessage(GridActivity.this, "服务器异常");
				break;
			case 0:
				MyApplication.dismissProgressDialog();
				ToastUtil.showMessage(GridActivity.this, "设置成功!");
				break;
			case 1: // 显示加载后的数据
				try {
					// Reads the shared result field written by the loader thread; a "000002" code
					// only adds a toast, and the reply is still parsed so any items it holds are
					// appended.
					JSONObject jObject = new JSONObject(result);
					String codeString = "";
					if (jObject.has("code")) {
						codeString = jObject.getString("code");
					}
					if (codeString.equals("000002")) {// 服务器无数据
						ToastUtil.showMessage(GridActivity.this, "没有更多");
					}
					JsonDataUtil.AnalyzeJson(result, mAdapter,
							Integer.MAX_VALUE, 1, 0,
							false);
					mAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
					page--;
					ToastUtil.showMessage(GridActivity.this, "服务器异常");
				}
				// Runs after both the success and the failure path, so the footer spinner is
				// closed either way.
				mPullToRefreshView.onFooterRefreshComplete();
				break;
			// Cases 2 to 4 repeat case 1 and differ only in the number passed to AnalyzeJson,
			// which matches the message number chosen in onFooterRefresh.
			case 2: // 显示加载后的数据
				try {
					JSONObject jObject = new JSONObject(result);
					String codeString = "";
					if (jObject.has("code")) {
						codeString = jObject.getString("code");
					}
					if (codeString.equals("000002")) {// 服务器无数据
						ToastUtil.showMessage(GridActivity.this, "没有更多");
					}
					JsonDataUtil.AnalyzeJson(result, mAdapter,
							Integer.MAX_VALUE, 2, 0,
							false);
					mAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
					page--;
					ToastUtil.showMessage(GridActivity.this, "服务器异常");
				}
				mPullToRefreshView.onFooterRefreshComplete();
				break;
			case 3: // 显示加载后的数据
				try {
					JSONObject jObject = new JSONObject(result);
					String codeString = "";
					if (jObject.has("code")) {
						codeString = jObject.getString("code");
					}
					if (codeString.equals("000002")) {// 服务器无数据
						ToastUtil.showMessage(GridActivity.this, "没有更多");
					}
					JsonDataUtil.AnalyzeJson(result, mAdapter,
							Integer.MAX_VALUE, 3, 0,
							false);
					mAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
					page--;
					ToastUtil.showMessage(GridActivity.this, "服务器异常");
				}
				mPullToRefreshView.onFooterRefreshComplete();
				break;
			case 4: // 显示加载后的数据
				try {
					JSONObject jObject = new JSONObject(result);
					String codeString = "";
					if (jObject.has("code")) {
						codeString = jObject.getString("code");
					}
					if (codeString.equals("000002")) {// 服务器无数据
						ToastUtil.showMessage(GridActivity.this, "没有更多");
					}
					JsonDataUtil.AnalyzeJson(result, mAdapter,
							Integer.MAX_VALUE, 4, 0,
							false);
					mAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
					page--;
					ToastUtil.showMessage(GridActivity.this, "服务器异常");
				}
				mPullToRefreshView.onFooterRefreshComplete();
				break;
			case 5: // 删除后显示结果
				MyApplication.dismissProgressDialog();
				// After the delete thread finishes, the list is rebuilt from the table it deleted
				// from, the manage controls are hidden, and defaultManage clears the selection
				// that was just used.
				if (type.equals("mydownload")) {
					initMyDownload();
				} else {
					initMyPic();
				}
				manage.setText("管理");
				btnBack.setVisibility(View.VISIBLE);
				delete_layout.setVisibility(View.GONE);

				mAdapter.notifyDataSetChanged();
				defaultManage();
				break;
			default:
				break;
			}
			return false;
		}
	});

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// Both back controls clear the static selection state before closing, because those fields
		// outlive this activity.
		case R.id.back_layout:
			defaultManage();
			finish();
			break;
		case R.id.gridBack:
			defaultManage();
			finish();
			break;
		case R.id.manage: // 管理
			// Toggles manage mode: entering shows the delete bar and hides the back button,
			// leaving restores them and resets the selection through defaultManage;
			// notifyDataSetChanged makes the grid rebind its cells after the change.
			if (!MyApplication.isManage) {
				manage.setText("取消");
				MyApplication.isManage = true;
				delete_layout.setVisibility(View.VISIBLE);
				btnBack.setVisibility(View.INVISIBLE);

				mAdapter.notifyDataSetChanged();
			} else {
				manage.setText("管理");
				btnBack.setVisibility(View.VISIBLE);
				delete_layout.setVisibility(View.GONE);
				defaultManage();
				mAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.btn_select_all: // 全选或全不选
			// Turning select-all on only sets the flag; turning it off also empties the selected
			// ids and their checked map.
			if (!MyApplication.isCheckAll) {
				MyApplication.isCheckAll = true;
			} else {
				MyApplication.isCheckAll = false;
				MyApplication.checkPicList.clear();
				MyApplication.checkMap.clear();
			}
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.btn_delete: // 删除选中项
			// With nothing selected the button does nothing; otherwise a progress dialog is shown
			// and rows are removed off the main thread, one per selected id, from the download
			// table or the picture table depending on type.
			if (MyApplication.checkPicList.size() > 0) {
				MyApplication.ShowProgressDialog(this, "正在删除所选壁纸……");
				new Thread(new Runnable() {
					@Override
					public void run() {
						for (int i = 0; i < MyApplication.checkPicList.size(); i++) {
							if (type.equals("mydownload")) {
								DataUtil.deleteDataFromDownList(
										GridActivity.this,
										MyApplication.checkPicList
												.get(i));
							} else {
								DataUtil.deleteDataFromPicData(MyApplication.checkPicList
										.get(i));
							}
						}
						// Message 5 brings control back to the main thread, where the dialog is
						// dismissed and the list reloaded.
						mHandler.sendEmptyMessage(5);
					}
				}).start();
			}
			break;
		}
	}

	/**
	 * 重写手机返回键
	 */
	@Override
	public void onBackPressed() {
		// In manage mode the back key only leaves manage mode and keeps the screen open; a second
		// press closes it.
		if (MyApplication.isManage) {
			manage.setText("管理");
			btnBack.setVisibility(View.VISIBLE);
			MyApplication.isManage = false;
			delete_layout.setVisibility(View.GONE);
			defaultManage();

			mAdapter.notifyDataSetChanged();
		} else {
			defaultManage();
			super.onBackPressed();
		}
	}

	/**
	 * 取消管理方法
	 */
	private void defaultManage() {
		// These four static fields outlive the activity, so every exit path and every end of
		// manage mode in this class calls this method.
		MyApplication.isManage = false;
		MyApplication.isCheckAll = false;
		MyApplication.checkMap.clear();
		MyApplication.checkPicList.clear();
	}

	/**
	 * 加载多页数据
	 * 
	 * @param picType
	 * @param page
	 * @param msg
	 */
	private void loadData(final String picType, String page, final int msg) {

		// 请求参数
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		// The request is a JSON object with typeId "02", the pic type and the page as strings,
		// AES-encoded with MyApplication.defaultKey before posting to MyApplication.URL.
		hashMap.put("typeId", "02");
		hashMap.put("picType", picType);
		hashMap.put("page", page);// pageIndex 页码

		final String data = HashMapToJson.hashMapToJson(hashMap);

		// With no network, no request is made: the page is given back and the footer completed here.
		if (!NetworkUti.getInstance().isNetworkConnected(this)) {
			this.page--;
			mPullToRefreshView.onFooterRefreshComplete();
			ToastUtil.showMessage(this, "无网络连接，请检查网络！");
		} else {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The reply goes into the result field rather than the message, so the handler
					// case for msg reads it from there; a null reply sends -1 instead.
					result = HttpClientUti.doPost(MyApplication.URL,
							EncrypAES.encodeAES(data, MyApplication.defaultKey));
					LogUtil.e(TAG, result + "");
					if (result == null) {
						mHandler.sendEmptyMessage(-1);
					} else {
						mHandler.sendEmptyMessage(msg);
					}
				}
			}).start();
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// page starts at 1 for the data passed in, so the first pull-up asks for page 2. It is
		// incremented before the request and given back if the request fails.
		page++;
		// Example: on "jingxuan" the first pull-up raises page from 1 to 2 and calls loadData("2",
		// "2", 2); a good reply then arrives as message 2 and is appended through AnalyzeJson.
		// Free and both recommendation types all request picType 1 and use message 1.
		if (type.equals("free") || type.equals("mine_pictuijian")
				|| type.equals("photo")) {
			loadData("1", page + "", 1);
		} else if (type.equals("jingxuan")) {
			loadData("2", page + "", 2);
		} else if (type.equals("yuexiang")) {
			loadData("3", page + "", 3);
		} else if (type.equals("member")) {
			loadData("4", page + "", 4);
		} else {
			// The favourites and download lists are local, so a pull-up there only closes the
			// footer.
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping a cell by hand ends select-all mode; the cell's check mark is then toggled and
		// its new state recorded under the item's picId.
		MyApplication.isCheckAll = false;
		CheckedTextView check = (CheckedTextView) view.findViewById(R.id.check);
		check.toggle();
		setCheckItem(mAdapter.getItem(position).getPicId(), check.isChecked(),
				position);
	}

	/**
	 * Keeps checkMap and checkPicList in step for one picture id. Removing before adding means
	 * this method never puts a second copy of an id in the list; for example, checking then
	 * unchecking "a" leaves checkMap {a=false} and no "a" in the list.
	 */
	public static void setCheckItem(String id, Boolean isChecked, int position) {
		MyApplication.checkMap.put(id, isChecked);
		if (MyApplication.checkPicList.contains(id)) {
			MyApplication.checkPicList.remove(id);
		}
		if (isChecked) {
			MyApplication.checkPicList.add(id);
		}
	}
}
