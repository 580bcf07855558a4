/*
 * Exercises the discover tab's four zone previews, the full zone screen and its pull-up paging
 * under Robolectric. The zone screen is a GridActivity whose detailGrid is read through grid.
 * pullUp fakes a finger drag so the footer and the next-page load can be checked. Those checks
 * cover a working server, an absent network and a stopped server.
 */
package cn.evnefen.tomotopaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evnefen.tomotopaper.activity.DetailActivity;
import cn.evnefen.tomotopaper.activity.GridActivity;
import cn.evnefen.tomotopaper.activity.MainActivity;
import cn.evnefen.tomotopaper.item.GridItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DiscoverTest extends AppTest {

	@Test
	public void discoverShowsFourZonesAndOpensAZone() throws Exception {
		final MainActivity main = startMain();
		main.findViewById(R.id.faxian_layout).performClick();
		// nothing is cached on the first open: the previews are laid out as their pictures arrive
		waitFor(() -> {
			// The wait ends only when the free grid has height, three children and an image in its
			// third preview, so the counts below read a filled screen.
			GridView free = (GridView) main.findViewById(R.id.freeGrid);
			return free != null && free.getHeight() > 0 && free.getChildCount() == 3
					&& ((ImageView) free.getChildAt(2).findViewById(R.id.image)).getDrawable() != null;
		});
		View zones = main.findViewById(R.id.faxian_list);
		// Each of the four zone previews holds three pictures.
		for (int grid : new int[] { R.id.freeGrid, R.id.jingxuanGrid, R.id.yuexiangGrid, R.id.memberGrid }) {
			assertEquals(3, ((GridView) zones.findViewById(grid)).getAdapter().getCount());
		}
		GridActivity zone = openZone(zones, R.id.jingxuan_more);
		assertEquals("精选专区", ((TextView) zone.findViewById(R.id.grid_title)).getText().toString());
		// The full jingxuan zone shows six pictures on its first page.
		assertEquals(6, grid(zone).getAdapter().getCount());
	}

	@Test
	public void aZonePictureOpensItsDetail() throws Exception {
		DetailActivity detail = zoneDetail(startMain(), R.id.freeGrid, 1);
		assertEquals("溪流", ((TextView) detailRow(detail).findViewById(R.id.pic_detail_name)).getText());
	}

	@Test
	public void pullingUpLoadsTheNextPageUntilTheEnd() throws Exception {
		final GridActivity zone = openZone(discover(startMain()), R.id.free_more);
		final View footer = pullUp(zone);
		assertEquals(View.VISIBLE, footer.getVisibility());
		// One pull loads the next page until the grid holds 8. Positions 4 and 6 then hold ids 105
		// and 107.
		waitFor(() -> grid(zone).getAdapter().getCount() == 8);
		assertEquals(View.GONE, footer.getVisibility());
		assertEquals("105", ((GridItem) grid(zone).getAdapter().getItem(4)).getPicId());
		assertEquals("107", ((GridItem) grid(zone).getAdapter().getItem(6)).getPicId());

		// A second pull past the last page gets the no-more toast, hides the footer and leaves the
		// count at 8.
		pullUp(zone);
		waitForToast("没有更多");
		assertEquals(View.GONE, footer.getVisibility());
		assertEquals(8, grid(zone).getAdapter().getCount());
	}

	@Test
	public void pullingUpWithNoNetworkOrTheServerDownEndsTheFooter() throws Exception {
		GridActivity zone = openZone(discover(startMain()), R.id.member_more);
		ConnectivityManager manager = (ConnectivityManager) zone.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		// With no active network, the toast is already there when read, with no wait, and the
		// footer hides again.
		shadowOf(manager).setActiveNetworkInfo(null);
		View footer = pullUp(zone);
		assertEquals("无网络连接，请检查网络！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, footer.getVisibility());

		shadowOf(manager).setActiveNetworkInfo(network);
		// With the network restored but the server stopped, the request fails and the grid keeps
		// its six first-page items.
		server.stop();
		pullUp(zone);
		waitForToast("服务器异常");
		assertEquals(View.GONE, footer.getVisibility());
		assertEquals(6, grid(zone).getAdapter().getCount());
	}

	/**
	 * Package-visible so MineTest reads the same detailGrid of its GridActivity screens.
	 */
	static GridView grid(GridActivity activity) {
		return (GridView) activity.findViewById(R.id.detailGrid);
	}

	/** A finger drags the grid up from its end and lets go; returns the footer. */
	static View pullUp(GridActivity activity) {
		GridView grid = grid(activity);
		// Selecting the last item scrolls the grid to its end, and idling the looper lets that
		// layout settle, so the drag starts from the bottom of the list.
		grid.setSelection(grid.getAdapter().getCount() - 1);
		shadowOf(activity.getMainLooper()).idle();
		View pull = activity.findViewById(R.id.pull_refresh_view_grid);
		long time = SystemClock.uptimeMillis();
		// Seven events, 20 ms apart, at x 100: DOWN at y 300, five MOVEs, then UP at y 300 - 6 *
		// 40 = 60. That is a 240-pixel drag upwards.
		for (int step = 0; step <= 6; step++) {
			int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			pull.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 20, action, 100, 300 - step * 40, 0));
		}
		// The footer is the parent view of the pull_to_load_text label.
		return (View) activity.findViewById(R.id.pull_to_load_text).getParent();
	}
}
