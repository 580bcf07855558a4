package cn.evnefen.tomotopaper;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import cn.evnefen.tomotopaper.activity.DetailActivity;
import cn.evnefen.tomotopaper.activity.GridActivity;
import cn.evnefen.tomotopaper.activity.MainActivity;
import cn.evnefen.tomotopaper.application.MyApplication;

import com.alipay.sdk.app.PayTask;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Starts the stub server for each test and gives the steps the tests share. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(18080);
		MyApplication.isLogin = false;
		MyApplication.nickName = "登录";
		MyApplication.userName = "";
		MyApplication.grade = "普通用户";
		PayTask.answerForTest("6001");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (background work included), or fails. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	protected static void waitForToast(final String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The launcher activity, with the feed loaded from the server. */
	protected static MainActivity startMain() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> main.findViewById(R.id.mainList) != null);
		return main;
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The activity that the given one started last, itself started. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	/** The list's row, with the rows built as the list shows them. */
	protected static View row(AdapterView<?> list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		if (list.getChildCount() == 0) {
			shadowOf(list).populateItems();
		}
		return list.getChildAt(position);
	}

	protected static void tapItem(AdapterView<?> list, int position) {
		list.performItemClick(row(list, position), position, position);
	}

	/** The 发现 tab's one row, which holds the four zones. */
	protected static View discover(MainActivity main) {
		main.findViewById(R.id.faxian_layout).performClick();
		shadowOf(main.getMainLooper()).idle();
		return row((AdapterView<?>) main.findViewById(R.id.faxian_list), 0);
	}

	/** The 我的 tab's one row. */
	protected static View mine(MainActivity main) {
		main.findViewById(R.id.my_layout).performClick();
		shadowOf(main.getMainLooper()).idle();
		return row((AdapterView<?>) main.findViewById(R.id.mine_list), 0);
	}

	protected static GridActivity openZone(View zones, int more) {
		zones.findViewById(more).performClick();
		return next((MainActivity) zones.getContext(), GridActivity.class);
	}

	/** The detail of a zone's picture, opened from the 发现 tab. */
	protected static DetailActivity zoneDetail(MainActivity main, int grid, int position) {
		View zones = discover(main);
		row((AdapterView<?>) zones.findViewById(grid), position).findViewById(R.id.image).performClick();
		return next(main, DetailActivity.class);
	}

	/** Taps the detail's download and waits for the toast it ends with. */
	protected static void download(DetailActivity detail, String toast) throws Exception {
		ShadowToast.reset();
		detailRow(detail).findViewById(R.id.btn_download).performClick();
		waitForToast(toast);
	}

	/** The detail of the feed's picture, opened by a tap on its row. */
	protected static DetailActivity feedDetail(MainActivity main, int position) {
		tapItem((AdapterView<?>) main.findViewById(R.id.mainList), position);
		return next(main, DetailActivity.class);
	}

	/** The detail screen's one row, which holds the picture and its buttons. */
	protected static View detailRow(DetailActivity detail) {
		return row((AdapterView<?>) detail.findViewById(R.id.detail_listview), 0);
	}
}
