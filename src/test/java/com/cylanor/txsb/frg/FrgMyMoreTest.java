/*
 * Tests the third tab of MainTabActivity under Robolectric by clicking each row and checking the
 * intent, dialog, toast or file that follows. Before each test, setUp starts and resets the test
 * server, runs the activity through its whole lifecycle, clicks tab_rb_c and drains the main
 * looper, so the tab's views exist before any click. The tap helper clicks a view and removes the
 * next started-activity intent from the queue, so successive taps read successive launches in
 * order. The update-check tests depend on background work and use waitFor to pump the main looper
 * until a dialog, toast or launch appears. One of them points the http.proxyPort property at a
 * local socket so the test decides when the reply arrives.
 */
package com.cylanor.txsb.frg;

import static com.cylanor.txsb.ui.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.cylanor.txsb.R;
import com.cylanor.txsb.base.App;
import com.cylanor.txsb.ui.AboutActivity;
import com.cylanor.txsb.ui.AdviceActivity;
import com.cylanor.txsb.ui.MainTabActivity;
import com.cylanor.txsb.ui.TestSupport;
import com.cylanor.txsb.util.CustomAlertDialog;
import com.cylanor.txsb.util.DownloadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class FrgMyMoreTest {

    /**
     * The controller is kept so that a test can drive the activity through pause, stop and destroy
     * later.
     */
    private ActivityController<MainTabActivity> controller;
    private MainTabActivity main;

    @Before
    public void setUp() {
        TestSupport.startServer();
        controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        main = controller.get();
        // Switching tabs commits a fragment change through the main looper, so idle() is needed
        // before the tab's rows can be found.
        main.findViewById(R.id.tab_rb_c).performClick();
        shadowOf(main.getMainLooper()).idle();
    }

    /**
     * Returns null when the click started no activity. Each call consumes the intent it returns.
     */
    private Intent tap(int id) {
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void shareRateAndEncyclopediaOpenTheirPages() {
        // The share row wraps its send intent in a chooser, so the text being checked sits inside
        // EXTRA_INTENT, not on the chooser itself.
        Intent share = tap(R.id.rl_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(main.getString(R.string.app_share), ((Intent) share
                .getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // performClick fires even on a hidden view, so the row's visibility is asserted
        // separately.
        assertTrue(main.findViewById(R.id.ll_pj).isShown());
        assertEquals("market://details?id=com.cylanor.txsb", tap(R.id.rl_pingjia).getDataString());
        assertEquals("https://baike.baidu.com/", tap(R.id.rl_bk).getStringExtra("url"));
    }

    @Test
    public void clearCacheEmptiesThePictureFolder() throws Exception {
        // createNewFile must return true, so a file left over from an earlier run fails the test
        // instead of letting the deletion check pass on a stale file.
        File picture = new File(App.getSdCardPath(main), "old.jpg");
        assertTrue(picture.createNewFile());
        main.findViewById(R.id.rl_qchc).performClick();
        // The clear action runs only after the positive button of its confirmation dialog. The
        // following idle lets the deletion and its toast run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertFalse(picture.exists());
        assertEquals("缓存清理完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newerVersionIsOfferedAndDownloaded() throws Exception {
        main.findViewById(R.id.rl_checknew).performClick();
        // The version check runs off the main thread. The instanceof test waits for the update
        // dialog in particular, not just any dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomAlertDialog);
        CustomAlertDialog dialog = (CustomAlertDialog) ShadowDialog.getLatestDialog();
        String msg = ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString();
        // The app reports 1.0.0 and the test server offers 1.1.0. Only the start and end of the
        // message are fixed, so the lines between them are free to change.
        assertTrue(msg, msg.startsWith("当前版本:1.0.0, 有新版本:1.1.0"));
        assertTrue(msg, msg.endsWith("识别更准确;\r\n修复已知问题"));

        // The right button accepts the update. The dialog must close and a download service intent
        // must be queued on the application.
        dialog.findViewById(R.id.btn_alert_right).performClick();
        assertFalse(dialog.isShowing());
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Robolectric does not run started services, so the test builds DownloadService from the
        // captured intent and calls onStartCommand with flags 0 and startId 1 itself.
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        // peekNextStartedActivity leaves the intent in the queue, so the getNextStartedActivity
        // call below returns that same install intent.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // The file name is built from the offered version (1.1.0 gives txsb_1.1.0.apk). The byte
        // length must equal target/txsb.apk, so the whole body has to be written.
        assertEquals(new File(App.getDownloadDir(), "txsb_1.1.0.apk"), apk);
        assertEquals(new File("target/txsb.apk").length(), apk.length());
    }

    @Test
    public void sameVersionIsReportedAsLatest() throws Exception {
        // Sets the shadowed installed version to the offered 1.1.0, which takes the "already
        // latest" branch instead of the update dialog.
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName())
                .versionName = "1.1.0";
        main.findViewById(R.id.rl_checknew).performClick();
        waitFor(() -> "您的版本已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void leavingDuringTheUpdateCheckEndsItQuietly() throws Exception {
        String port = System.getProperty("http.proxyPort");
        // Port 0 asks the system for a free port. The backlog of 1 and the loopback address keep
        // the socket to this one local request.
        try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("http.proxyPort", String.valueOf(slow.getLocalPort()));
            main.findViewById(R.id.rl_checknew).performClick();
            // accept() blocks until the app's request arrives, which proves the check thread is
            // running before the thread is looked up.
            Socket request = slow.accept();
            // Finds the check thread by its class's simple name. get() throws if no such thread is
            // running.
            Thread check = Thread.getAllStackTraces().keySet().stream()
                    .filter(t -> t.getClass().getSimpleName().equals("GetSoftVersion")).findFirst().get();
            AtomicReference<Throwable> crash = new AtomicReference<>();
            // Captures any exception the thread throws after the activity is gone, which would
            // otherwise only be printed.
            check.setUncaughtExceptionHandler((t, e) -> crash.set(e));
            // The activity is destroyed before any reply is written, so the check finishes against
            // a finished activity.
            controller.pause().stop().destroy();
            // The body holds a version, a download address and a note, one per line. Version 9.0.0
            // is above the installed 1.0.0, so the reply takes the newer-version path.
            request.getOutputStream().write(("HTTP/1.0 200 OK\r\n\r\n"
                    + "9.0.0\nhttp://updates.example/txsb.apk\n新版本\n").getBytes("UTF-8"));
            request.close();
            // The 10-second join bounds the wait. A thread still alive afterwards means the check
            // hung, and a recorded throwable means it crashed.
            check.join(10000);
            assertFalse(check.isAlive());
            assertNull(crash.get());
        } finally {
            // Restores the proxy port so that later tests reach the normal test server.
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void feedbackIsRefusedWhenEmptyAndSharedOtherwise() {
        // Robolectric does not start the launched activity, so the intent from tap is passed to
        // the builder to open AdviceActivity as the app would.
        AdviceActivity advice = Robolectric.buildActivity(AdviceActivity.class, tap(R.id.rl_yjfk))
                .setup().get();
        // With both fields empty, submitting must only show a toast and start nothing.
        advice.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(advice).getNextStartedActivity());
        ((EditText) advice.findViewById(R.id.et_content)).setText("识别很准");
        ((EditText) advice.findViewById(R.id.et_contact)).setText("a@b.c");
        advice.findViewById(R.id.btn_submit).performClick();
        Intent chooser = shadowOf(advice).getNextStartedActivity();
        // The shared text is the content, then a newline, then the contact prefixed by its label.
        assertEquals("识别很准\n联系方式:a@b.c", ((Intent) chooser
                .getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutShowsNameAndVersion() {
        // AboutActivity is built from the intent the about row launched.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, tap(R.id.rl_about))
                .setup().get();
        assertEquals("图像识别\n版本：1.0.0", ((TextView) about.findViewById(R.id.tv_app)).getText());
    }
}
