package com.cylanor.txsb.ui;

import android.app.Activity;
import android.content.Intent;

import com.baidu.ocr.ui.camera.CameraActivity;

/**
 * 拍照后识别的页面基类：拍照返回时把图片路径交给 handleTakePicture
 */
public abstract class BasePictureActivity extends Activity {

	public static final int REQUEST_TAKE_PICTURE = 101;

	public abstract void handleTakePicture(String picPath);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_TAKE_PICTURE && resultCode == RESULT_OK && data != null) {
			handleTakePicture(data.getStringExtra(CameraActivity.KEY_OUTPUT_FILE_PATH));
		}
	}
}
