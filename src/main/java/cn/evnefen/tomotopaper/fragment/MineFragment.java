/*
 * Shows a personal-center page. The JSON string from the arguments is kept when the fragment
 * attaches, and on every resume a new one-row adapter is set on a ListView found through the host
 * activity. That single row holds the header, the VIP icon, the links and two grids. The inner
 * adapter fills the recommended grid by parsing the stored JSON into a GridAdapter, then routes
 * clicks by view id to the login, member-center, detail or grid screens. The row's views are kept
 * in fragment fields, which each getView call overwrites.
 */
package cn.evnefen.tomotopaper.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evnefen.tomotopaper.R;
import cn.evnefen.tomotopaper.activity.DetailActivity;
import cn.evnefen.tomotopaper.activity.GridActivity;
import cn.evnefen.tomotopaper.activity.LoginActivity;
import cn.evnefen.tomotopaper.activity.MemberCenterActivity;
import cn.evnefen.tomotopaper.adapter.GridAdapter;
import cn.evnefen.tomotopaper.application.MyApplication;
import cn.evnefen.tomotopaper.utils.JsonDataUtil;

/**
 * 个人中心列表</p>
 */
@SuppressLint("NewApi")
public class MineFragment extends Fragment{
	private ListView listView;
	private GridView mypic_grid;
	private GridView pictuijian_grid;
	private GridAdapter tuijianGridAdapter;
	private LinearLayout headLayout;
	private ImageView headImg;
	private TextView user_login;
	private ImageView vipImg;
	private RelativeLayout mypic_more;
	private RelativeLayout mydownload;
	private String result;
	private TextView pictuijian_more;

	@Override
	public void onAttach(Activity activity) {
		// Read before super.onAttach, and reused later by init and by both click handlers.
		// getArguments() returns null when no bundle was set, so the fragment must be given one
		// that holds "json" or this line throws.
		result = getArguments().getString("json");
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_mine,container,false);
	}
	
	@Override
	public void onResume() {
		// The list is looked up in the activity's hierarchy, not this fragment's root, so
		// mine_list must be reachable there by resume time. A new adapter on every resume means
		// the row is rebuilt and the JSON is parsed again each time the fragment returns to the
		// front.
		listView = (ListView) getActivity().findViewById(R.id.mine_list);
		listView.setAdapter(new lisAdapter());
		super.onResume();
	}
	
	/**
	 * Serves the single row and also listens for clicks on that row's grids and buttons, so every
	 * handler shares the adapter built in init.
	 */
	private class lisAdapter extends BaseAdapter implements
	AdapterView.OnItemClickListener,View.OnClickListener{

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
		
		private Handler mHandler;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored and a new row is inflated on each call. The fragment fields
			// then point at the newest row's views, which init and the handlers use.
			View view = View.inflate(getActivity(),
					R.layout.mine_fragment_item, null);
			headLayout = (LinearLayout) view.findViewById(R.id.head_layout);
			headImg = (ImageView) view.findViewById(R.id.head_image);
			vipImg = (ImageView) view.findViewById(R.id.vip_img);
			user_login = (TextView) view.findViewById(R.id.user_login);
			mypic_more = (RelativeLayout) view.findViewById(R.id.mypic_more);
			mydownload = (RelativeLayout) view.findViewById(R.id.mydownload);
			pictuijian_more = (TextView) view.findViewById(R.id.pictuijian_more);
			mypic_grid = (GridView) view.findViewById(R.id.mypic_Grid);
			pictuijian_grid = (GridView) view.findViewById(R.id.pictuijian_Grid);
			
			user_login.setText(MyApplication.nickName);
			// Any exception from init is only logged. The row is still returned, possibly with the
			// recommended grid empty.
			try {
				init();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}

		/**
		 * Listeners are attached first, so they work even when AnalyzeJson throws. The adapter is
		 * filled by AnalyzeJson before it is attached to the grid.
		 */
		private void init() throws Exception {
			mypic_grid.setOnItemClickListener(this);
			pictuijian_grid.setOnItemClickListener(this);
			headLayout.setOnClickListener(this);
			vipImg.setOnClickListener(this);
			mypic_more.setOnClickListener(this);
			mydownload.setOnClickListener(this);
			pictuijian_more.setOnClickListener(this);
			// The same type tag is sent as the "type" extra by onItemClick and by the
			// pictuijian_more link.
			tuijianGridAdapter = new GridAdapter(getActivity(),
					"mine_pictuijian", R.layout.grid_item, result, mHandler);
			JsonDataUtil.AnalyzeJson(result, tuijianGridAdapter, 2,0,0,true);
			pictuijian_grid.setAdapter(tuijianGridAdapter);
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Only the recommended grid opens a screen; taps on mypic_grid items fall to default
			// and do nothing.
			switch (parent.getId()) {
			case R.id.pictuijian_Grid:
				Intent intent = new Intent(getActivity(),DetailActivity.class);
				intent.putExtra("gridItem", tuijianGridAdapter.getItem(position));
				intent.putExtra("type", "mine_pictuijian");
				intent.putExtra("json", result);
				startActivity(intent);
				break;
			default:
				break;
			}
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.head_layout:
				// A logged-in user tapping the header gets no action.
				if(!MyApplication.isLogin){
					startActivity(new Intent(getActivity(),LoginActivity.class));
				}
				break;
			case R.id.vip_img:
				// Logged-in users go to the member center; everyone else is sent to log in first.
				if(MyApplication.isLogin){
					startActivity(new Intent(getActivity(),MemberCenterActivity.class));
				}else{
					startActivity(new Intent(getActivity(),LoginActivity.class));
				}
				break;
			case R.id.mypic_more:
				Intent intent0 = new Intent();
				intent0.putExtra("type", "mypiclib");
				intent0.putExtra("json", result);
				startActivity(intent0.setClass(getActivity(), GridActivity.class));
				break;
			case R.id.mydownload:
				// Unlike the other two grid links, this one passes only the type and no JSON.
				Intent intent1 = new Intent();
				intent1.putExtra("type", "mydownload");
				startActivity(intent1.setClass(getActivity(), GridActivity.class));
				break;
			case R.id.pictuijian_more:
				Intent intent2 = new Intent();
				intent2.putExtra("type", "mine_pictuijian");
				intent2.putExtra("json", result);
				startActivity(intent2.setClass(getActivity(), GridActivity.class));
				break;

			default:
				break;
			}
			
		}
	}
	
}
