/*
 * Drives the feed's like and favourite buttons and the detail screen through the running app under
 * Robolectric. Each test starts the main screen and acts by clicking views found by id. It then
 * checks the views, the rows DataUtil returns, the SPUtils counter and the files in the external
 * cache directory. The zone tests change MyApplication's static isLogin and grade fields between
 * downloads, so each download result depends on the values set just above it.
 */
package cn.evnefen.tomotopaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.evnefen.tomotopaper.activity.DetailActivity;
import cn.evnefen.tomotopaper.activity.LoginActivity;
import cn.evnefen.tomotopaper.activity.MainActivity;
import cn.evnefen.tomotopaper.application.MyApplication;
import cn.evnefen.tomotopaper.litepal.DataUtil;
import cn.evnefen.tomotopaper.utils.SPUtils;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DetailTest extends AppTest {

	@Test
	public void aLikeInTheFeedCountsOnceAndStays() throws Exception {
		AdapterView<?> feed = (AdapterView<?>) startMain().findViewById(R.id.mainList);
		// Row 0 shows 10 likes at start, as StartTest checks, so one click gives 11. The second
		// click must leave it at 11, so a picture counts one like only.
		row(feed, 0).findViewById(R.id.btn_zan).performClick();
		assertEquals("11", text(row(feed, 0), R.id.btn_zan));
		// getCreatedFromResId reports which drawable resource the background was built from, so
		// this checks that the button switched to its pressed image.
		assertEquals(R.drawable.zan_press, shadowOf(row(feed, 0).findViewById(R.id.btn_zan).getBackground()).getCreatedFromResId());
		row(feed, 0).findViewById(R.id.btn_zan).performClick();
		assertEquals("11", text(row(feed, 0), R.id.btn_zan));

		// A second MainActivity builds its feed afresh, so reading 11 there means the like
		// outlived the first screen's adapter.
		AdapterView<?> again = (AdapterView<?>) startMain().findViewById(R.id.mainList);
		assertEquals("11", text(row(again, 0), R.id.btn_zan));
	}

	@Test
	public void aFavouriteIsMarkedOnce() throws Exception {
		AdapterView<?> feed = (AdapterView<?>) startMain().findViewById(R.id.mainList);
		// Row 1 holds picture "02", and two clicks must still leave exactly one stored row for it.
		row(feed, 1).findViewById(R.id.btn_shoucang).performClick();
		row(feed, 1).findViewById(R.id.btn_shoucang).performClick();
		assertEquals(1, DataUtil.getDataFromPicData("picId", "02").size());
		assertEquals(R.drawable.shoucang_press,
				shadowOf(row(feed, 1).findViewById(R.id.btn_shoucang).getBackground()).getCreatedFromResId());
	}

	@Test
	public void theDetailShowsItsPictureAndOpensARelatedOne() throws Exception {
		MainActivity main = startMain();
		DetailActivity detail = feedDetail(main, 0);
		View row = detailRow(detail);
		assertEquals("晨光", text(row, R.id.pic_detail_name));
		AdapterView<?> related = (AdapterView<?>) row.findViewById(R.id.about_pic_grid);
		// The related grid under this picture lists two pictures.
		assertEquals(2, related.getAdapter().getCount());

		row.findViewById(R.id.btn_zan).performClick();
		assertEquals("11", text(row, R.id.btn_zan));
		row.findViewById(R.id.btn_zan).performClick();
		assertEquals("11", text(row, R.id.btn_zan));
		// Favouriting from the detail stores the feed picture's row with picZone main_free.
		row.findViewById(R.id.btn_detail_shoucang).performClick();
		assertEquals("main_free", DataUtil.getDataFromPicData("picId", "01").get(0).getPicZone());

		// Opening a related picture finishes this detail instead of stacking another on it. The
		// next detail shows the second related picture.
		row(related, 1).findViewById(R.id.image).performClick();
		assertTrue(detail.isFinishing());
		assertEquals("海岸", text(detailRow(next(detail, DetailActivity.class)), R.id.pic_detail_name));
	}

	@Test
	public void aFreeDownloadIsSavedAndShownAsDownloaded() throws Exception {
		MainActivity main = startMain();
		View row = detailRow(feedDetail(main, 0));
		row.findViewById(R.id.btn_download).performClick();
		// The progress bar shows at once, but the download finishes later, so the test waits for
		// the toast before checking the file and the download list.
		assertEquals(View.VISIBLE, row.findViewById(R.id.down_progress).getVisibility());
		waitForToast("下载完成");
		assertTrue(new File(main.getExternalCacheDir(), "download/01.jpg").exists());
		assertEquals("晨光", DataUtil.getDataFromDownList("01").get(0).getPicName());

		// A fresh detail for the same picture must start in the downloaded state, with the
		// download button hidden.
		View again = detailRow(feedDetail(main, 0));
		assertEquals(View.VISIBLE, again.findViewById(R.id.download_complete).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.download).getVisibility());
	}

	@Test
	public void aFailedDownloadShowsTheButtonAgain() throws Exception {
		View row = detailRow(feedDetail(startMain(), 0));
		// With the test server stopped, the request fails. The button must come back and the
		// progress bar hide so the download can be tried again.
		server.stop();
		row.findViewById(R.id.btn_download).performClick();
		waitForToast("下载失败，请检查网络");
		assertEquals(View.VISIBLE, row.findViewById(R.id.download).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.down_progress).getVisibility());
	}

	@Test
	public void jingxuanNeedsLoginAndALevelAndCountsBasicDownloads() throws Exception {
		MainActivity main = startMain();
		DetailActivity detail = zoneDetail(main, R.id.jingxuanGrid, 0);
		// a free picture's detail opened meanwhile leaves this one's zone rules alone
		feedDetail(main, 0);
		// Not logged in, a download click must start LoginActivity instead of downloading.
		detailRow(detail).findViewById(R.id.btn_download).performClick();
		assertNotNull(next(detail, LoginActivity.class));

		MyApplication.isLogin = true;
		// Logged in but with no grade set, the jingxuan zone refuses the download with the
		// membership prompt.
		download(zoneDetail(main, R.id.jingxuanGrid, 0), "您无法下载该壁纸，开通会员就能尊享会员权限！");

		MyApplication.grade = "基础会员";
		// downNum starts at 2 for a basic member. One allowed download raises it to 3, and the
		// next jingxuan picture is then refused, so 3 is that grade's limit in this zone.
		SPUtils.put(main, "downNum", 2);
		download(zoneDetail(main, R.id.jingxuanGrid, 0), "下载完成");
		assertEquals(3, SPUtils.get(main, "downNum", 0));
		download(zoneDetail(main, R.id.jingxuanGrid, 1), "基础会员只能在该专区下载三张壁纸");

		MyApplication.grade = "超级会员";
		// After the grade changes, the picture that was just refused downloads even though downNum
		// stays at 3.
		download(zoneDetail(main, R.id.jingxuanGrid, 1), "下载完成");
	}

	@Test
	public void yuexiangAndMemberZonesNeedTheirLevels() throws Exception {
		MainActivity main = startMain();
		MyApplication.isLogin = true;
		MyApplication.grade = "基础会员";
		// Each zone is checked on both sides of its rule. The yuexiang zone refuses the first
		// grade and accepts the next, and the member zone refuses that grade until the last one is
		// set.
		download(zoneDetail(main, R.id.yuexiangGrid, 0), "您不是悦享会员或超级会员，无法下载该壁纸");
		MyApplication.grade = "悦享会员";
		download(zoneDetail(main, R.id.yuexiangGrid, 0), "下载完成");
		download(zoneDetail(main, R.id.memberGrid, 0), "您还不是超级会员，无法下载该壁纸");
		MyApplication.grade = "超级会员";
		download(zoneDetail(main, R.id.memberGrid, 0), "下载完成");
	}

	@Test
	public void theLargePictureBecomesTheWallpaper() throws Exception {
		MainActivity main = startMain();
		// Clicking the large picture of feed row 2 opens a dialog. The test waits for its
		// setWall_layout to become visible before pressing setWall.
		detailRow(feedDetail(main, 2)).findViewById(R.id.pic_detail).performClick();
		final android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		waitFor(() -> dialog.findViewById(R.id.setWall_layout).getVisibility() == View.VISIBLE);
		dialog.findViewById(R.id.setWall).performClick();
		waitForToast("设置成功");
		// The shadow WallpaperManager keeps the bitmap it was given, so a non-null system bitmap
		// shows that setWall reached the wallpaper service.
		assertNotNull(shadowOf(WallpaperManager.getInstance(main)).getBitmap(WallpaperManager.FLAG_SYSTEM));
	}

	/**
	 * Casts to TextView, so btn_zan, read through this too, must be a TextView or a subclass such
	 * as Button, or the cast throws.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
