/*
 * Builds a "more" screen whose rows all share one click handler: sharing the app as text, opening
 * its store page, clearing the image cache under the app's SD-card path, checking for a newer
 * release, and opening browse, feedback and about screens. The update check runs on a worker
 * thread. It fetches a version bundle, stores the download URL, version and change notes in
 * fields, compares the dotted version with the installed one, and posts message 4 or 7 to
 * mHandler. On the main thread the handler then either shows the update dialog built from those
 * fields or shows a toast that the app is current. onDestroy clears pending handler messages so
 * nothing is shown after the fragment is gone.
 */
package com.cylanor.txsb.frg;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cylanor.txsb.R;
import com.cylanor.txsb.base.App;
import com.cylanor.txsb.ui.AboutActivity;
import com.cylanor.txsb.ui.AdviceActivity;
import com.cylanor.txsb.ui.WebViewActivity;
import com.cylanor.txsb.util.CustomAlertDialog;
import com.cylanor.txsb.util.DownloadService;
import com.cylanor.txsb.util.Network;

import java.io.File;

public class FrgMyMore extends Fragment implements View.OnClickListener {
	View rootView;
	String path = null;
	double count = 0;
	boolean ifTrue = false;
	public static final String ARG_PLANET_NUMBER = "planet_number";
	public static final String IS_HISTROY = "ishistory";
	LinearLayout ll_pj;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The path is read again on every view request, so deleteCache works on the cache location
		// that is current when the view was last created.
		path = App.getSdCardPath(getActivity());
		// The inflated view is kept across onCreateView calls, so listeners and the ad-row
		// visibility are set up only once per fragment instance.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frg_mymore, container, false);
			ll_pj = (LinearLayout) rootView.findViewById(R.id.ll_pj);
			// The rating row follows App.isShowAd only as it stood at first inflation, because
			// this block does not run again for a cached view.
			if (App.isShowAd) {
				ll_pj.setVisibility(View.VISIBLE);
			} else {
				ll_pj.setVisibility(View.GONE);
			}

