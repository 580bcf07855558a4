/*
 * Tests the camera screen's upload flow. A gallery or camera result is fed back through
 * Robolectric's ShadowActivity, and the screen shows a confirm dialog. Confirming sends the
 * picture to the test server, and the server's picture count is checked. openCamera reaches
 * PhotoActivity from the main screen's xiangji_layout. pickFromGallery answers the content request
 * with a generated PNG registered on the content resolver.
 */
package cn.evnefen.tomotopaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evnefen.tomotopaper.activity.DetailActivity;
import cn.evnefen.tomotopaper.activity.GridActivity;
import cn.evnefen.tomotopaper.activity.MainActivity;
import cn.evnefen.tomotopaper.activity.PhotoActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class PhotoTest extends AppTest {

	@Test
	public void aGalleryPictureIsConfirmedAndUploaded() throws Exception {
		PhotoActivity photo = openCamera();
		AdapterView<?> related = (AdapterView<?>) photo.findViewById(R.id.aboutpic_Grid);
		// The related grid shows four pictures.
		assertEquals(4, related.getAdapter().getCount());

		Dialog dialog = pickFromGallery(photo);
		assertEquals("提示", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		assertNotNull(((ImageView) dialog.findViewById(R.id.tip_img)).getDrawable());
		dialog.findViewById(R.id.confirm).performClick();
		waitForToast("上传成功");
		assertFalse(dialog.isShowing());
		// The server holds 37 pictures at start, as the cancel test shows, so one confirmed upload
		// makes 38.
		assertEquals(38, server.pictureCount());

		row(related, 0).findViewById(R.id.image).performClick();
		assertNotNull(next(photo, DetailActivity.class));
		photo.findViewById(R.id.aboutpic_more).performClick();
		// The more button opens GridActivity with type photo.
		assertEquals("photo", next(photo, GridActivity.class).getIntent().getStringExtra("type"));
	}

	@Test
	public void aCameraPictureCanBeCancelled() throws Exception {
		PhotoActivity photo = openCamera();
		photo.findViewById(R.id.photo).performClick();
		ShadowActivity.IntentForResult request = shadowOf(photo).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
		// The camera answers with a 32 x 32 bitmap in the "data" extra. That is the form
		// ACTION_IMAGE_CAPTURE uses when no output file is given.
		Bitmap taken = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
		shadowOf(photo).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("data", taken));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("是否确认上传该图片？", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		// Cancel closes the dialog and uploads nothing, so the count stays at 37.
		dialog.findViewById(R.id.cancel).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(37, server.pictureCount());
	}

	@Test
	public void anUploadWithTheServerDownFails() throws Exception {
		Dialog dialog = pickFromGallery(openCamera());
		// The server stops only after the dialog is up, so only the upload itself fails; the
		// dialog must close all the same.
		server.stop();
		dialog.findViewById(R.id.confirm).performClick();
		waitForToast("上传失败");
		assertFalse(dialog.isShowing());
	}

	private static PhotoActivity openCamera() throws Exception {
		MainActivity main = startMain();
		main.findViewById(R.id.xiangji_layout).performClick();
		return next(main, PhotoActivity.class);
	}

	/** 本地上传, answered by the gallery with a 64 x 48 picture; returns the confirm dialog. */
	private static Dialog pickFromGallery(PhotoActivity photo) throws Exception {
		photo.findViewById(R.id.upload).performClick();
		ShadowActivity.IntentForResult request = shadowOf(photo).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// ImageIO writes a real 64 x 48 PNG, so the screen has valid image bytes to decode from
		// the stream.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
		Uri picture = Uri.parse("content://media/external/images/media/7");
		// The shadow content resolver serves these bytes for the URI that the result intent
		// carries as its data.
		shadowOf(photo.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(photo).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picture));
		return ShadowDialog.getLatestDialog();
	}
}
