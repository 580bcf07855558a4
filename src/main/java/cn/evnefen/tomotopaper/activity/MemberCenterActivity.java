/*
 * Shows the current member's nickname and grade from MyApplication's static fields and lets the
 * user buy one of three membership levels through PayUtil.aliPay. Views are looked up and init
 * runs in onResume, so the screen re-reads the shared grade every time it comes back to the front.
 * setBuyState compares the displayed grade with the three level names and disables the button for
 * that level and for each lower one. A successful payment writes the new grade into MyApplication
 * and calls init again to refresh the buttons.
 */
package cn.evnefen.tomotopaper.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evnefen.tomotopaper.R;
import cn.evnefen.tomotopaper.application.MyApplication;
import cn.evnefen.tomotopaper.callback.AliPayCallBack;
import cn.evnefen.tomotopaper.utils.PayUtil;
import cn.evnefen.tomotopaper.utils.SPUtils;
import cn.evnefen.tomotopaper.utils.ToastUtil;

public class MemberCenterActivity extends Activity implements View.OnClickListener {

	private Button back, btn_jcty, btn_yxzq, btn_cjhy;
	private TextView member_name, member_class;
	private ImageView vipIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_membercenter);
	}

	@Override
	protected void onResume() {
		// Lookups and listeners are redone on every resume, so a grade changed while this screen
		// was hidden shows when it returns.
		back = (Button) findViewById(R.id.membercenter_back);
		member_name = (TextView) findViewById(R.id.member_name);
		member_class = (TextView) findViewById(R.id.member_class);
		btn_jcty = (Button) findViewById(R.id.btn_jcty);
		btn_yxzq = (Button) findViewById(R.id.btn_yxzq);
		btn_cjhy = (Button) findViewById(R.id.btn_cjhy);
		vipIcon = (ImageView) findViewById(R.id.vip_icon);

		back.setOnClickListener(this);
		btn_jcty.setOnClickListener(this);
		btn_yxzq.setOnClickListener(this);
		btn_cjhy.setOnClickListener(this);

		init();
		super.onResume();
	}

	private void init() {
		// grade must be non-null, because it is dereferenced with equals just below.
		member_name.setText(MyApplication.nickName);
		member_class.setText(MyApplication.grade);
		// The VIP icon is hidden only for the plain-user grade. No line here makes it visible
		// again.
		if (MyApplication.grade.equals("普通用户")) {
			vipIcon.setVisibility(View.GONE);
		}
		setBuyState();
	}

	// Marks the buttons of the owned membership level and every lower level as bought
	private void setBuyState() {
		// The three checks are independent and read the label set from grade in init. For example,
		// "悦享会员" disables btn_jcty and btn_yxzq but leaves btn_cjhy clickable, and a grade
		// matching none of the three leaves all buttons as laid out.
		if (member_class.getText().toString().equals("基础会员")) {
			member_class.setTextColor(0xFFFF6D88);
			btn_jcty.setTextColor(Color.WHITE);
			btn_jcty.setBackgroundResource(R.drawable.buyed);
			btn_jcty.setClickable(false);
			btn_jcty.setText("已订购");
		}
		if (member_class.getText().toString().equals("悦享会员")) {
			member_class.setTextColor(0xFFFF6D88);
			btn_jcty.setTextColor(Color.WHITE);
			btn_jcty.setBackgroundResource(R.drawable.buyed);
			btn_jcty.setClickable(false);
			btn_jcty.setText("已订购");

			member_class.setTextColor(0xFFFF6D88);
			btn_yxzq.setTextColor(Color.WHITE);
			btn_yxzq.setBackgroundResource(R.drawable.buyed);
			btn_yxzq.setClickable(false);
			btn_yxzq.setText("已订购");
		}
		if (member_class.getText().toString().equals("超级会员")) {
			member_class.setTextColor(0xFFFF6D88);
			btn_jcty.setTextColor(Color.WHITE);
			btn_jcty.setBackgroundResource(R.drawable.buyed);
			btn_jcty.setClickable(false);
			btn_jcty.setText("已订购");

			member_class.setTextColor(0xFFFF6D88);
			btn_yxzq.setTextColor(Color.WHITE);
			btn_yxzq.setBackgroundResource(R.drawable.buyed);
			btn_yxzq.setClickable(false);
			btn_yxzq.setText("已订购");

			member_class.setTextColor(0xFFFF6D88);
			btn_cjhy.setTextColor(Color.WHITE);
			btn_cjhy.setBackgroundResource(R.drawable.buyed);
			btn_cjhy.setClickable(false);
			btn_cjhy.setText("已订购");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.membercenter_back:
			finish();
			break;
		case R.id.btn_jcty:
			// Pays for a level with its name as subject, the stored user name and the fixed amount
			// "0.01". On success the new grade is applied by re-running init.
			PayUtil.getInstance().aliPay(this, "基础会员", MyApplication.userName, "0.01", new AliPayCallBack() {

				@Override
				public void onSuccess() {
					// Only this level resets the stored "downNum" value to 0. The two higher
					// levels leave it unchanged.
					SPUtils.put(MemberCenterActivity.this, "downNum", 0);
					MyApplication.grade = "基础会员";
					init();
					ToastUtil.showMessage(MemberCenterActivity.this, "订购成功");
				}

				@Override
				public void onFail() {
					ToastUtil.showMessage(MemberCenterActivity.this, "订购失败");
				}
			});
			break;
		case R.id.btn_yxzq:
			PayUtil.getInstance().aliPay(this, "悦享会员", MyApplication.userName, "0.01", new AliPayCallBack() {

				@Override
				public void onSuccess() {
					// Re-running init after the grade changes disables this button and every lower
					// one. Buttons that are already disabled stay that way.
					MyApplication.grade = "悦享会员";
					init();
					ToastUtil.showMessage(MemberCenterActivity.this, "订购成功");
				}

				@Override
				public void onFail() {
					ToastUtil.showMessage(MemberCenterActivity.this, "订购失败");
				}
			});
			break;
		case R.id.btn_cjhy:
			PayUtil.getInstance().aliPay(this, "超级会员", MyApplication.userName, "0.01", new AliPayCallBack() {

				@Override
				public void onSuccess() {
					MyApplication.grade = "超级会员";
					init();
					ToastUtil.showMessage(MemberCenterActivity.this, "订购成功");
				}

				@Override
				public void onFail() {
					ToastUtil.showMessage(MemberCenterActivity.this, "订购失败");
				}
			});
			break;
		}
	}
}
