/*
 * Checks MainActivity's start-up, its two failure toasts, tab switching and the back button's
 * reset of the login under Robolectric. startShowsTheFeed also prints every shown text and writes
 * a rough screenshot. screenshot hands the decor view to paint, which walks the view tree depth
 * first and calls fill for each visible view's background and image, then draws its text, into one
 * Java2D image.
 */
package cn.evnefen.tomotopaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.evnefen.tomotopaper.activity.MainActivity;
import cn.evnefen.tomotopaper.activity.PhotoActivity;
import cn.evnefen.tomotopaper.application.MyApplication;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTest {

	/** The start: the progress dialog, then the feed. Prints the screen's texts and saves target/start.png. */
	@Test
	public void startShowsTheFeed() throws Exception {
		// setup runs the activity through create, start and resume, so the loading dialog is
		// already up when read.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView1);
		assertEquals("加载中…", message.getText().toString());
		final MainActivity main = controller.get();
		// The list appears only after the feed arrives, and by then the loading dialog is closed.
		waitFor(() -> main.findViewById(R.id.mainList) != null);
		final ListView list = (ListView) main.findViewById(R.id.mainList);
		assertEquals(5, list.getAdapter().getCount());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Row pictures arrive after the rows, so the test waits for row 0's background before
		// reading the row and drawing the screenshot.
		waitFor(() -> list.getChildAt(0).findViewById(R.id.mainImage).getBackground() != null);
		View row = list.getChildAt(0);
		assertEquals("2016-01-01", ((TextView) row.findViewById(R.id.time)).getText().toString());
		assertEquals("10", ((TextView) row.findViewById(R.id.btn_zan)).getText().toString());

		View screen = main.getWindow().getDecorView();
		printTexts(screen);
		// The path is relative to the working directory the tests run in.
		File shot = new File("target/start.png");
		ImageIO.write(screenshot(screen), "png", shot);
		System.out.println("screenshot: " + shot.getAbsolutePath());
	}

	@Test
	public void serverDownShowsItsToast() throws Exception {
		// With the server stopped before start, the feed never loads, so mainList is never
		// inflated.
		server.stop();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitForToast("服务器异常");
		assertNull(main.findViewById(R.id.mainList));
	}

	@Test
	public void noNetworkShowsItsToast() throws Exception {
		ConnectivityManager manager = (ConnectivityManager) MyApplication.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without an active network, the toast is there as soon as setup returns, and the loading
		// dialog is closed.
		shadowOf(manager).setActiveNetworkInfo(null);
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("无网络连接，请检查网络！", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void tabsSwitchAndHighlight() throws Exception {
		MainActivity main = startMain();
		TextView discover = (TextView) main.findViewById(R.id.faxian);
		main.findViewById(R.id.faxian_layout).performClick();
		// Idling the main looper runs whatever the tab click posted before colours and visibility
		// are read.
		shadowOf(main.getMainLooper()).idle();
		assertEquals(0xFFFF6D88, discover.getCurrentTextColor());
		assertEquals(0xFF484848, ((TextView) main.findViewById(R.id.tuijian)).getCurrentTextColor());
		assertTrue(main.findViewById(R.id.faxian_list).isShown());
		assertFalse(main.findViewById(R.id.mainList).isShown());

		main.findViewById(R.id.my_layout).performClick();
		shadowOf(main.getMainLooper()).idle();
		assertTrue(main.findViewById(R.id.mine_list).isShown());
		assertFalse(main.findViewById(R.id.faxian_list).isShown());

		main.findViewById(R.id.tuijian_layout).performClick();
		shadowOf(main.getMainLooper()).idle();
		assertTrue(main.findViewById(R.id.mainList).isShown());

		// The camera tab starts PhotoActivity instead of switching in place.
		main.findViewById(R.id.xiangji_layout).performClick();
		assertNotNull(next(main, PhotoActivity.class));
	}

	@Test
	public void backResetsTheLogin() throws Exception {
		MainActivity main = startMain();
		MyApplication.isLogin = true;
		MyApplication.nickName = "小蓝";
		// Back on the main screen clears the static login: isLogin becomes false and nickName
		// returns to the default label.
		main.onBackPressed();
		assertFalse(MyApplication.isLogin);
		assertEquals("登录", MyApplication.nickName);
	}

	private static void printTexts(View view) {
		// isShown also checks the ancestors, so a hidden group silences its whole subtree. Each
		// non-empty TextView, buttons included, is printed in tree order.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/**
	 * A plain stand-in for Android's renderer, which Robolectric's default graphics leave out:
	 * each shown view's colour or picture in its bounds, and its text.
	 */
	private static BufferedImage screenshot(View root) throws Exception {
		// The image takes the decor view's laid-out size. White fills it first, so areas no view
		// paints stay white.
		BufferedImage image = new BufferedImage(root.getWidth(), root.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		// The font file is read from the test classpath on each call.
		Font font = Font.createFont(Font.TRUETYPE_FONT,
				StartTest.class.getClassLoader().getResourceAsStream("fonts/DroidSansFallback.ttf"));
		paint(g, root, font);
		return image;
	}

	private static void paint(Graphics2D g, View view, Font font) {
		// Only VISIBLE views are drawn; INVISIBLE and GONE ones skip their whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		int[] at = new int[2];
		// Window coordinates place every view on the one canvas, however deeply it is nested.
		view.getLocationInWindow(at);
		// The background is drawn first, and an ImageView's own drawable goes over it.
		fill(g, view.getBackground(), at, view);
		if (view instanceof ImageView) {
			fill(g, ((ImageView) view).getDrawable(), at, view);
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// The second Color argument keeps the alpha held in the ARGB int.
			g.setColor(new Color(text.getCurrentTextColor(), true));
			// canDisplayUpTo returns -1 only when the font covers every character. Otherwise a
			// size-1 sans serif is used, and deriveFont resizes it to getTextSize.
			String words = text.getText().toString();
			// the CJK font has no Latin letters or digits
			g.setFont((font.canDisplayUpTo(words) == -1 ? font : new Font(Font.SANS_SERIF, Font.PLAIN, 1))
					.deriveFont(text.getTextSize()));
			// Text starts after the left padding, and its baseline is centred on the ascent. For a
			// view 48 high with ascent 20, the baseline is (48 + 20) / 2 = 34 below the top.
			g.drawString(words, at[0] + text.getPaddingLeft(),
					at[1] + (view.getHeight() + g.getFontMetrics().getAscent()) / 2);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				paint(g, ((ViewGroup) view).getChildAt(i), font);
			}
		}
	}

	private static void fill(Graphics2D g, Drawable drawable, int[] at, View view) {
		// Only colour and bitmap drawables are painted; any other drawable type adds nothing.
		if (drawable instanceof ColorDrawable) {
			g.setColor(new Color(((ColorDrawable) drawable).getColor(), true));
			g.fillRect(at[0], at[1], view.getWidth(), view.getHeight());
		} else if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			// getPixels returns ARGB ints, the same packing as TYPE_INT_ARGB, so they copy
			// straight across with the bitmap width as the row stride.
			BufferedImage picture = new BufferedImage(bitmap.getWidth(), bitmap.getHeight(), BufferedImage.TYPE_INT_ARGB);
			int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
			bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
			picture.setRGB(0, 0, bitmap.getWidth(), bitmap.getHeight(), pixels, 0, bitmap.getWidth());
			// drawImage scales the picture to the view's bounds.
			g.drawImage(picture, at[0], at[1], view.getWidth(), view.getHeight(), null);
		}
	}
}
