/*
 * Saves bitmaps under the app's external cache directory and turns bytes into single-line Base64
 * text.
 */
package cn.evnefen.tomotopaper.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片文件
 */
public class FileUtil {

	/**
	 * 把图片以 JPEG 存到外部缓存目录的 folder/name
	 */
	public static void saveDrawable(Context context, Bitmap bitmap, String folder, String name) {
		File dir = new File(context.getExternalCacheDir(), folder);
		// If the folder can't be made, opening the file throws and the IOException is only logged.
		dir.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			// Quality 100 is the highest JPEG quality setting.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			LogUtil.e("FileUtil", e.toString());
		}
	}

	/**
	 * 图片字节转成上传用的 Base64 文本
	 */
	public static String byte2string(byte[] bytes) {
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}
}
