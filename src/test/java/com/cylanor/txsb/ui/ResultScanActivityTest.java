/*
 * Tests ResultScanActivity through TestSupport.scan, which sets App.SCAN_TYPE, opens the screen
 * with an imagePath extra and waits for its progress dialog to close. Pictures are PNGs drawn with
 * java.awt in the download folder. Image types get vertical colour bands 120 pixels wide, and type
 * 5, the text type, gets printed text. After each scan the tests read the rows, the et_result
 * field, toasts and dialogs, the saved history, and the rankings returned by
 * HttpMyRequst.getPaiHangB.
 */
package com.cylanor.txsb.ui;

import static com.cylanor.txsb.ui.TestSupport.history;
import static com.cylanor.txsb.ui.TestSupport.picture;
import static com.cylanor.txsb.ui.TestSupport.scan;
import static com.cylanor.txsb.ui.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cylanor.txsb.R;
import com.cylanor.txsb.base.App;
import com.cylanor.txsb.bean.ResutlBean;
import com.cylanor.txsb.bean.ScanHistoryData;
import com.cylanor.txsb.util.HttpMyRequst;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResultScanActivityTest {

    /**
     * These are java.awt colours for drawing the pictures, separate from the
     * android.graphics.Color values used to check text colours.
     */
    private static final java.awt.Color RED = java.awt.Color.RED;
    private static final java.awt.Color BLUE = java.awt.Color.BLUE;

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    private static View row(ResultScanActivity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.lv_listview);
        // Renders a fresh row view at the given position, with no recycled view.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void scanShowsRankedResultsSavesAndReports() throws Exception {
        // Three red bands and one green band: 360 of 480 pixel columns are red, which gives the
        // 75% confidence asserted below.
        String path = picture("bands.png", RED, RED, RED, java.awt.Color.GREEN);
        // Covers every image type but leaves out type 5, the text type.
        int[] types = { 0, 1, 2, 3, 4, 6 };
        for (int type : types) {
            ResultScanActivity activity = scan(type, path);
            View first = row(activity, 0);
            View second = row(activity, 1);
            // Only the first character, 红, is fixed; the rest of the name depends on the type.
            assertEquals("红" , text(first, R.id.tv_name).substring(0, 1));
            assertEquals("置信度:75%", text(first, R.id.tv_score));
            // The top result's name is red and the second result's name is orange, rgb(230, 104,
            // 2).
            assertEquals(Color.RED, ((TextView) first.findViewById(R.id.tv_name)).getCurrentTextColor());
            assertEquals(Color.rgb(230, 104, 2), ((TextView) second.findViewById(R.id.tv_name)).getCurrentTextColor());
            // For type 2 the year field holds a year from 2000 to 2099. For type 4 it holds 425
            // calories.
            if (type == 2) {
                assertTrue(text(first, R.id.tv_year).matches("20\\d\\d"));
            } else if (type == 4) {
                assertEquals("425(卡路里)", text(first, R.id.tv_year));
            }
        }
        List<ScanHistoryData> saved = history();
        // Each of the six scans saves one record.
        assertEquals(types.length, saved.size());
        for (ScanHistoryData record : saved) {
            assertEquals(path, record.getCropperImage());
            assertTrue(record.getRemark(), record.getRemark().contains("置信度:75%"));
        }
        // every result of types other than 0 is reported to the ranking service
        waitFor(() -> HttpMyRequst.getPaiHangB(6).size() == 2);
        for (int type : new int[] { 1, 2, 3, 4 }) {
            ArrayList<ResutlBean> ranking = HttpMyRequst.getPaiHangB(type);
            assertEquals(2, ranking.size());
            // Each type was scanned once, so each ranked name has a count of 1.
            assertEquals(1, ranking.get(0).getCount());
        }
        // Type 0 results are not reported, so its ranking stays empty.
        assertTrue(HttpMyRequst.getPaiHangB(0).isEmpty());
    }

    @Test
    public void differentPicturesGiveDifferentResults() throws Exception {
        // Two single-colour pictures of type 1 must give different top names, which shows the
        // result depends on the pixels.
        String red = text(row(scan(1, picture("red.png", RED)), 0), R.id.tv_name);
        String blue = text(row(scan(1, picture("blue.png", BLUE)), 0), R.id.tv_name);
        assertNotEquals(red, blue);
    }

    @Test
    public void badPathOrServiceErrorIsReported() throws Exception {
        // An empty image path ends with a toast and no recognition.
        scan(1, "");
        assertEquals("图片路径错误", ShadowToast.getTextOfLatestToast());

        // A stored token with the largest possible expiry never counts as expired by time. The
        // server's rejection of it must surface as an error text, and nothing is saved.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)
                .edit().putString("token", "stale").putLong("token_expires", Long.MAX_VALUE).apply();
        ResultScanActivity activity = scan(1, picture("red.png", RED));
        assertEquals("识别图片类型错误，请重试",
                ((EditText) activity.findViewById(R.id.et_result)).getText().toString());
        assertTrue(history().isEmpty());

        // a raw camera picture: its rotation (EXIF orientation 6) can be read, its pixels cannot
        // be decoded, which gives null as on a device
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // The file goes in the download folder with a .orf extension, so it is read as a raw
        // camera file.
        java.io.File rotated = new java.io.File(App.getDownloadDir(), "rotated.orf");
        java.nio.file.Files.write(rotated.toPath(), new byte[] { 'I', 'I', 'R', 'O', 8, 0, 0, 0,
                1, 0, 0x12, 1, 3, 0, 1, 0, 0, 0, 6, 0, 0, 0, 0, 0, 0, 0 });
        // When the pixels decode to null, the app shows a dialog instead of a result.
        scan(1, rotated.getAbsolutePath());
        assertEquals("没有选择图片文件",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void textRecognitionShowsAndSavesTheText() throws Exception {
        // Two lines of text give a two-line result. The wait is on the saved record because it is
        // written after the text appears.
        ResultScanActivity activity = scan(5, TestSupport.textPicture("HELLO WORLD", "GOOD MORNING"));
        waitFor(() -> history().size() == 1);
        String text = ((EditText) activity.findViewById(R.id.et_result)).getText().toString();
        assertEquals("HELLO WORLD\nGOOD MORNING", text);
        assertEquals(5, history().get(0).getType());
        // The saved word must be exactly the text shown in the field.
        assertEquals(text, history().get(0).getWord());
    }

    @Test
    public void failedTextRecognitionShowsTheFailureDialog() throws Exception {
        // tesseract cannot read this file, so the OCR replacement answers ""
        java.io.File notAPicture = new java.io.File(picture("broken.png", RED));
        // Writing three bytes over the PNG leaves a file that cannot be read as an image.
        java.nio.file.Files.write(notAPicture.toPath(), new byte[] { 1, 2, 3 });
        scan(5, notAPicture.getAbsolutePath());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .contains("库文件"));
        // A failed text recognition saves no history.
        assertTrue(history().isEmpty());
    }

    @Test
    public void editThenSaveUpdatesTheRecord() throws Exception {
        ResultScanActivity activity = scan(5, TestSupport.textPicture("HELLO"));
        waitFor(() -> history().size() == 1);
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        EditText result = (EditText) activity.findViewById(R.id.et_result);
        // The result field is read-only until edit is selected.
        assertFalse(result.isEnabled());
        activity.onOptionsItemSelected(menu.findItem(R.id.edit));
        assertTrue(result.isEnabled());
        result.setText("HELLO AGAIN");
        // The second edit selection saves the edited text over the stored word and turns the title
        // back to 编辑.
        activity.onOptionsItemSelected(menu.findItem(R.id.edit));
        assertEquals("编辑", menu.findItem(R.id.edit).getTitle().toString());
        assertEquals("HELLO AGAIN", history().get(0).getWord());
        assertEquals("文字识别", history().get(0).getName());
    }

    @Test
    public void translateCopyAndShareTheText() throws Exception {
        ResultScanActivity activity = scan(5, TestSupport.textPicture("HELLO"));
        waitFor(() -> history().size() == 1);

        // The translate link carries the text after the "#zh/en/" path, and WebViewActivity is
        // built from the intent to check that the page really loads that address.
        activity.findViewById(R.id.tv_fanyi).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://fanyi.baidu.com/#zh/en/HELLO", web.getStringExtra("url"));
        WebViewActivity page = org.robolectric.Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        assertEquals("https://fanyi.baidu.com/#zh/en/HELLO",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        // Copying puts the current field text on the clipboard as the first clip item.
        activity.findViewById(R.id.tv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("HELLO", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Sharing wraps a send intent in a chooser, with the text in its EXTRA_TEXT.
        activity.findViewById(R.id.tv_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("HELLO", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT))
                .getStringExtra(Intent.EXTRA_TEXT));

        ((EditText) activity.findViewById(R.id.et_result)).setText("");
        // With the field cleared, copying shows a toast instead of setting a clip.
        activity.findViewById(R.id.tv_copy).performClick();
        assertEquals("未获取到扫描结果", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingAResultOpensItsPage() throws Exception {
        // Two red bands and one blue band give two results. The first row opens an encyclopedia
        // item link and the second a search link.
        ResultScanActivity activity = scan(3, picture("two.png", RED, RED, BLUE));
        ListView list = (ListView) activity.findViewById(R.id.lv_listview);
        list.performItemClick(null, 0, 0);
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("url")
                .startsWith("http://baike.example/item/"));
        list.performItemClick(null, 1, 0);
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("url")
                .startsWith("https://m.baidu.com/s?wd="));
    }

    @Test
    public void newPhotoIsRecognised() throws Exception {
        ResultScanActivity activity = scan(1, picture("red.png", RED));
        // tv_add followed by takePhoto runs a second scan on the same screen, so two records exist
        // afterwards and the rows show the new result.
        activity.findViewById(R.id.tv_add).performClick();
        com.cylanor.txsb.StartApp.takePhoto(activity);
        waitFor(() -> history().size() == 2);
        assertEquals("灰色植物", text(row(activity, 0), R.id.tv_name));
        assertNotNull(history().get(0).getRemark());
    }
}
