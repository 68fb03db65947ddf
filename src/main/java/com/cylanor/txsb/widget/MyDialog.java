package com.cylanor.txsb.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * 以指定样式显示一个自定义视图的对话框
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context, int theme, View view) {
		super(context, theme);
		setContentView(view);
	}
}
