/*
 * Presents a panel that slides in from the bottom and lets the user pick an image from the gallery
 * or the camera and upload it, above a grid of related pictures filled from the JSON string the
 * caller passes as "json". A picked image is compressed to PNG, turned into a string by
 * FileUtil.byte2string and kept in `bitmap`, and a MyAlertDialog previews it. Confirming calls
 * upLoadTask, which posts that string to UPLOAD_URL on a worker thread. `mHandler` then gets 0
 * when the reply is exactly "000000" and -1 otherwise, and on the UI thread it dismisses the
 * progress dialog and the preview. Grid items and the "more" link forward the same JSON to
 * DetailActivity or GridActivity.
 */
package cn.evnefen.tomotopaper.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evnefen.tomotopaper.R;
import cn.evnefen.tomotopaper.adapter.GridAdapter;
import cn.evnefen.tomotopaper.application.MyApplication;
import cn.evnefen.tomotopaper.ui.MyAlertDialog;
import cn.evnefen.tomotopaper.utils.FileUtil;
import cn.evnefen.tomotopaper.utils.HttpClientUti;
import cn.evnefen.tomotopaper.utils.JsonDataUtil;
import cn.evnefen.tomotopaper.utils.LogUtil;
import cn.evnefen.tomotopaper.utils.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class PhotoActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static String TAG = "PhotoDialog---------->";
	private View localView;
	private Button back;
	private RelativeLayout  upload, takePhoto;

	/**
	 * These request codes tell the gallery result apart from the camera result in
	 * onActivityResult.
	 */
	private static int CAPTURE_CODE = 0;
	private static int IMAGE_CODE = 1;
	// 其他图片
	private GridView aboutPicGrid;
	private TextView aboutPic_more;
	private GridAdapter aboutpicAdapter;

	/**
	 * JSON from the launching intent. It is forwarded unchanged to the adapter and to every
	 * activity started from here.
	 */
	private String result;
	private MyAlertDialog alertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(R.color.mydialog_color);

		// The animation is attached to the inflated view before it becomes the content, so it
		// plays when the panel first appears.
		localView = getLayoutInflater().inflate(R.layout.layout_camera, null);
		localView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_to_top));
		setContentView(localView);

		result = getIntent().getStringExtra("json");
		// Any failure in init is only printed, so the activity stays open with whatever views were
		// bound before the failure.
		try {
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void init() throws Exception {
		back = (Button) findViewById(R.id.btn_back);
		aboutPic_more = (TextView) findViewById(R.id.aboutpic_more);
		aboutPicGrid = (GridView) findViewById(R.id.aboutpic_Grid);
		upload = (RelativeLayout) findViewById(R.id.upload);
		takePhoto = (RelativeLayout) findViewById(R.id.photo);

		// Field initialisers run before onCreate, so mHandler, declared further down, is already
		// set when it is passed here.
		aboutpicAdapter = new GridAdapter(this, "photo", R.layout.grid_item, result,mHandler);
		// Fills the adapter from the JSON before it is attached to the grid.
		JsonDataUtil.AnalyzeJson(result, aboutpicAdapter, 4, 0, 0, true);
		aboutPicGrid.setAdapter(aboutpicAdapter);
		aboutPicGrid.setOnItemClickListener(this);

		upload.setOnClickListener(this);
		takePhoto.setOnClickListener(this);
		back.setOnClickListener(this);
		aboutPic_more.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.upload:
			// 调用Android的图库
			LogUtil.e(TAG, "本地上传");
			// A GET_CONTENT pick with an image type comes back as a content Uri in data.getData().
			Intent album = new Intent(Intent.ACTION_GET_CONTENT);
			album.setType("image/*");
			startActivityForResult(album, IMAGE_CODE);
			break;

		case R.id.photo:

			// 调用Android自带照相机
			LogUtil.e(TAG, "拍照");
			// With no output Uri given, the camera returns only a small thumbnail Bitmap under the
			// "data" extra.
			Intent takephoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(takephoto, CAPTURE_CODE);
			break;

		case R.id.aboutpic_more:
			// 更多关于图片信息
			Intent intent = new Intent();
			intent.putExtra("type", "photo");
			intent.putExtra("json", result);
			startActivity(intent.setClass(PhotoActivity.this, GridActivity.class));
			break;

		case R.id.btn_back:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, DetailActivity.class);
		intent.putExtra("gridItem", aboutpicAdapter.getItem(position));
		intent.putExtra("type", "photo");
		intent.putExtra("json", result);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ContentResolver resolver = getContentResolver();
		// A cancelled pick or capture is ignored, and no dialog appears.
		if (resultCode == RESULT_OK) {
			if (requestCode == IMAGE_CODE) {
				Uri originalUri = data.getData();
				if (originalUri != null) {
					LogUtil.e(TAG, "上传图片……");
					try {
						// Decodes the full image. On an IO error the stack trace is printed and no
						// dialog is shown.
						Bitmap bm = MediaStore.Images.Media.getBitmap(resolver, originalUri);
						bitmap = FileUtil.byte2string(Bitmap2Bytes(bm));
						LogUtil.e("bitmap------------>", bitmap);
						showAlertDialog(bm);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else if (requestCode == CAPTURE_CODE && resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					LogUtil.e(TAG, "上传图片……");
					Bitmap bm = (Bitmap) bundle.get("data");
					bitmap = FileUtil.byte2string(Bitmap2Bytes(bm));
					LogUtil.e("bitmap------------>", bitmap);
					showAlertDialog(bm);
				}
			}
			LogUtil.e(TAG, "resultCode:" + resultCode + " requestCode:" + requestCode);
		}

	}
	/**
	 * String form of the most recently picked image. Each new pick overwrites it, and the confirm
	 * button reads it at the moment it is clicked.
	 */
	String bitmap = null;

	private void upLoadTask(final String param) {
		LogUtil.e(TAG, param);
		MyApplication.ShowProgressDialog(this, "正在上传…");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// This local result shadows the field, so the JSON kept for the grid is not
				// overwritten by the upload reply.
				String result = HttpClientUti.doPost(MyApplication.UPLOAD_URL, param);
				LogUtil.e(TAG, result);
				// A null reply or any text other than "000000" sends -1.
				if("000000".equals(result)){
					mHandler.sendEmptyMessage(0);
				}else{
					mHandler.sendEmptyMessage(-1);
				}
				
			}
		}).start();
	}

	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Both outcomes dismiss the progress dialog and the preview. The null check covers a
			// message arriving before any preview was built.
			case -1:
				MyApplication.dismissProgressDialog();
				if (alertDialog != null) {
					alertDialog.dismiss();
				}
				ToastUtil.showMessage(PhotoActivity.this, "上传失败");
				break;
			case 0:
				MyApplication.dismissProgressDialog();
				if (alertDialog != null) {
					alertDialog.dismiss();
				}
				ToastUtil.showMessage(PhotoActivity.this, "上传成功");
				break;

			default:
				break;
			}
			return false;
		}
	});

	/**
	 * PNG is lossless, so the quality value of 100 has no effect. The byte size grows with the
	 * bitmap's pixel count.
	 */
	public byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * The preview shows bm, but confirm uploads whatever the field `bitmap` holds when it is
	 * clicked. Cancel only dismisses the dialog.
	 */
	private void showAlertDialog(Bitmap bm) {
		alertDialog = new MyAlertDialog(this, bm);
		alertDialog.setTitle("提示");
		alertDialog.setMessage("是否确认上传该图片？");
		alertDialog.setPositiveButton("确认", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				upLoadTask(bitmap);
			}
		});
		alertDialog.setNegativeButton("取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}
}
