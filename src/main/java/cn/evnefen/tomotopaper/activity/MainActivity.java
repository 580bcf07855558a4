/*
 * Loads the app's start-up data and then hosts a bottom tab bar that switches between three
 * fragments and opens the camera screen. onCreate shows a progress dialog and calls loadData,
 * which builds a JSON request, encrypts it with the app's default key and posts it on a worker
 * thread. The worker stores the raw response in `result` and sends message 0 or ERROR to
 * `mHandler`, which runs on the UI thread. Only message 0 runs init, which binds the tab views and
 * adds MainFragment. Tab clicks then recolour the tab bar and call ShowFragment, which hides
 * `currentFragment` and shows or adds the chosen fragment. The same `result` string goes to every
 * fragment and to PhotoActivity under the key "json".
 */
package cn.evnefen.tomotopaper.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evnefen.tomotopaper.R;
import cn.evnefen.tomotopaper.application.MyApplication;
import cn.evnefen.tomotopaper.fragment.DiscoverFragment;
import cn.evnefen.tomotopaper.fragment.MainFragment;
import cn.evnefen.tomotopaper.fragment.MineFragment;
import cn.evnefen.tomotopaper.utils.EncrypAES;
import cn.evnefen.tomotopaper.utils.HashMapToJson;
import cn.evnefen.tomotopaper.utils.HttpClientUti;
import cn.evnefen.tomotopaper.utils.LogUtil;
import cn.evnefen.tomotopaper.utils.NetworkUti;
import cn.evnefen.tomotopaper.utils.ToastUtil;

import java.util.HashMap;

public class MainActivity extends FragmentActivity implements View.OnClickListener {
	private static String TAG = "MainActivity---------------->";
	private ImageView mTj_img, mDiscover_img, mComera_img, mPersoner_img;
	private RelativeLayout mTj_layout, mDiscover_layout, mComera_layout, mPersoner_layout;
	private TextView mTj, mDiscover, mComera, mPersoner;
	/**
	 * Raw server response. It is written on the worker thread before the message is sent, and it
	 * is read only after message 0, so init and every tab see a non-null value.
	 */
	private String result;
	private MainFragment mMainFragment;
	private DiscoverFragment mDiscoverFragment;
	private MineFragment mPersonFragment;
	/**
	 * Fragment now visible in content_layout. init sets it before any tab listener exists, so
	 * ShowFragment always has something to hide.
	 */
	private Fragment currentFragment;
	/**
	 * Failure code, kept apart from the success code 0 that the worker sends.
	 */
	private static final int ERROR = -1;
	/**
	 * Created while the activity is instantiated on the main thread, so the callbacks below run on
	 * the UI thread even though the worker thread posts to it.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case ERROR:
				MyApplication.dismissProgressDialog();
				ToastUtil.showMessage(MainActivity.this, "服务器异常");
				break;
			case 0:
				MyApplication.dismissProgressDialog();
				// init runs only on this path. After a server error or with no network the tabs
				// never get click listeners.
				init();
				break;

			default:
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Every path out of loadData dismisses this dialog: the offline branch does it at once,
		// and the worker does it through mHandler.
		MyApplication.ShowProgressDialog(this, "加载中…");
		loadData();
	}

	/**
	 * Request parameters are fixed, so each launch asks for page 1 of type "01".
	 */
	private void loadData() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("typeId", "01");
		map.put("page", "1");