			rootView.findViewById(R.id.rl_share).setOnClickListener(this);
			rootView.findViewById(R.id.rl_pingjia).setOnClickListener(this);
			rootView.findViewById(R.id.rl_qchc).setOnClickListener(this);
			rootView.findViewById(R.id.rl_checknew).setOnClickListener(this);
			rootView.findViewById(R.id.rl_about).setOnClickListener(this);
			rootView.findViewById(R.id.rl_bk).setOnClickListener(this);
			rootView.findViewById(R.id.rl_yjfk).setOnClickListener(this);
		}
		// A reused rootView may still hang off the container from an earlier view lifecycle, and
		// an Android view can have only one parent, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops pending update-check messages so the handler does not build dialogs or toasts for
		// a destroyed fragment.
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Deletes a file or a whole directory tree depth-first, since a directory must be empty before
	 * it can go. Return values of delete are ignored, so a failed removal is silent. Example: for
	 * cache/a.jpg and cache/sub/b.jpg it deletes a.jpg, then b.jpg, then sub, then cache.
	 */
	public void deleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File[] files = file.listFiles();

				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
			file.delete();
		}
	}

	/**
	 * Asks for confirmation before wiping everything under path; cancelling does nothing, and if
	 * path does not exist no toast appears at all.
	 */
	private void deleteCache() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		alertDialog
				.setTitle("温馨提示")
				.setMessage("清除图片缓存之后，图片将无法恢复，是否清除？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						File file = new File(path);
						if (file.exists()) {
							try {
								deleteFile(file);
								Toast.makeText(getActivity(), "缓存清理完成",
										Toast.LENGTH_SHORT).show();
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(getActivity(), "缓存清理失败",
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				}).setNegativeButton("取消", null).create().show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_share:
			shareMsg(getActivity(), getString(R.string.app_name), "分享",
					getString(R.string.app_share), null);
			break;
		case R.id.rl_pingjia:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id="
							+ getActivity().getApplicationInfo().packageName)));
			break;
		case R.id.rl_qchc:
			deleteCache();
			break;
		case R.id.rl_checknew:
			// Every click starts a separate worker thread for the check.
			new GetSoftVersion().start();
			break;
		case R.id.rl_bk:
			Intent intent = new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("url", "https://baike.baidu.com/");
			intent.putExtra("title", "百科搜索");
			startActivity(intent);
			break;
		case R.id.rl_yjfk:
			startActivity(new Intent(getActivity(), AdviceActivity.class));
			break;
		case R.id.rl_about:
			startActivity(new Intent(getActivity(), AboutActivity.class));
			break;
		}
	}

	/**
	 * 
	 * @Description: 分享信息
	 * @param ctx
	 *            上下文
	 * @param activityTitle
	 *            系统分享界面标题
	 * @param msgTitle
	 *            邮件主题
	 * @param msgText
	 *            要发送的信息
	 * @param imgPath
	 *            图片路径 传入空给表示只能发送信息
	 */
	public void shareMsg(Context ctx, String activityTitle, String msgTitle,
			String msgText, String imgPath) {
		// Sends plain text when imgPath is null or empty, otherwise attaches the file as an image
		// stream if it exists. The same text goes into sms_body and EXTRA_TEXT so SMS and other
		// share targets both receive it, and NEW_TASK lets ctx be a non-activity context.
		Intent intent = new Intent(Intent.ACTION_SEND);
		if (imgPath == null || imgPath.equals("")) {
			intent.setType("text/plain"); // 纯文本
		} else {
			File f = new File(imgPath);
			if (f != null && f.exists() && f.isFile()) {
				intent.setType("image/*");
				Uri u = Uri.fromFile(f);
				intent.putExtra(Intent.EXTRA_STREAM, u);
			}
		}
		intent.putExtra("sms_body", msgText);
		intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
		intent.putExtra(Intent.EXTRA_TEXT, msgText);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(Intent.createChooser(intent, activityTitle));
	}

	/**
	 * These fields are written by the GetSoftVersion thread and read later on the main thread by
	 * mHandler and updateVersion; message 4 is sent only after they have been filled.
	 */
	private String URL;
	private String[] versionInfo;
	private String version = "";

	private class GetSoftVersion extends Thread {

		@Override
		public void run() {
			Looper.prepare();// 让消息处于就绪状态
			Bundle bundle = Network.getSoftVersion("http://updates.example/version.txt");
			if (bundle != null) {
				// 服务器是否响应；界面已离开（getActivity() 为 null）时也不再继续
				if (bundle.getString("Result").equals("0") || getActivity() == null) {
					return;
				}

				// Entries used here: 0 is the latest version, 1 the download URL, 2 the change
				// notes separated by ';'. Entries 3 to 5 go to App settings only when at least six
				// are present.
				versionInfo = bundle.getStringArray("versionInfo");
				URL = versionInfo[1];
				version = versionInfo[0];
				txtcontent = versionInfo[2];
				if (versionInfo.length >= 6) {
					App.setSupportVersion(getActivity(), versionInfo[3]);
					App.setOpenparm(getActivity(), versionInfo[4]);
					App.setBDRemind(getActivity(), versionInfo[5]);
				}
				PackageManager packageManager = getActivity()
						.getPackageManager();
				PackageInfo packInfo = null;
				try {
					packInfo = packageManager.getPackageInfo(getActivity()
							.getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				current_version = packInfo.versionName;
				// Compares major, minor and patch numerically in that order. Example: installed
				// "1.2.3" against server "1.3.0" has equal majors, then 2 < 3, so message 4 offers
				// the update. Equal versions reach the last else and send 7. An installed part
				// that fails to parse counts as 0.
				String[] array_current_version = current_version.split("\\.");
				String[] array_version = version.split("\\.");
				int version = 0;
				int version1 = 0;
				int version2 = 0;
				try {
					version = Integer.valueOf(array_current_version[0]);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				try {
					version1 = Integer.valueOf(array_current_version[1]);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				try {
					version2 = Integer.valueOf(array_current_version[2]);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				if (version < Integer.valueOf(array_version[0])) {
					mHandler.sendEmptyMessage(4);
					return;
				} else if (version > Integer.valueOf(array_version[0])) {
					mHandler.sendEmptyMessage(7);
					return;
				} else {
					if (version1 < Integer.valueOf(array_version[1])) {
						mHandler.sendEmptyMessage(4);
						return;
					} else if (version1 > Integer.valueOf(array_version[1])) {
						mHandler.sendEmptyMessage(7);
						return;
					} else {
						if (version2 < Integer.valueOf(array_version[2])) {
							mHandler.sendEmptyMessage(4);
							return;
						} else {
							mHandler.sendEmptyMessage(7);
							return;
						}
					}
				}
			}
			Looper.loop();// 消息循环
		}
	}

	private String current_version = "";
	private String txtcontent;

	/**
	 * Created on the fragment's thread, so handleMessage runs there and may touch dialogs and
	 * toasts for results posted by the worker thread. Case 4 opens the update dialog; case 7
	 * closes any progress dialog and reports that no update is needed.
	 */
	private Handler mHandler = new Handler() {
		ProgressDialog mProgressDialog;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mProgressDialog = ProgressDialog.show(getActivity(), null,
						"正在更新视频源...", true, true);

				mProgressDialog.show();

				break;

			case 2:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				break;
			case 4:// 引导升级
				updateVersion(current_version, version);
				break;
			case 7:// 无需升级
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				Toast.makeText(getActivity(), "您的版本已经是最新版本",
						Toast.LENGTH_SHORT).show();
				break;
			case 11:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				String txm = msg.getData().getString("txm");
				if (txm != null && !txm.equals("")) {
					Toast.makeText(getActivity(), "已经更新到最新电视直播源",
							Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Builds the update prompt from the fields set by the last check; touching outside does not
	 * close it, and the right button starts DownloadService with URL and version.
	 */
	private void updateVersion(String oldVersion, String newVersion) {
		CustomAlertDialog update = new CustomAlertDialog(getActivity()) {
			@Override
			public void onRightBtnClick() {
				super.onRightBtnClick();
				Intent intent = new Intent(getActivity(), DownloadService.class);
				intent.putExtra("downloadUrl", URL);
				intent.putExtra("version", version);
				getActivity().startService(intent);
			}
		};
		update.setCanceledOnTouchOutside(false);
		// Example: notes "fix crash;new theme" become "fix crash;\r\nnew theme", one change per
		// line.
		String content = txtcontent.replace(";", ";\r\n");
		String msg = "当前版本:" + oldVersion + ", 有新版本:" + newVersion
				+ ", 是否更新？\r\n \r\n更新内容:\r\n" + content;
		update.setMsg(msg);
		update.show();
	}

	String fileName;
	Intent intent;
}
