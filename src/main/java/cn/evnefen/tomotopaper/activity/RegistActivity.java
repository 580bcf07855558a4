/*
 * Collects a nickname, account name and password, checks them when the confirm button is pressed,
 * and posts them to the registration address on a background thread. onClick runs three checks in
 * order: the three fields must be non-empty, the password must be at least six characters, and the
 * confirmation must match. Only then does it call doRegist. doRegist builds a map, turns it into
 * JSON, encrypts it with the application's default key and sends it. The parsed reply is passed to
 * mHandler, which shows the outcome as a toast and closes the screen on success.
 */
package cn.evnefen.tomotopaper.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.evnefen.tomotopaper.R;
import cn.evnefen.tomotopaper.application.MyApplication;
import cn.evnefen.tomotopaper.utils.EncrypAES;
import cn.evnefen.tomotopaper.utils.HashMapToJson;
import cn.evnefen.tomotopaper.utils.HttpClientUti;
import cn.evnefen.tomotopaper.utils.LogUtil;
import cn.evnefen.tomotopaper.utils.ToastUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class RegistActivity extends Activity implements View.OnClickListener {
	private LinearLayout rigist_back;
	private EditText name_edit, username, password,comfirm_password;
	private Button btn_confirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		init();
	}

	private void init() {
		rigist_back = (LinearLayout) findViewById(R.id.rigist_back);
		name_edit = (EditText) findViewById(R.id.name_edit);
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		comfirm_password = (EditText) findViewById(R.id.comfirm_password);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(this);
		rigist_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rigist_back:
			RegistActivity.this.finish();
			break;
		case R.id.btn_confirm:
			// The confirmation box is not part of this emptiness check; because the password is
			// already known to be non-empty here, an empty confirmation is caught by the equality
			// test below.
			if (name_edit.getText().length()>0 && password.getText().length()>0 && username.getText().length()>0) {
				// Length counts characters, so a five-character password such as abcde is rejected
				// while abcdef passes.
				if (password.getText().length()<6) {
					ToastUtil.showMessage(RegistActivity.this, "请输入长度6位以上的密码");
				}else if(!password.getText().toString().equals(comfirm_password.getText().toString())){
					ToastUtil.showMessage(RegistActivity.this, "两次密码不一样，请重新输入");
				}else {
					doRegist();
				}
			}else {
				ToastUtil.showMessage(RegistActivity.this, "注册信息不能为空");
			}
			
			break;
		default:
			break;
		}

	}

	private void doRegist() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("nickName", name_edit.getText().toString());
		map.put("name", username.getText().toString());
		map.put("password", password.getText().toString());
		// The JSON is built on the UI thread and captured as a final string, so the worker thread
		// reads no views.
		final String data = HashMapToJson.hashMapToJson(map);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The body sent is the AES-encoded JSON, not the plain map, and the request runs
				// off the UI thread.
				String result = HttpClientUti.doPost(MyApplication.REGISTER_URL,
						EncrypAES
								.encodeAES(data, MyApplication.defaultKey));
				LogUtil.e("register--------------->", result+"");
				try {
					// A reply that cannot be parsed throws here and ends in the catch block, which
					// sends what 1 with the fixed server-error text.
					JSONObject object = new JSONObject(result);
					// Missing fields default to empty strings, so a reply without code counts as a
					// failure, and a reply without codeInfo shows an empty toast.
					String codeInfo = "";
					if (object.has("codeInfo")) {
						codeInfo = object.getString("codeInfo");
					}
					String code = "";
					if (object.has("code")) {
						code = object.getString("code");
					}
					// Only the exact code 000000 counts as success; any other value goes to the
					// failure branch carrying the server's codeInfo.
					if (code.equals("000000")) {
						mHandler.sendEmptyMessage(0);
					}else {
						Message msg = Message.obtain();
						msg.obj = codeInfo;
						msg.what = 1;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.obtainMessage(1, "服务器异常").sendToTarget();
				}
			}
		}).start();
	}
	
	/**
	 * what 0 is success: show a toast and close the screen. what 1 is failure, and obj carries the
	 * server's message text, or 服务器异常 when no answer could be read.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ToastUtil.showMessage(RegistActivity.this, "注册成功");
				RegistActivity.this.finish();
				break;
			case 1:
				String message = msg.obj.toString();
				ToastUtil.showMessage(RegistActivity.this, message);
				break;

			default:
				break;
			}

			// Returning false lets the Handler also run its own handleMessage, which this instance
			// does not override.
			return false;
		}
	});
}
