/*
 * Wraps a styled Dialog that shows a bitmap and is put on screen by the constructor. Title,
 * message and buttons are therefore set on a dialog that is already visible. Each setter looks up
 * its view by id in the alertdialog layout.
 */
package cn.evnefen.tomotopaper.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evnefen.tomotopaper.R;

/**
 * 带图片的确认框，创建后立即显示
 */
public class MyAlertDialog {
	private Dialog mDialog;

	public MyAlertDialog(Context context, Bitmap bitmap) {
		mDialog = new Dialog(context, R.style.D1NoTitleDim);
		mDialog.setContentView(R.layout.alertdialog);
		((ImageView) mDialog.findViewById(R.id.tip_img)).setImageBitmap(bitmap);
		mDialog.show();
	}

	public void setTitle(String title) {
		((TextView) mDialog.findViewById(R.id.title)).setText(title);
	}

	public void setMessage(String message) {
		((TextView) mDialog.findViewById(R.id.message)).setText(message);
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		setButton(R.id.confirm, text, listener);
	}

	public void setNegativeButton(String text, View.OnClickListener listener) {
		setButton(R.id.cancel, text, listener);
	}

	/**
	 * The listener only replaces the button's click handling and doesn't close the dialog, so it
	 * must call dismiss itself when the dialog should go away.
	 */
	private void setButton(int id, String text, View.OnClickListener listener) {
		Button button = (Button) mDialog.findViewById(id);
		button.setText(text);
		button.setOnClickListener(listener);
	}

	public void dismiss() {
		mDialog.dismiss();
	}
}
