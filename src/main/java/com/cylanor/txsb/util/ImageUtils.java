package com.cylanor.txsb.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.widget.ImageView;

import com.cylanor.txsb.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageUtils {

	/** 显示本地图片，没有图片或无法读取时显示默认图 */
	public static void displayImage(Context context, ImageView imageView, String path) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_no_image)
				.showImageOnFail(R.drawable.icon_no_image).build();
		ImageLoader.getInstance().displayImage(
				StringUtil.isEmpty(path) ? null : "file://" + path, imageView, options);
	}

	/** 灰度化 */
	public static Bitmap bitmap2Gray(Bitmap bmSrc) {
		Bitmap bmpGray = Bitmap.createBitmap(bmSrc.getWidth(), bmSrc.getHeight(),
				Bitmap.Config.ARGB_8888);
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		new Canvas(bmpGray).drawBitmap(bmSrc, 0, 0, paint);
		return bmpGray;
	}
}
