/*
 * Login screen: once both fields are non-empty, the name and password are sent as an AES-encoded
 * JSON body to MyApplication.LOGIN_URL on a background thread. The reply's code decides the
 * outcome: success stores the nick name and grade on MyApplication and posts LOGIN_SUCCESS, and
 * anything else posts LOGIN_ERROR with a text to show. mHandler, built on the main thread, sets
 * the login flag and closes the screen or shows a toast, and the register button opens
 * RegistActivity.
 */
package cn.evnefen.tomotopaper.activity;

import android.app.Activity;
import android.content.Intent;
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

/**
 * 登录页
 *
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	private static String TAG = "LoginActivity------------->";

	/**
	 * The cases in mHandler: 0 means success and 1 means failure.
	 */
	private static final int LOGIN_ERROR = 1;

	/**
	 * Message code for a login the server accepted.
	 */
	static final int LOGIN_SUCCESS = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		init();
	}

	private EditText username, password;
	private LinearLayout back;

	private Button btnLogin, btnregist;

	/**
	 * 初始化
	 */
	private void init() {
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);

		back = (LinearLayout) findViewById(R.id.back);
		btnLogin = (Button) findViewById(R.id.btn_login);
		btnregist = (Button) findViewById(R.id.btn_register);

		back.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		btnregist.setOnClickListener(this);
	}

	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			case LOGIN_SUCCESS: // 登录成功
				MyApplication.isLogin = true;
				ToastUtil.showMessage(LoginActivity.this, "登录成功");
				finish();
				break;
			case LOGIN_ERROR: // 登录失败
				// obj is the server's codeInfo text, which is empty when the response has no
				// codeInfo, or 服务器异常 when no answer could be read.
				ToastUtil.showMessage(LoginActivity.this, msg.obj.toString());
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
		case R.id.back: // 返回
			finish();
			break;
		case R.id.btn_login: // 登录
			LogUtil.e(TAG, "登录");
			// Only emptiness is checked, so a name or password made of spaces is still sent.
			if (username.getText().length() > 0
					&& password.getText().length() > 0) {
				doLogin();
			} else {
				ToastUtil.showMessage(this, "请输入完整信息");
			}
			break;
		case R.id.btn_register: // 注册
			LogUtil.e(TAG, "注册");
			Intent intent = new Intent(this, RegistActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * 登录方法
	 */
	private void doLogin() {

		// The user name is stored before the request is made, so it stays set even when login
		// fails.
		MyApplication.userName = username.getText().toString();

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("name", username.getText().toString());
		hashMap.put("password", password.getText().toString());

		final String data = HashMapToJson.hashMapToJson(hashMap);

		// The request runs off the main thread because Android forbids network calls on it;
		// results come back only through mHandler.
		new Thread(new Runnable() {

			@Override
			public void run() {

				String result = HttpClientUti.doPost(MyApplication.LOGIN_URL,
						EncrypAES.encodeAES(data, MyApplication.defaultKey));
				LogUtil.e(TAG, result + "");

				try {
					// A reply that is not a JSON object throws here and falls into the catch
					// below.
					JSONObject jsonObject = new JSONObject(result);
					String tips = "";
					String codeVal = "";
					if (jsonObject.has("codeInfo")) {
						tips = jsonObject.getString("codeInfo");
					}
					if (jsonObject.has("code")) {
						codeVal = jsonObject.getString("code");
					}
					// Only code "000000" counts as success; missing nickName or grade fields are
					// stored as empty strings, and both are stored before LOGIN_SUCCESS is sent so
					// they are set by the time the screen closes.
					if (codeVal.equals("000000")) {
						String nickName = "";
						String grade = "";
						if (jsonObject.has("nickName")) {
							nickName = jsonObject.getString("nickName");
						}
						if (jsonObject.has("grade")) {
							grade = jsonObject.getString("grade");
						}
						MyApplication.nickName = nickName;
						MyApplication.grade = grade;
						mHandler.sendEmptyMessage(LOGIN_SUCCESS);
					} else {
						// Any other code, including none at all, is reported as a failure.
						Message message = Message.obtain();
						message.obj = tips;
						message.what = LOGIN_ERROR;
						mHandler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.obtainMessage(LOGIN_ERROR, "服务器异常").sendToTarget();
				}
			}
		}).start();
	}
}
