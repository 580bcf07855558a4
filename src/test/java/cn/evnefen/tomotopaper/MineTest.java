/*
 * Covers the mine tab: the login name, where its entries lead, and the favourites and downloads
 * grids with their manage mode. The favourite and download tests first create rows through the
 * feed and detail screens. They then open the list from its mine entry and check the
 * GridActivity's adapter, the stored rows and the cache files after deletion. MyApplication's
 * static isLogin and isManage fields decide the routes and the manage state between steps.
 */
package cn.evnefen.tomotopaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import cn.evnefen.tomotopaper.activity.DetailActivity;
import cn.evnefen.tomotopaper.activity.GridActivity;
import cn.evnefen.tomotopaper.activity.LoginActivity;
import cn.evnefen.tomotopaper.activity.MainActivity;
import cn.evnefen.tomotopaper.activity.MemberCenterActivity;
import cn.evnefen.tomotopaper.application.MyApplication;
import cn.evnefen.tomotopaper.item.GridItem;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MineTest extends AppTest {

	@Test
	public void mineShowsTheNameAndRoutesItsEntries() throws Exception {
		MainActivity main = startMain();
		View mine = mine(main);
		// With nobody logged in, user_login shows its default label.
		assertEquals("登录", ((TextView) mine.findViewById(R.id.user_login)).getText().toString());
		AdapterView<?> recommended = (AdapterView<?>) mine.findViewById(R.id.pictuijian_Grid);
		assertEquals(2, recommended.getAdapter().getCount());
		// While isLogin is false, both the head and the vip image must start LoginActivity.
		mine.findViewById(R.id.head_layout).performClick();
		next(main, LoginActivity.class);
		mine.findViewById(R.id.vip_img).performClick();
		next(main, LoginActivity.class);
		// Once isLogin is set, the same vip image starts the member centre instead.
		MyApplication.isLogin = true;
		mine.findViewById(R.id.vip_img).performClick();
		next(main, MemberCenterActivity.class);

		mine.findViewById(R.id.pictuijian_more).performClick();
		GridActivity more = next(main, GridActivity.class);
		assertEquals("图片推荐", title(more));
		// The full recommendation list holds five pictures, more than the two previewed on the
		// tab.
		assertEquals(5, DiscoverTest.grid(more).getAdapter().getCount());
		row(recommended, 1).findViewById(R.id.image).performClick();
		assertEquals("海岸", ((TextView) detailRow(next(main, DetailActivity.class))
				.findViewById(R.id.pic_detail_name)).getText().toString());
	}

	@Test
	public void favouritesAreListedAndDeleted() throws Exception {
		MainActivity main = startMain();
		AdapterView<?> feed = (AdapterView<?>) main.findViewById(R.id.mainList);
		row(feed, 0).findViewById(R.id.btn_shoucang).performClick();
		row(feed, 1).findViewById(R.id.btn_shoucang).performClick();
		View mine = mine(main);
		mine.findViewById(R.id.mypic_more).performClick();
		final GridActivity favourites = next(main, GridActivity.class);
		assertEquals("我的收藏", title(favourites));
		final AdapterView<?> grid = DiscoverTest.grid(favourites);
		// One favourite per click on feed rows 0 and 1 gives two items, "01" then "02".
		assertEquals(2, grid.getAdapter().getCount());
		row(grid, 1).findViewById(R.id.image).performClick();
		// A favourite saved from the feed opens its detail with type main_free.
		assertEquals("main_free", next(favourites, DetailActivity.class).getIntent().getStringExtra("type"));

		// In manage mode a tap selects instead of opening. Deleting item 0 removes "01" and leaves
		// "02". The button then returns to its default label and isManage is cleared.
		favourites.findViewById(R.id.manage).performClick();
		tapItem(grid, 0);
		favourites.findViewById(R.id.btn_delete).performClick();
		waitFor(() -> grid.getAdapter().getCount() == 1);
		assertEquals("管理", ((Button) favourites.findViewById(R.id.manage)).getText().toString());
		assertFalse(MyApplication.isManage);

		// Reopening the list shows a single "02" item, so the deletion was stored and not only
		// dropped from the adapter.
		mine.findViewById(R.id.mypic_more).performClick();
		GridActivity again = next(main, GridActivity.class);
		assertEquals(1, DiscoverTest.grid(again).getAdapter().getCount());
		assertEquals("02", ((GridItem) DiscoverTest.grid(again).getAdapter().getItem(0)).getPicId());
	}

	@Test
	public void downloadsAreListedShownLargeAndAllDeleted() throws Exception {
		MainActivity main = startMain();
		// Downloads of feed rows 0 and 1 give the files 01.jpg and 02.jpg.
		download(feedDetail(main, 0), "下载完成");
		download(feedDetail(main, 1), "下载完成");
		mine(main).findViewById(R.id.mydownload).performClick();
		GridActivity downloads = next(main, GridActivity.class);
		final AdapterView<?> grid = DiscoverTest.grid(downloads);
		assertEquals(2, grid.getAdapter().getCount());

		row(grid, 0).findViewById(R.id.image).performClick();
		// A downloaded picture opens in the large dialog with its wallpaper panel already shown.
		// It is dismissed before the manage steps.
		assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.setWall_layout).getVisibility());
		ShadowDialog.getLatestDialog().dismiss();

		downloads.findViewById(R.id.manage).performClick();
		downloads.findViewById(R.id.btn_select_all).performClick();
		row(grid, 0);
		downloads.findViewById(R.id.btn_delete).performClick();
		// Deleting all empties the grid and removes both files from the cache directory.
		waitFor(() -> grid.getAdapter().getCount() == 0);
		assertFalse(new File(main.getExternalCacheDir(), "download/01.jpg").exists());
		assertFalse(new File(main.getExternalCacheDir(), "download/02.jpg").exists());
	}

	@Test
	public void backInManageModeLeavesManageModeFirst() {
		// Started directly with type mypiclib, the screen needs no main screen or feed.
		GridActivity favourites = start(GridActivity.class,
				new Intent().setClassName("cn.evnefen.tomotopaper", GridActivity.class.getName()).putExtra("type", "mypiclib"));
		favourites.findViewById(R.id.manage).performClick();
		assertEquals(View.VISIBLE, favourites.findViewById(R.id.delete_layout).getVisibility());
		// The first back leaves manage mode and hides the delete bar without finishing; only the
		// second back finishes the activity.
		favourites.onBackPressed();
		assertEquals(View.GONE, favourites.findViewById(R.id.delete_layout).getVisibility());
		assertFalse(favourites.isFinishing());
		favourites.onBackPressed();
		assertTrue(favourites.isFinishing());
	}

	private static String title(GridActivity activity) {
		return ((TextView) activity.findViewById(R.id.grid_title)).getText().toString();
	}
}
