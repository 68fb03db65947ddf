/*
 * Runs one recognition pass on a photo and shows, saves and acts on its result. onCreate either
 * rebuilds a stored ScanHistoryData record or calls startScan, which decodes the image and starts
 * a request. For App.SCAN_TYPE 5 the request is text OCR; for any other type it is image
 * recognition on a worker thread. Every result comes back as a Message to MainHandler, which fills
 * the list or text box, stores a history row and may show an interstitial ad. App.SCAN_TYPE is
 * global state read by the layout switch, the JSON parser, the adapter and the history writer, so
 * it must be set before any of them run.
 */
package com.cylanor.txsb.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ocr.ui.camera.CameraActivity;
import com.baidu.ocr.ui.camera.RecognizeService;
import com.cylanor.txsb.R;
import com.cylanor.txsb.base.App;
import com.cylanor.txsb.bean.RectWord;
import com.cylanor.txsb.bean.ResutlBean;
import com.cylanor.txsb.bean.ScanHistoryData;
import com.cylanor.txsb.frg.FrgHome;
import com.cylanor.txsb.util.BDOrc;
import com.cylanor.txsb.util.HelpUtils;
import com.cylanor.txsb.util.HttpMyRequst;
import com.cylanor.txsb.util.ImageUtils;
import com.cylanor.txsb.util.JsonUtil;
import com.cylanor.txsb.util.Network;
import com.cylanor.txsb.util.StatusBarUtils;
import com.cylanor.txsb.util.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultScanActivity extends BasePictureActivity implements
		UnifiedInterstitialADListener, View.OnClickListener,
		MainTabActivity.UpdataSacnHistory {
	/**
	 * Set up with a default configuration in onCreate. MyResultBeanAdapter takes the same
	 * singleton from ImageLoader.getInstance(), so list thumbnails depend on that init having run
	 * first.
	 */
	public ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Minute precision only. The string this produces becomes mTime, the time stored with each
	 * history row.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	ProgressDialog mypDialog;
	@ViewInject(R.id.et_result)
	private EditText et_result;
	@ViewInject(R.id.lv_listview)
	private ListView lv_listview;
	@ViewInject(R.id.iv_iamge)
	private ImageView iv_iamge;
	@ViewInject(R.id.tv_nodata)
	private TextView tv_nodata;
	@ViewInject(R.id.ll_nodata)
	private LinearLayout ll_nodata;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.ll_img)
	private LinearLayout ll_img;
	@ViewInject(R.id.ll_result)
	private LinearLayout ll_result;

	/**
	 * Set only by MainHandler after a successful result. onDestroy reads it to decide whether to
	 * broadcast a refresh.
	 */
	private boolean isScanSuccess = false;
	/** 是否是历史记录中过来的 */
	boolean isHistory = false;
	/**
	 * Builders for the three error popups: no usable image, empty OCR result, and recognition
	 * failure. Each show() call builds a new dialog from its builder.
	 */
	AlertDialog.Builder failedDialog1;
	AlertDialog.Builder failedDialog2;
	AlertDialog.Builder failedDialog3;
	private String mCurrentPhotoPath;
	public boolean isCollection = false;

	private UnifiedInterstitialAD iad;
	private String mTime;
	private Menu menu;
	/**
	 * The record passed in when the screen is opened from history; it stays null on a fresh scan.
	 */
	ScanHistoryData historydata;
	ArrayList<ResutlBean> list;

	// 使用百度智能识图智能识别还是用腾讯查询云
	private boolean is_bd;

	/**
	 * What codes for messages to MainHandler. Image recognition results use what = 1 instead,
	 * which does not clash with these four.
	 */
	private static final int DECODEING_PROCESS_FINISH = 2001;
	private static final int DECODEING_PROCESS_FAILD = 2002;
	private static final int INITLANGUAGE_PROCESS_FAILD = 2003;
	private static final int BD_DECODEING_PROCESS_FINISH = 2004;

	/**
	 * Static, so it is shared across instances. saveHistoryWord copies it into each new record as
	 * the original image.
	 */
	private static String OriginalImage;
	/**
	 * Static word and text-line arrays that the DECODEING_PROCESS_FINISH branch joins and formats;
	 * nothing in this class fills them.
	 */
	public static String mwholeWord[], mwholeTextLine[];
	/**
	 * Text-line rectangles are flat groups of four ints: left, top, right, bottom.
	 * drawTextlineRectAndSaveNewBitmap walks them in steps of 4.
	 */
	public static int mwholdTextLineRect[], mwholeWordRect[];
	public Bitmap mBmppp;// 待识别图片
	public int mSelectedItem;
	public static int mStaticSelectedItem;

	public static final String SAVE_INSTANCE_IMAGE_PATH = "save_instance_image_path";
	public static final int DETAULT_QUALITY = 100;
	public static String strLanguage[] = new String[70];
	public String tempImagePathDir;
	String bdResult;

	public static String getOriginalImage() {
		return OriginalImage;
	}

	public static void setOriginalImage(String originalImage) {
		OriginalImage = originalImage;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtils.setWindowStatusBarColor(this, R.color.top_bg);
		setContentView(R.layout.frg_item);
		// Resets the static selection each time the screen is created, because the static value
		// otherwise outlives the previous instance.
		mStaticSelectedItem = 0;
		Intent intent = getIntent();
		mSelectedItem = 1;

		// Must run before any @ViewInject field is touched; every view field below is null until
		// this call binds it.
		ViewUtils.inject(this);
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		ll_result.setVisibility(View.VISIBLE);
		et_result.setEnabled(false);

		// Must come before startScan, because startScan shows mypDialog or failedDialog1 right
		// away.
		initDialog();

		initActionBar("扫描结果");
		// 如果是从历史记录中过来的，从Intent中取值
		if (intent != null && intent.getExtras().containsKey("home")) {
			// A "home" extra marks a history view. The record is read from the extras instead of
			// scanning, and later saves skip the photo-path check.
			isHistory = true;
			historydata = (ScanHistoryData) getIntent().getExtras()
					.getSerializable(FrgHome.HISTORY_WORD_BUNDLE);
			String result = historydata.getWord();
			// Restores the global scan type from the record so initVisibilty, JsonUtil and the
			// adapter all treat this record as its original kind.
			App.SCAN_TYPE = historydata.getType();
			initVisibilty(historydata.getType());
			ImageUtils.displayImage(this, iv_iamge,
					historydata.getCropperImage());
			// Type 5 holds plain OCR text, so it is shown as is. Every other type holds the
			// recognition JSON, which is parsed into the list below.
			if (App.SCAN_TYPE == 5) {
				et_result.setText(result);
				mTime = historydata.getTime();
				ll_img.setVisibility(View.GONE);
				ll_result.setVisibility(View.VISIBLE);
				ll_nodata.setVisibility(View.GONE);
			} else {
				// Parses the stored JSON for the restored type. A null or empty list means the
				// record could not be read as that type.
				ArrayList<ResutlBean> list = JsonUtil.GetByJson(result,
						App.SCAN_TYPE);
				if (list != null && list.size() > 0) {
					et_result.setText(result);
					mTime = historydata.getTime();
					ll_img.setVisibility(View.VISIBLE);
					ll_result.setVisibility(View.GONE);
					mResultAdtapter = new MyResultBeanAdapter(list, this);
					lv_listview.setAdapter(mResultAdtapter);
					lv_listview.setOnItemClickListener(mResultAdtapter);
				} else {
					ll_img.setVisibility(View.GONE);
					ll_result.setVisibility(View.VISIBLE);
					et_result.setText("识别图片类型错误，请重试");
				}
			}

		} else {
			// A fresh scan keeps whatever App.SCAN_TYPE the caller set, and the image path comes
			// from the intent extras.
			isHistory = false;
			initVisibilty(App.SCAN_TYPE);
			startScan();
		}
		// getIAD always builds a new ad object. Loading it here lets showAD display it once a
		// result arrives.
		getIAD().loadAD();
	}

	/**
	 * Types 0 to 4 show the image and result list. Types 5 and 6 show the editable text area. Any
	 * other value leaves the title and visibility unchanged.
	 */
	private void initVisibilty(int type) {
		switch (type) {
		case 0:
			tv_title.setText("通用物品识别");
			ll_img.setVisibility(View.VISIBLE);
			ll_result.setVisibility(View.GONE);
			break;
		case 1:
			tv_title.setText("植物识别");
			ll_img.setVisibility(View.VISIBLE);
			ll_result.setVisibility(View.GONE);
			break;
		case 2:
			tv_title.setText("车型识别");
			ll_img.setVisibility(View.VISIBLE);
			ll_result.setVisibility(View.GONE);
			break;
		case 3:
			tv_title.setText("动物识别");
			ll_img.setVisibility(View.VISIBLE);
			ll_result.setVisibility(View.GONE);
			break;
		case 4:
			tv_title.setText("菜品识别");
			ll_img.setVisibility(View.VISIBLE);
			ll_result.setVisibility(View.GONE);
			break;
		case 5:
			tv_title.setText("文字识别");
			ll_result.setVisibility(View.VISIBLE);
			ll_img.setVisibility(View.GONE);
			break;
		case 6:
			tv_title.setText("果蔬识别");
			ll_result.setVisibility(View.VISIBLE);
			ll_img.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 初始化ActionBar
	 * 
	 * @param title
	 */
	private void initActionBar(String title) {
		// getActionBar() can return null if the theme has no action bar; this code assumes one
		// exists.
		ActionBar actionBar = getActionBar();
		actionBar.setIcon(R.drawable.ic_back_light);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setTitle(title);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		// Kept so onOptionsItemSelected can read and flip the edit item's title, which acts as the
		// edit/save state.
		this.menu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.edit:
			// The current title says which mode is on. If it reads "save", the text is saved;
			// otherwise editing is enabled. The title changes only when that action returns true,
			// so a failed save stays in save mode.
			if (menu.findItem(R.id.edit).getTitle()
					.equals(getString(R.string.menu_save_text))) {
				if (saveHistory()) {
					menu.findItem(R.id.edit).setTitle(R.string.menu_edit_text);
				}
			} else {
				if (editHistory()) {
					menu.findItem(R.id.edit).setTitle(R.string.menu_save_text);
					HelpUtils.showKeyboard(et_result, this);
				}
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void initDialog() {
		// 只显示圆环
		mypDialog = new ProgressDialog(this);
		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mypDialog
				.setProgressDrawable(getResources().getDrawable(
						R.drawable.progressbar));
		mypDialog.setMessage("正在很努力的识别...");
		mypDialog.setIndeterminate(false);
		// The user can dismiss the spinner with the back key but not by tapping outside.
		// Dismissing it does not cancel the request already running.
		mypDialog.setCancelable(true);
		mypDialog.setCanceledOnTouchOutside(false);

		failedDialog1 = new AlertDialog.Builder(this);
		failedDialog1.setTitle("温馨提示");
		failedDialog1.setMessage("没有选择图片文件");
		failedDialog1.setPositiveButton("返回", null);
		failedDialog1.create();

		failedDialog3 = new AlertDialog.Builder(this);
		failedDialog3.setTitle("温馨提示");
		failedDialog3.setMessage("你没有正确放置库文件“TianruiWorkroomOCR.dat！”");
		failedDialog3.setPositiveButton("返回", null);
		failedDialog3.create();

		failedDialog2 = new AlertDialog.Builder(this);
		failedDialog2.setTitle("温馨提示");
		failedDialog2.setMessage("图片识别失败");
		failedDialog2.setPositiveButton("返回", null);
		failedDialog2.create();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isCollection = false;
		// Drops any result messages still pending, so MainHandler never updates views of a
		// destroyed activity.
		mHandler.removeCallbacksAndMessages(null);
		if (isScanSuccess) {// 扫描结果成功，才发送广播
			sendBoradCasts();
		}
	}

	/**
	 * Reads "imagePath" and "is_bd" from the extras. The decoded bitmap only decides whether a
	 * request is sent; the request itself receives the file path.
	 */
	private void startScan() {
		Intent intent = getIntent();
		mCurrentPhotoPath = intent.getExtras().getString("imagePath");
		is_bd = intent.getExtras().getBoolean("is_bd");
		// Stops on a missing or empty path with only a toast, so no spinner or request is started.
		if (mCurrentPhotoPath == null || mCurrentPhotoPath.equals("")) {
			Toast.makeText(this, "图片路径错误", Toast.LENGTH_SHORT).show();
			return;
		}
		ImageUtils.displayImage(this, iv_iamge, mCurrentPhotoPath);
		// When the photo came from the camera, the path is returned as the activity result once,
		// and the flag is then cleared.
		if (isCarmera) {
			Intent data = new Intent();
			data.putExtra("selected_picture_path", mCurrentPhotoPath);
			setResult(RESULT_OK, data);
			isCarmera = false;
		}
		if (mCurrentPhotoPath != null) {
			int rotateDegree = readPicDegree(mCurrentPhotoPath);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first decode only reads the image bounds into opts and returns no pixels, so
			// nothing large is loaded yet.
			opts.inJustDecodeBounds = true;

			mBmppp = BitmapFactory.decodeFile(mCurrentPhotoPath, opts);

			int picw = opts.outWidth;
			int pich = opts.outHeight;

			// The scale divisor is used only when both sides exceed 2000. Example: 4032x3024 gives
			// 4032 / 2000 + 1 = 3. 3000x1500 stays at 1 because its height is below 2000.
			int iRatio = 1;

			if ((picw > 2000) && (pich > 2000)) {
				if (picw > pich) {
					iRatio = picw / 2000 + 1;
				} else {
					iRatio = pich / 2000 + 1;
				}
			}

			opts.inSampleSize = iRatio;
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// The second decode loads real pixels with the chosen sample size and returns null if
			// the file cannot be decoded.
			opts.inJustDecodeBounds = false;
			mBmppp = BitmapFactory.decodeFile(mCurrentPhotoPath, opts);
			// Applies the EXIF rotation so the kept bitmap is upright. The file sent for
			// recognition is not changed.
			if (rotateDegree != 0 && mBmppp != null) {
				mBmppp = rotateBitmap(rotateDegree, mBmppp);
			}
			// A null bitmap means an unreadable image, which shows failedDialog1 instead of
			// starting a request.
			if (mBmppp != null) {
				mypDialog.show();
				if (App.SCAN_TYPE == 5) {
					BDOcr(mCurrentPhotoPath);
				} else {
					BDZNShiTu(mCurrentPhotoPath);
				}
			} else
				failedDialog1.show();
		}
	}

	@Override
	public void handleTakePicture(String picPath) {
		mCurrentPhotoPath = picPath;
		ImageUtils.displayImage(this, iv_iamge, mCurrentPhotoPath);
		if (isCarmera) {
			Intent data = new Intent();
			data.putExtra("selected_picture_path", mCurrentPhotoPath);
			setResult(RESULT_OK, data);
			isCarmera = false;
		}
		if (mCurrentPhotoPath != null) {
			int rotateDegree = readPicDegree(mCurrentPhotoPath);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;

			mBmppp = BitmapFactory.decodeFile(mCurrentPhotoPath, opts);

			int picw = opts.outWidth;
			int pich = opts.outHeight;

			int iRatio = 1;

			if ((picw > 2000) && (pich > 2000)) {
				if (picw > pich) {
					iRatio = picw / 2000 + 1;
				} else {
					iRatio = pich / 2000 + 1;
				}
			}

			opts.inSampleSize = iRatio;
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			opts.inJustDecodeBounds = false;
			mBmppp = BitmapFactory.decodeFile(mCurrentPhotoPath, opts);
			if (rotateDegree != 0 && mBmppp != null) {
				mBmppp = rotateBitmap(rotateDegree, mBmppp);
			}
			if (mBmppp != null) {
				mypDialog.show();
				if (App.SCAN_TYPE == 5) {
					BDOcr(mCurrentPhotoPath);
				} else {
					BDZNShiTu(mCurrentPhotoPath);
				}
			} else
				failedDialog1.show();
		}
	}

	// 返回广告实例
	private UnifiedInterstitialAD getIAD() {
		// equals(null) is false for any string, so this branch always runs. Any existing ad is
		// closed and destroyed, and each call returns a new ad with this activity as listener.
		if (!"YOUR_INTERSTITIAL_POS_ID".equals(null)) {
			if (this.iad != null) {
				this.iad.close();
				this.iad.destroy();
				this.iad = null;
			}
			if (this.iad == null) {
				Map<String, String> tags = new HashMap<String, String>();
				tags.put("tag_i1", "value_i1"); // 示例数据，请填入自己的信息，此行可删除该行
				tags.put("tag_i2", "value_i2"); // 示例数据，请填入自己的信息，此行可删除该行
				this.iad = new UnifiedInterstitialAD(this,
						"YOUR_GDT_APP_ID",
						"YOUR_INTERSTITIAL_POS_ID", this, tags);
			}
			return this.iad;
		}
		return this.iad;
	}

	private void showAD() {
		// Shows the ad only when getIAD has created one; nothing here waits for onADReceive.
		if (iad != null) {
			iad.show();
		}
	}

	/**
	 * 使用百度识别接口，《 通用文字识别  》
	 * 
	 * @param filePath
	 */
	private void BDOcr(String filePath) {
		// Sends the file to the text OCR service. Its listener posts to mHandler so view updates
		// run on the handler's thread.
		RecognizeService.recGeneralBasic(ResultScanActivity.this, filePath,
				new RecognizeService.ServiceListener() {
					@Override
					public void onResult(String result) {
						bdResult = result;
						// 在这里处理显示结果数据

						if (bdResult == null || bdResult.equals("")) {
							mHandler.sendMessage(mHandler
									.obtainMessage(INITLANGUAGE_PROCESS_FAILD));
						} else {
							mHandler.sendMessage(mHandler
									.obtainMessage(BD_DECODEING_PROCESS_FINISH));// 百度
							showAD();
						}
					}
				});
	}

	/**
	 * 调用接口，AI智能识图，像动物，植物等等
	 * 
	 * @param imgUrl
	 */
	private void BDZNShiTu(final String imgUrl) {
		// The network call blocks, so it runs on its own thread and hands the raw JSON back
		// through mHandler.
		new Thread() {
			@Override
			public void run() {
				super.run();
				String token = App.getTXToken(ResultScanActivity.this);
				String resultJson = HttpMyRequst.getBDShiBie(token,
						App.SCAN_TYPE, imgUrl);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("result", resultJson);
				msg.setData(bundle);
				// Code 1 selects the image-recognition branch of MainHandler, which reads the
				// "result" string from the bundle.
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/*
	 * 读取图片的旋转角度
	 */
	public int readPicDegree(String path) {
		// Returns 0 when the file has no readable EXIF data or an orientation other than the three
		// rotations. Mirrored orientations therefore get no rotation.
		int degree = 0;
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (exif != null) {
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			default:
				break;
			}
		}
		return degree;
	}

	/**
	 * Returns a new bitmap rotated by degree with filtering on; for 90 or 270 the width and height
	 * swap. The input bitmap is not recycled.
	 */
	public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
		// 旋转图片 动作
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// 创建新的图片
		Bitmap bm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		return bm;
	}

	/**
	 * 在后台线程中读取待识别图片的像素（可选灰度化）
	 */
	public void startDecodeingThread() {
		// Shows the spinner and status text, then does the pixel work on a background thread so
		// the UI thread stays free.
		mypDialog.show();
		tv_nodata.setText("正在识别");
		Thread decodeingThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// When the app's grayscale setting is on, mBmppp is replaced by its gray copy
				// before the pixels are read.
				if (App.getHuiduImg(ResultScanActivity.this)) {
					mBmppp = ImageUtils.bitmap2Gray(mBmppp);
				}

				int picw = mBmppp.getWidth();
				int pich = mBmppp.getHeight();

				int[] pix = new int[picw * pich];

				mBmppp.getPixels(pix, 0, picw, 0, 0, picw, pich);
			}
		});
		decodeingThread.setName("decodeingThread");
		decodeingThread.start();
	}

	public void drawTextlineRectAndSaveNewBitmap() {
		int picw = mBmppp.getWidth();
		int pich = mBmppp.getHeight();
		// Fixed at 1.0, so the rectangle coordinates are drawn exactly as given, at the bitmap's
		// current scale.
		double dRatio = 1.0;
		int pix[] = new int[picw * pich];
		mBmppp.getPixels(pix, 0, picw, 0, 0, picw, pich);
		// The lines are drawn on a mutable copy, so mBmppp stays untouched.
		Bitmap dstBitmap = Bitmap.createBitmap(picw, pich, Bitmap.Config.ARGB_8888);

		dstBitmap.setPixels(pix, 0, picw, 0, 0, picw, pich);
		Canvas canvas = new Canvas(dstBitmap);
		Paint p = new Paint();
		p.setColor(Color.GREEN);
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.STROKE);

		// Each group of four ints is one green outline. If the array length is not a multiple of
		// 4, the last group reads past the end.
		if (mwholdTextLineRect != null) {
			for (int i = 0; i < mwholdTextLineRect.length; i += 4) {
				int left = (int) (mwholdTextLineRect[i] / dRatio);
				int top = (int) (mwholdTextLineRect[i + 1] / dRatio);
				int right = (int) (mwholdTextLineRect[i + 2] / dRatio);
				int bottom = (int) (mwholdTextLineRect[i + 3] / dRatio);
				canvas.drawRect(left, top, right, bottom, p);
			}
		}
		// Output folder under external storage. It is created on demand; if mkdirs fails, saving
		// is skipped.
		tempImagePathDir = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/data/" + "myWZSMW/";
		File mWorkingPath = new File(tempImagePathDir);
		Boolean mCreatFolderFlg = true;
		if (!mWorkingPath.exists()) {
			// 如果不存在
			if (!mWorkingPath.mkdirs()) {
				mCreatFolderFlg = false;
			}
		}
		if (mCreatFolderFlg) {
			long dateTaken = System.currentTimeMillis();
			String datetime = DateFormat.format("yyyyMMddkkmmss",
					dateTaken).toString();
			FileOutputStream out;
			try {
				// The file name is the timestamp alone, with no extension, though the content is
				// JPEG at quality 90.
				out = new FileOutputStream(tempImagePathDir + datetime);
				dstBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.flush();
				out.close();
				// The saved copy replaces mCurrentPhotoPath only when the write succeeded, so
				// later history rows point at the outlined image.
				mCurrentPhotoPath = tempImagePathDir + datetime;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	@OnClick({ R.id.ll_nodata, R.id.iv_iamge, R.id.tv_add, R.id.tv_fanyi,
			R.id.tv_copy, R.id.tv_share })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_nodata:
		case R.id.iv_iamge:
		// All three views open the camera with a new timestamped .jpg path in the download folder,
		// so each capture gets its own file.
		case R.id.tv_add:
			String picPath = App.getDownloadDir() + File.separator
					+ System.currentTimeMillis() + ".jpg";
			Intent cIntent = new Intent(this, CameraActivity.class);
			cIntent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH, picPath);
			cIntent.putExtra(CameraActivity.KEY_CONTENT_TYPE,
					CameraActivity.CONTENT_TYPE_GENERAL);
			startActivityForResult(cIntent, REQUEST_TAKE_PICTURE);
			break;
		case R.id.tv_fanyi:
			// Opens the web view only when there is text; the text is URL-encoded into a
			// translation page address.
			if (!StringUtil.isEmpty(et_result.getText().toString())) {
				Intent intent = new Intent(this, WebViewActivity.class);
				String urlcode = URLEncoder.encode(et_result.getText()
						.toString());
				intent.putExtra("title", "翻译");
				intent.putExtra("url", "https://fanyi.baidu.com/#zh/en/"
						+ urlcode);

				startActivity(intent);
			}
			break;
		case R.id.tv_copy:
			// Copies whatever et_result holds. For list results this is the raw recognition JSON
			// that MainHandler put there.
			if (StringUtil.isEmpty(et_result.getText().toString())) {
				App.ToastShow(this, "未获取到扫描结果");
			} else {
				HelpUtils.Copy(this, et_result.getText().toString());
				App.ToastShow(this, "已复制到剪切板");
			}
			break;
		case R.id.tv_share:
			HelpUtils.ShareToFriend(
					this,
					tv_title.getText().toString() == null ? getString(R.string.app_name)
							: tv_title.getText().toString(), et_result
							.getText().toString());
			break;
		}

	}

	/**
	 * 保存历史记录，到数据库
	 * 
	 * @param name
	 * @param words
	 * @param time
	 */
	private void saveHistoryWord(String name, String words, String time) {
		// Each call builds a new ScanHistoryData from the current globals: image paths,
		// App.SCAN_TYPE and the given time.
		ScanHistoryData data = new ScanHistoryData();
		data.setCropperImage(mCurrentPhotoPath);
		data.setOriginalImage(getOriginalImage());
		data.setName(name);
		data.setWord(words);
		data.setTime(time);
		data.setType(App.SCAN_TYPE);
		data.setCollection(0);
		// The remark keeps only the first parsed entry, with its confidence as a percent. Cars add
		// the year and dishes add calories. Type 5 and any unknown type get no remark.
		switch (App.SCAN_TYPE) {
		case 0:
		case 1:
		case 3:
		case 6:
			list = JsonUtil.GetByJson(words, App.SCAN_TYPE);
			// 只保存历史记录中，识别最准确的结果信息
			if (list.size() > 0) {
				ResutlBean item = list.get(0);
				// The score string is taken as a 0-1 fraction and truncated. Example: "0.879"
				// becomes (int) 87.9 = 87, so the remark shows 87%.
				data.setRemark(item.getName() + "    置信度:"
						+ (int) (Float.parseFloat(item.getScore()) * 100) + "%");
			}
			break;
		case 2://汽车
			list = JsonUtil.GetByJson(words, App.SCAN_TYPE);
			// 只保存历史记录中，识别最准确的结果信息
			if (list.size() > 0) {
				ResutlBean item = list.get(0);
				data.setRemark(item.getName() + "    年份:" + item.getYear()
						+ "  置信度:"
						+ (int) (Float.parseFloat(item.getScore()) * 100) + "%");
			}
			break;
		case 4:
			list = JsonUtil.GetByJson(words, App.SCAN_TYPE);
			// 只保存历史记录中，识别最准确的结果信息
			if (list.size() > 0) {
				ResutlBean item = list.get(0);
				data.setRemark(item.getName() + "    " + item.getCalorie()
						+ "(卡)" + "  置信度:"
						+ (int) (Float.parseFloat(item.getScore()) * 100) + "%");
			}
			break;
		}

		// A database failure is only logged, so the screen still shows the result even if no
		// history row was written.
		try {
			App.getDataBase(this).saveOrUpdate(data);
			LogUtils.i("保存成功");
		} catch (DbException e) {
			LogUtils.i("保存失败");
			e.printStackTrace();
		}
	}

	/**
	 * 解析Json 数据
	 * 
	 * @param json
	 * @return
	 */
	private ArrayList<RectWord> AnalyticalJson(String json) {
		// Returns null for null input or if any item misses "rect", a rect field or "word". One
		// bad item discards the whole list.
		if (json == null)
			return null;
		try {
			ArrayList<RectWord> list = new ArrayList<RectWord>();
			JSONObject object = new JSONObject(json);
			// Expects an object with a "retData" array. Each element holds a "word" string and a
			// "rect" with integer left, top, width and height.
			JSONArray array = object.getJSONArray("retData");
			for (int i = 0; i < array.length(); i++) {
				JSONObject oItem = array.getJSONObject(i);
				JSONObject rect = oItem.getJSONObject("rect");
				RectWord data = new RectWord();
				data.setLeft(rect.getInt("left"));
				data.setHeight(rect.getInt("height"));
				data.setTop(rect.getInt("top"));
				data.setWidth(rect.getInt("width"));
				data.setWord(oItem.getString("word"));
				list.add(data);
			}

			return list;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public boolean collectionHistory() {
		boolean is = false;
		// Refuses when no photo path is set. mTime is the same time string saveHistoryWord wrote
		// into the record.
		if (mCurrentPhotoPath == null) {
			App.ToastShow(this, "请先选择照片");
		} else {
			// The last argument is the flag passed to HelpUtils: 1 here, and 0 in
			// cancelCollection.
			if (HelpUtils.collectionWords(this, mTime, 1)) {
				App.ToastShow(this, "收藏成功");
				is = true;
			} else {
				App.ToastShow(this, "收藏失败");
			}
		}
		return is;
	}

	@Override
	public boolean cancelCollection() {
		boolean is = false;
		if (mCurrentPhotoPath == null) {
			App.ToastShow(this, "请先选择照片");
		} else {
			if (HelpUtils.collectionWords(this, mTime, 0)) {
				App.ToastShow(this, "已取消收藏");
				is = true;
			} else {
				App.ToastShow(this, "取消收藏失败");
			}
		}
		return is;
	}

	@Override
	public boolean editHistory() {
		boolean is = true;
		// A fresh scan needs a photo before editing is allowed; a record from history can always
		// be edited.
		if (!isHistory && mCurrentPhotoPath == null) {
			App.ToastShow(this, "请先选择照片");
			is = false;
		} else {
			et_result.setEnabled(true);
		}
		return is;
	}

	@Override
	public boolean saveHistory() {
		boolean is = false;
		// As in editHistory, a record opened from history needs no photo path.
		if (!isHistory && mCurrentPhotoPath == null) {
			App.ToastShow(this, "请先选择照片");
		} else {
			// Sends the trimmed title and text together with mTime, the same time value the record
			// was saved with.
			if (HelpUtils.updateWords(this, tv_title.getText().toString()
					.trim(), et_result.getText().toString().trim(), mTime, "")) {
				// On success the box is locked again. On failure it stays editable so the user can
				// retry without losing the text.
				et_result.setEnabled(false);
				App.ToastShow(this, "保存成功");
				is = true;
			} else {
				et_result.setEnabled(true);
				App.ToastShow(this, "保存失败");
			}
		}
		return is;
	}

	private void InsertPaiHangB(final String name, final String score,
			final String calorie, final String year, final int type,
			final String remark) {
		// Fire-and-forget: runs on a new thread and ignores the reply. name must be non-null
		// because trim() is called on it.
		new Thread() {
			@Override
			public void run() {
				super.run();
				// Null fields concatenate as the text "null", and replace blanks them. It acts on
				// the whole URL, so "null" inside any value is removed too. Every value is
				// URL-encoded.
				String url = ("http://stats.example/AIScanInsertData" + "?name="
						+ URLEncoder.encode(name.trim())
						+ "&score=" + URLEncoder.encode(score + "") + "&calorie="
						+ URLEncoder.encode(calorie + "") + "&year="
						+ URLEncoder.encode(year + "") + "&type=" + type + "&remark="
						+ URLEncoder.encode(remark + ""))
						.replace("null", "");
				// Runs on this worker thread, never on the UI thread.
				Network.executeHttpGet(url);
			}
		}.start();
	}

	// 发送广播通知刷新列表
	public void sendBoradCasts() {
		// Sent from onDestroy only after a successful scan, so receivers of this action can reload
		// their lists.
		Intent intent = new Intent();
		intent.setAction("com.cylanor.refreshdata");
		sendBroadcast(intent); // 发出的广播
	}

	/**
	 * Every UI change from a recognition result goes through here. Each branch first takes down
	 * the spinner, then sets the views and isScanSuccess.
	 */
	private class MainHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DECODEING_PROCESS_FINISH:
				if ((mypDialog != null) && (mypDialog.isShowing())) {
					mypDialog.dismiss();
				}

				// Joins the word array into one string, then HelpUtils.GetTextLineByArray splits
				// it using the text-line array for display.
				if ((mwholeWord != null) && (mwholeWord.length > 0)) {
					ll_result.setVisibility(View.VISIBLE);
					ll_nodata.setVisibility(View.GONE);
					ll_img.setVisibility(View.GONE);

					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < mwholeWord.length; i++) {
						sb.append(mwholeWord[i]);
					}

					isCollection = false;
					String textLine = HelpUtils.GetTextLineByArray(
							sb.toString(), mwholeTextLine);
					et_result.setText(textLine);
					// A new minute-precision time is taken for each result and shared by the saved
					// row and later edit, save and collect calls.
					mTime = sdf.format(new Date());
					saveHistoryWord(tv_title.getText().toString(), textLine,
							mTime);

					isScanSuccess = true;
				} else {
					ll_nodata.setVisibility(View.VISIBLE);
					tv_nodata.setText("图片识别失败，点击重试");
					ll_result.setVisibility(View.GONE);
					ll_img.setVisibility(View.GONE);
					isScanSuccess = false;
				}

				break;
			case DECODEING_PROCESS_FAILD:
				if ((mypDialog != null) && (mypDialog.isShowing())) {
					mypDialog.dismiss();
				}
				failedDialog2.show();
				isScanSuccess = false;
				break;
			// An empty OCR reply lands here.
			case INITLANGUAGE_PROCESS_FAILD:
				if ((mypDialog != null) && (mypDialog.isShowing())) {
					mypDialog.dismiss();
				}
				failedDialog3.show();
				isScanSuccess = false;
				break;
			case BD_DECODEING_PROCESS_FINISH:// 百度识图
				if ((mypDialog != null) && (mypDialog.isShowing())) {
					mypDialog.dismiss();
				}
				ll_result.setVisibility(View.VISIBLE);
				ll_img.setVisibility(View.GONE);
				ll_nodata.setVisibility(View.GONE);
				// The raw OCR JSON is replaced by the text BDOrc extracts from it, and that text
				// is what gets shown and saved.
				bdResult = BDOrc.getStringByBDjson(bdResult);
				et_result.setText(bdResult);
				mTime = sdf.format(new Date());
				saveHistoryWord(tv_title.getText().toString(), bdResult, mTime);
				isScanSuccess = true;
				break;
			// Recognition JSON from BDZNShiTu. It is parsed with the current App.SCAN_TYPE, so the
			// type must not change while a request is running.
			case 1:// 腾讯AI智能识图
				if (mypDialog != null) {
					mypDialog.cancel();
				}
				ll_nodata.setVisibility(View.GONE);
				String result = msg.getData().getString("result");
				ArrayList<ResutlBean> list = JsonUtil.GetByJson(result,
						App.SCAN_TYPE);
				if (list != null && list.size() > 0) {
					showAD();
					// The raw JSON goes into the hidden text box while the parsed list is shown,
					// so copy, share and save work on the JSON.
					et_result.setText(result);
					mTime = sdf.format(new Date());
					ll_img.setVisibility(View.VISIBLE);
					ll_result.setVisibility(View.GONE);
					mResultAdtapter = new MyResultBeanAdapter(list,
							ResultScanActivity.this);
					lv_listview.setAdapter(mResultAdtapter);
					lv_listview.setOnItemClickListener(mResultAdtapter);
					saveHistoryWord(tv_title.getText().toString(), result,
							mTime);
					isScanSuccess = true;
					// For any type except 0, every parsed entry is reported through
					// InsertPaiHangB, one worker thread per entry.
					if (App.SCAN_TYPE != 0) {
						for (int i = 0; i < list.size(); i++) {
							ResutlBean bean = list.get(i);
							InsertPaiHangB(bean.getName(), bean.getScore(),
									bean.getCalorie(), bean.getYear(),
									App.SCAN_TYPE, "");
						}
					}
				} else {
					// An empty or unparseable reply shows an error in the text area instead of the
					// list.
					isScanSuccess = false;
					ll_img.setVisibility(View.GONE);
					ll_result.setVisibility(View.VISIBLE);
					et_result.setText("识别图片类型错误，请重试");
				}
				break;
			}
		}
	}

	/**
	 * Adapter and click handler for the parsed entries in their given order. The list is used as
	 * is and is not copied.
	 */
	private class MyResultBeanAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener {
		ArrayList<ResutlBean> list;
		Context ctx;
		ImageLoader imageLoader;

		public MyResultBeanAdapter(ArrayList<ResutlBean> list, Context ctx) {
			this.list = list;
			this.ctx = ctx;
			this.imageLoader = ImageLoader.getInstance();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder v;
			// Standard holder reuse: views are looked up once per inflated row and stored in the
			// tag.
			if (convertView == null) {
				v = new ViewHolder();
				convertView = LayoutInflater.from(ctx).inflate(
						R.layout.listitem_result, null);
				v.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				v.tv_year = (TextView) convertView.findViewById(R.id.tv_year);
				v.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
				v.tv_baike = (TextView) convertView.findViewById(R.id.tv_baike);
				v.tv_description = (TextView) convertView
						.findViewById(R.id.tv_description);
				v.iv_result = (ImageView) convertView
						.findViewById(R.id.iv_result);
				convertView.setTag(v);
			} else {
				v = (ViewHolder) convertView.getTag();
			}
			// Rows 0, 1 and 2 get distinct colors, and every later row gets gray. The color is set
			// on every bind because rows are recycled.
			if (position == 0) {
				v.tv_score.setTextColor(Color.RED);
				v.tv_year.setTextColor(Color.RED);
				v.tv_name.setTextColor(Color.RED);
			} else if (position == 1) {
				v.tv_score.setTextColor(Color.rgb(230, 104, 2));
				v.tv_year.setTextColor(Color.rgb(230, 104, 2));
				v.tv_name.setTextColor(Color.rgb(230, 104, 2));
			} else if (position == 2) {
				v.tv_score.setTextColor(Color.rgb(13, 2, 230));
				v.tv_year.setTextColor(Color.rgb(13, 2, 230));
				v.tv_name.setTextColor(Color.rgb(13, 2, 230));
			} else {
				v.tv_score.setTextColor(Color.rgb(59, 60, 60));
				v.tv_year.setTextColor(Color.rgb(59, 60, 60));
				v.tv_name.setTextColor(Color.rgb(59, 60, 60));
			}

			ResutlBean item = list.get(position);

			// 在这判断,如果是汽车type属性显示年份，如果是菜品则type属性显示卡路里
			if (App.SCAN_TYPE == 2) {
				v.tv_year.setText(item.getYear());
			} else if (App.SCAN_TYPE == 4) {
				v.tv_year.setText(item.getCalorie() + "(卡路里)");
			} else {
				v.tv_year.setText("");
			}
			// Scores are shown as truncated percents. A non-numeric score is shown as its raw text
			// instead of breaking the row.
			try {
				float score = Float.parseFloat(item.getScore());
				v.tv_score.setText("置信度:" + (int) (score * 100) + "%");
			} catch (NumberFormatException e) {
				e.printStackTrace();
				v.tv_score.setText("置信度:" + item.getScore());
			}
			v.tv_name.setText(item.getName());
			// Thumbnail and description are hidden when missing, so a recycled row keeps no stale
			// image or text.
			if (item.getImage_url() != null && !item.getImage_url().equals("")) {
				v.iv_result.setVisibility(View.VISIBLE);
				imageLoader.displayImage(item.getImage_url(), v.iv_result);
			} else {
				v.iv_result.setVisibility(View.GONE);
			}
			// The label follows the same rule as onItemClick: an encyclopedia link when the entry
			// has one, otherwise a search.
			if (item.getBaike_url() != null && !item.getBaike_url().equals("")) {
				v.tv_baike.setText("百科搜索");
			} else {
				v.tv_baike.setText("百度一下");
			}
			if (item.getDescription() != null
					&& !item.getDescription().equals("")) {
				v.tv_description.setVisibility(View.VISIBLE);
				v.tv_description.setText(item.getDescription());
			} else {
				v.tv_description.setVisibility(View.GONE);
			}

			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(ResultScanActivity.this,
					WebViewActivity.class);
			String name = URLEncoder.encode(list.get(position).getName()
					.trim());
			// Uses the entry's own link when present; otherwise a search URL built from the
			// trimmed, URL-encoded name.
			String bk = list.get(position).getBaike_url();
			if (bk != null && !bk.equals("")) {
				intent.putExtra("url", bk);
			} else {
				intent.putExtra("url", "https://m.baidu.com/s?wd=" + name);
			}
			intent.putExtra("title", list.get(position).getName());
			startActivity(intent);
		}

		class ViewHolder {
			public TextView tv_name;
			public TextView tv_year;
			public TextView tv_score;
			public TextView tv_description;
			public TextView tv_baike;
			public ImageView iv_result;
		}
	}

	/**
	 * Field initializers run before onCreate no matter where they are placed, so the handler
	 * exists before any request starts. It is bound to the thread that creates the activity.
	 */
	public Handler mHandler = new MainHandler();
	MyResultBeanAdapter mResultAdtapter;
	/**
	 * Set to true only by code outside this class. While true, startScan and handleTakePicture
	 * return the photo path as the activity result.
	 */
	boolean isCarmera = false;

	/**
	 * The ad listener callbacks are empty; showAD does not wait for them and only checks that the
	 * ad object exists.
	 */
	@Override
	public void onADReceive() {

	}

	@Override
	public void onNoAD(AdError arg0) {

	}

	@Override
	public void onADOpened() {

	}

	@Override
	public void onADExposure() {

	}

	@Override
	public void onADClicked() {

	}

	@Override
	public void onADLeftApplication() {

	}

	@Override
	public void onADClosed() {

	}

}
