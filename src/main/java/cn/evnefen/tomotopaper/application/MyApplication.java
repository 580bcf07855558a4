/*
 * Keeps app-wide state in static fields that every screen reads and writes. These are the server
 * endpoints built from one base address, the login session, manage-mode selections, the four zone
 * payloads and a single progress dialog. Extending LitePalApplication sets up the LitePal
 * database.
 */
package cn.evnefen.tomotopaper.application;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import cn.evnefen.tomotopaper.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.LitePalApplication;

/**
 * 全局状态：服务器地址、登录信息、管理模式的选中项和进度框。LitePalApplication 初始化数据库。
 */
public class MyApplication extends LitePalApplication {

	/**
	 * 服务器地址，默认指向本机；系统属性 tomotopaper.server 可以改写。
	 */
	public static final String SERVER = System.getProperty("tomotopaper.server", "http://127.0.0.1:18080/");
	/**
	 * Each endpoint is the base address plus a path, so SERVER must keep its trailing slash.
	 */
	public static final String URL = SERVER + "data";
	public static final String LOGIN_URL = SERVER + "login";
	public static final String REGISTER_URL = SERVER + "register";
	public static final String UPLOAD_URL = SERVER + "upload";
	/**
	 * 请求体 AES 加密的密钥，服务器用同一个解密
	 */
	public static final String defaultKey = "tomotopaper@2016";

	/**
	 * Logged-out defaults; a successful login replaces them, and the tests reset them to these
	 * values before each case.
	 */
	public static boolean isLogin = false;
	public static String nickName = "登录";
	public static String userName = "";
	public static String grade = "普通用户";

	// 管理模式：是否在管理、是否全选、每个图片的选中状态、选中的图片 id
	public static boolean isManage = false;
	public static boolean isCheckAll = false;
	public static Map<String, Boolean> checkMap = new HashMap<String, Boolean>();
	public static List<String> checkPicList = new ArrayList<String>();

	// 发现页四个专区（免费、精选、悦享、会员）的数据
	public static String result1, result2, result3, result4;

	private static Dialog progressDialog;

	public static void ShowProgressDialog(Context context, String message) {
		// Only one progress dialog exists at a time: any dialog still showing is closed before a
		// new one is made, so repeated calls never stack dialogs.
		dismissProgressDialog();
		progressDialog = new Dialog(context, R.style.D1NoTitleDim);
		progressDialog.setContentView(R.layout.progressdialog);
		((TextView) progressDialog.findViewById(R.id.textView1)).setText(message);
		// Back presses can't close it, so it stays until dismissProgressDialog is called.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public static void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Cleared even when it was not showing, so the next call always builds a dialog on the
		// Context it is given.
		progressDialog = null;
	}
}
