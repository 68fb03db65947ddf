package com.cylanor.txsb.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cylanor.txsb.R;

/**
 * 带取消、确定两个按钮的提示框，确定时调用 onRightBtnClick
 */
public class CustomAlertDialog extends Dialog {

	private TextView tv_msg;

	public CustomAlertDialog(Context context) {
		super(context, R.style.myDialog);
		setContentView(R.layout.dialog_custom_alert);
		tv_msg = (TextView) findViewById(R.id.tv_msg);
		findViewById(R.id.btn_alert_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.btn_alert_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRightBtnClick();
			}
		});
	}

	public void setMsg(String msg) {
		tv_msg.setText(msg);
	}

	public void onRightBtnClick() {
		dismiss();
	}
}