		final String data = HashMapToJson.hashMapToJson(map);
		// When offline no thread starts and init is never reached, so the screen keeps only the
		// bare layout.
		if (!NetworkUti.getInstance().isNetworkConnected(this)) {
			MyApplication.dismissProgressDialog();
			ToastUtil.showMessage(this, "无网络连接，请检查网络！");
		} else {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// doPost blocks, which is why it runs off the UI thread. A null return is the
					// only case treated as failure.
					result = HttpClientUti.doPost(MyApplication.URL, EncrypAES.encodeAES(data, MyApplication.defaultKey));
					LogUtil.e(TAG, result + "");
					 if(result ==null){
					 mHandler.sendEmptyMessage(ERROR);
					 }else{
					 mHandler.sendEmptyMessage(0);
					 }
				}
			}).start();
		}
	}

	/**
	 * Binds the four tab layouts, icons and labels, then shows the first fragment. It is reached
	 * only after a successful response.
	 */
	private void init() {
		mTj_layout = (RelativeLayout) this.findViewById(R.id.tuijian_layout);
		mDiscover_layout = (RelativeLayout) this.findViewById(R.id.faxian_layout);
		mComera_layout = (RelativeLayout) this.findViewById(R.id.xiangji_layout);
		mPersoner_layout = (RelativeLayout) this.findViewById(R.id.my_layout);

		mTj_img = (ImageView) this.findViewById(R.id.tuijian_img);
		mDiscover_img = (ImageView) this.findViewById(R.id.faxian_img);
		mComera_img = (ImageView) this.findViewById(R.id.xiangji_img);
		mPersoner_img = (ImageView) this.findViewById(R.id.my_img);

		mTj = (TextView) this.findViewById(R.id.tuijian);
		mComera = (TextView) this.findViewById(R.id.xiangji);
		mDiscover = (TextView) this.findViewById(R.id.faxian);
		mPersoner = (TextView) this.findViewById(R.id.my);

		mTj_layout.setOnClickListener(this);
		mComera_layout.setOnClickListener(this);
		mDiscover_layout.setOnClickListener(this);
		mPersoner_layout.setOnClickListener(this);

		// Lazily creates the fragment with the response as its "json" argument. Arguments are set
		// once, at creation.
		if (mMainFragment == null) {
			mMainFragment = new MainFragment();
			Bundle mBundle = new Bundle();
			mBundle.putString("json", result);
			mMainFragment.setArguments(mBundle);
		}
		// Prevents a second add if init runs again. currentFragment is set only when this add
		// happens.
		if (!mMainFragment.isAdded()) {
			getSupportFragmentManager().beginTransaction().add(R.id.content_layout, mMainFragment).commit();
			currentFragment = mMainFragment;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tuijian_layout:
			mTj.setTextColor(0xFFFF6D88);
			mComera.setTextColor(0xFF484848);
			mDiscover.setTextColor(0xFF484848);
			mPersoner.setTextColor(0xFF484848);

			mTj_img.setImageResource(R.drawable.tuijian_select);
			mComera_img.setImageResource(R.drawable.camera_tab);
			mDiscover_img.setImageResource(R.drawable.discover);
			mPersoner_img.setImageResource(R.drawable.mine);

			if (mMainFragment == null) {
				mMainFragment = new MainFragment();
				Bundle mBundle = new Bundle();
				mBundle.putString("json", result);
				mMainFragment.setArguments(mBundle);
			}
			ShowFragment(getSupportFragmentManager().beginTransaction(), mMainFragment);
			break;
		case R.id.faxian_layout:
			mTj.setTextColor(0xFF484848);
			mComera.setTextColor(0xFF484848);
			mDiscover.setTextColor(0xFFFF6D88);
			mPersoner.setTextColor(0xFF484848);

			mTj_img.setImageResource(R.drawable.tuijian);
			mComera_img.setImageResource(R.drawable.camera_tab);
			mDiscover_img.setImageResource(R.drawable.discover_select);
			mPersoner_img.setImageResource(R.drawable.mine);
			
			if (mDiscoverFragment == null) {
				mDiscoverFragment = new DiscoverFragment();
				Bundle mBundle = new Bundle();
				mBundle.putString("json", result);
				mDiscoverFragment.setArguments(mBundle);
			}
			ShowFragment(getSupportFragmentManager().beginTransaction(), mDiscoverFragment);
			break;
		case R.id.xiangji_layout:
			mTj.setTextColor(0xFF484848);
			mComera.setTextColor(0xFFFF6D88);
			mDiscover.setTextColor(0xFF484848);
			mPersoner.setTextColor(0xFF484848);

			mTj_img.setImageResource(R.drawable.tuijian);
			mComera_img.setImageResource(R.drawable.camera_tab_select);
			mDiscover_img.setImageResource(R.drawable.discover);
			mPersoner_img.setImageResource(R.drawable.mine);

			// The camera tab opens another activity instead of a fragment, so currentFragment and
			// the visible content stay as they were.
			Intent intent = new Intent(this, PhotoActivity.class);
			intent.putExtra("json", result);
			startActivity(intent);
			break;
		case R.id.my_layout:
			mTj.setTextColor(0xFF484848);
			mComera.setTextColor(0xFF484848);
			mDiscover.setTextColor(0xFF484848);
			mPersoner.setTextColor(0xFFFF6D88);

			mTj_img.setImageResource(R.drawable.tuijian);
			mComera_img.setImageResource(R.drawable.camera_tab);
			mDiscover_img.setImageResource(R.drawable.discover);
			mPersoner_img.setImageResource(R.drawable.mine_select);

			 if (mPersonFragment == null) {
				 mPersonFragment = new MineFragment();
				 Bundle mBundle = new Bundle();
				 mBundle.putString("json", result);
				 mPersonFragment.setArguments(mBundle);
			 }
			 ShowFragment(getSupportFragmentManager().beginTransaction(),
			 mPersonFragment);
			break;
		}

	}

	// Hides the current fragment and shows the given one, adding it on first use
	private void ShowFragment(FragmentTransaction transaction, Fragment fragment) {
		// Re-selecting the visible tab does nothing, and the caller's transaction is then left
		// uncommitted.
		if (currentFragment != fragment) {
			// Fragments are hidden rather than removed, so each keeps its view state between tab
			// switches.
			if (!fragment.isAdded()) {
				transaction.hide(currentFragment).add(R.id.content_layout, fragment).commit();
			} else {
				transaction.hide(currentFragment).show(fragment).commit();
			}
			currentFragment = fragment;
		}
	}

	/**
	 * Puts the drawable above the label using relative compound drawables. The lint suppression
	 * covers that API's minimum level.
	 */
	@SuppressLint("NewApi")
	private static void setDrawableTop(Context context, TextView view, int res) {
		Drawable drawable = context.getResources().getDrawable(res);
		view.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
	}

	@Override
	public void onBackPressed() {
		// Leaving with back clears the shared login flag and resets the nickname to its default
		// text before the activity finishes.
		MyApplication.isLogin = false;
		MyApplication.nickName = "登录";
		super.onBackPressed();
	}

}
