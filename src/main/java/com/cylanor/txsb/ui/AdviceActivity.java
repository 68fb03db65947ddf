package com.cylanor.txsb.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.cylanor.txsb.R;
import com.cylanor.txsb.base.App;
import com.cylanor.txsb.util.HelpUtils;
import com.cylanor.txsb.util.StringUtil;

/**
 * 意见反馈：内容和联系方式通过系统分享发出
 */
public class AdviceActivity extends Activity implements View.OnClickListener {

	private EditText et_content;
	private EditText et_contact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_advice);
		et_content = (EditText) findViewById(R.id.et_content);
		et_contact = (EditText) findViewById(R.id.et_contact);
		findViewById(R.id.btn_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String content = et_content.getText().toString().trim();
		if (StringUtil.isEmpty(content)) {
			App.ToastShow(this, "请输入反馈内容");
			return;
		}
		HelpUtils.ShareToFriend(this, "意见反馈", content + "\n联系方式:"
				+ et_contact.getText().toString().trim());
	}
}
