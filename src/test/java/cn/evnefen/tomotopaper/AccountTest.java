/*
 * Drives the login, registration and member center screens against the StubServer that AppTest
 * starts. It checks the toasts, the session fields in MyApplication and the views that show them.
 */
package cn.evnefen.tomotopaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.evnefen.tomotopaper.activity.LoginActivity;
import cn.evnefen.tomotopaper.activity.MemberCenterActivity;
import cn.evnefen.tomotopaper.activity.RegistActivity;
import cn.evnefen.tomotopaper.application.MyApplication;

import com.alipay.sdk.app.PayTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

	@Test
	public void loginChecksTheFormAndTheServer() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// The form check runs before any request, so the empty-form toast is there at once without
		// waiting.
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入完整信息", ShadowToast.getTextOfLatestToast());

		// Server answers come back through background work, so these steps wait for the toast
		// instead of reading it at once.
		login(login, "jichu", "654321");
		waitForToast("用户名或密码错误");
		assertFalse(MyApplication.isLogin);

		login(login, "jichu", "123456");
		waitForToast("登录成功");
		assertTrue(login.isFinishing());
		assertEquals("小蓝", MyApplication.nickName);
		assertEquals("基础会员", MyApplication.grade);

		// A fresh MainActivity reads the shared session and shows the logged-in nickname on the
		// mine tab.
		View mine = mine(startMain());
		assertEquals("小蓝", ((TextView) mine.findViewById(R.id.user_login)).getText().toString());
	}

	@Test
	public void registrationChecksTheFormAndTheServer() throws Exception {
		RegistActivity regist = Robolectric.setupActivity(RegistActivity.class);
		// Each case trips a different check in turn: an empty field, a password under 6
		// characters, a mismatched confirmation, a name the server already has, then success.
		regist(regist, "", "xinren", "123456", "123456", "注册信息不能为空");
		regist(regist, "新人", "xinren", "12345", "12345", "请输入长度6位以上的密码");
		regist(regist, "新人", "xinren", "123456", "654321", "两次密码不一样，请重新输入");
		regist(regist, "新人", "chaoji", "123456", "123456", "该用户名已被注册");
		regist(regist, "新人", "xinren", "123456", "123456", "注册成功");
		assertTrue(regist.isFinishing());

		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login(login, "xinren", "123456");
		waitForToast("登录成功");
		// A newly registered account logs in with the default grade.
		assertEquals("普通用户", MyApplication.grade);
	}

	@Test
	public void loginAndRegistrationReportTheServerDown() throws Exception {
		// With the server stopped every request fails, and both screens report it with the same
		// toast.
		server.stop();
		login(Robolectric.setupActivity(LoginActivity.class), "jichu", "123456");
		waitForToast("服务器异常");
		assertFalse(MyApplication.isLogin);
		regist(Robolectric.setupActivity(RegistActivity.class), "新人", "xinren", "123456", "123456", "服务器异常");
	}

	@Test
	public void theMemberCenterShowsOwnedLevelsAndAnUnpaidBuyChangesNothing() throws Exception {
		// Session fields are set before setupActivity because the member center shows them when it
		// is created.
		MyApplication.isLogin = true;
		MyApplication.nickName = "小绿";
		MyApplication.grade = "悦享会员";
		MemberCenterActivity center = Robolectric.setupActivity(MemberCenterActivity.class);
		assertEquals("小绿", text(center, R.id.member_name));
		assertEquals("悦享会员", text(center, R.id.member_class));
		assertEquals("已订购", text(center, R.id.btn_jcty));
		assertEquals("已订购", text(center, R.id.btn_yxzq));
		// Owned levels also switch to the buyed background.
		assertEquals(R.drawable.buyed, shadowOf(
				center.findViewById(R.id.btn_yxzq).getBackground()).getCreatedFromResId());

		// AppTest set the payment answer to 6001, not the success status, so this buy fails and
		// the grade and price stay as they were.
		center.findViewById(R.id.btn_cjhy).performClick();
		waitForToast("订购失败");
		assertEquals("悦享会员", MyApplication.grade);
		assertEquals("超级会员 ￥0.01", text(center, R.id.btn_cjhy));
	}

	@Test
	public void aPaidBuyRaisesTheLevel() throws Exception {
		// 9000 is the result status PayUtil counts as paid, so the buy below succeeds.
		PayTask.answerForTest("9000");
		MyApplication.isLogin = true;
		MemberCenterActivity center = Robolectric.setupActivity(MemberCenterActivity.class);
		// With the default grade the VIP icon is hidden.
		assertEquals(View.GONE, center.findViewById(R.id.vip_icon).getVisibility());
		center.findViewById(R.id.btn_jcty).performClick();
		waitForToast("订购成功");
		assertEquals("基础会员", MyApplication.grade);
		assertEquals("基础会员", text(center, R.id.member_class));
		assertEquals("已订购", text(center, R.id.btn_jcty));
		// After the basic level is bought, the next level up still shows its price.
		assertEquals("悦享会员 ￥0.01", text(center, R.id.btn_yxzq));
	}

	private static void login(LoginActivity login, String name, String password) {
		// Resetting the latest toast keeps an earlier identical message from satisfying the next
		// wait.
		ShadowToast.reset();
		((EditText) login.findViewById(R.id.username)).setText(name);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
	}

	private static void regist(RegistActivity regist, String nickName, String name, String password,
			String confirm, String toast) throws Exception {
		// Unlike login, this helper also waits for the expected toast itself.
		ShadowToast.reset();
		((EditText) regist.findViewById(R.id.name_edit)).setText(nickName);
		((EditText) regist.findViewById(R.id.username)).setText(name);
		((EditText) regist.findViewById(R.id.password)).setText(password);
		((EditText) regist.findViewById(R.id.comfirm_password)).setText(confirm);
		regist.findViewById(R.id.btn_confirm).performClick();
		waitForToast(toast);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
