package com.cylanor.txsb.ui;

import android.app.Activity;

/**
 * 相册选图页面。FrgHome 为它准备了 Intent（need_crop），但没有任何地方启动它，
 * 这里只保留这个类本身。
 */
public class SelectPictureActivity extends Activity {
}
