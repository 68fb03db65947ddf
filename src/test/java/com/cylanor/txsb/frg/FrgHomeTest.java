package com.cylanor.txsb.frg;

import static com.cylanor.txsb.ui.TestSupport.history;
import static com.cylanor.txsb.ui.TestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cylanor.txsb.R;
import com.cylanor.txsb.base.App;
import com.cylanor.txsb.bean.ScanHistoryData;
import com.cylanor.txsb.ui.MainTabActivity;
import com.cylanor.txsb.ui.ResultScanActivity;
import com.cylanor.txsb.ui.TestSupport;
import com.umeox.widget.listview.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FrgHomeTest {

    private MainTabActivity main;
    private ListView list;

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    /** Saves a record the way ResultScanActivity does: the service's JSON as word, no remark yet. */
    private static void save(String name, int minute) throws Exception {
        ScanHistoryData data = new ScanHistoryData();
        data.setName("植物识别");
        data.setWord("{\"result\":[{\"name\":\"" + name + "\",\"score\":0.875}]}");
        data.setTime(String.format("2026-12-01 10:%02d", minute));
        data.setType(1);
        App.getDataBase(RuntimeEnvironment.getApplication()).saveOrUpdate(data);
    }

    private void start() {
        main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        list = ((PullToRefreshListView) ((android.view.ViewGroup) main.findViewById(R.id.ll_content))
                .getChildAt(0)).getRefreshableView();
        idle(0);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    private View row(int position) {
        return rows(list).getView(position, null, list);
    }

    private String name(int position) {
        return ((TextView) row(position).findViewById(R.id.tv_name)).getText().toString();
    }

    private void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void listsNewestFirstAndPagesOnScroll() throws Exception {
        for (int i = 0; i < 25; i++) {
            save("植物" + i, i);
        }
        start();
        assertEquals(20, rows(list).getCount());
        assertEquals("植物识别", name(0));
        assertEquals("2026-12-01 10:24", ((TextView) row(0).findViewById(R.id.tv_time)).getText());
        assertEquals("植物24    置信度:87%", ((TextView) row(0).findViewById(R.id.tv_content)).getText());
        list.setSelection(19);
        idle(0);
        assertEquals(25, rows(list).getCount());
        assertEquals("2026-12-01 10:00", ((ScanHistoryData) rows(list).getItem(24)).getTime());
        // no more data is flagged now: reaching the end again loads nothing
        list.setSelection(24);
        idle(0);
        assertEquals(25, rows(list).getCount());
    }

    private void pullDown() {
        View pull = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 410, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 410, 0));
        idle(0);
    }

    @Test
    public void emptyHistoryShowsNoDataAndReloadsOnPullOrBroadcast() throws Exception {
        start();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_nodata).getVisibility());
        pullDown();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_nodata).getVisibility());

        save("月季", 1);
        main.sendBroadcast(new Intent("com.cylanor.refreshdata"));
        idle(500);
        assertEquals(1, rows(list).getCount());
        assertEquals(View.GONE, main.findViewById(R.id.ll_nodata).getVisibility());

        save("玫瑰", 2);
        pullDown();
        assertEquals(2, rows(list).getCount());
    }

    @Test
    public void editModeDeletesTheTickedRows() throws Exception {
        for (int i = 0; i < 3; i++) {
            save("植物" + i, i);
        }
        start();
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        main.onOptionsItemSelected(menu.findItem(R.id.edit));
        idle(0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_delete).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.fl_checkbox).getVisibility());

        main.findViewById(R.id.btn_delete).performClick();
        assertEquals("未选中任何数据", ShadowToast.getTextOfLatestToast());

        TextView btnAll = (TextView) main.findViewById(R.id.btn_all);
        TextView btnDelete = (TextView) main.findViewById(R.id.btn_delete);
        btnAll.performClick();
        assertEquals("删除(3)", btnDelete.getText().toString());
        btnAll.performClick();
        assertEquals("删除(0)", btnDelete.getText().toString());

        list.getChildAt(0).findViewById(R.id.ll_checkbox).performClick();
        assertEquals("删除(1)", btnDelete.getText().toString());
        btnDelete.performClick();
        confirmDialog();
        assertEquals(2, history().size());
        assertEquals("2026-12-01 10:01", history().get(0).getTime());
        assertEquals(2, rows(list).getCount());
        assertEquals(View.GONE, main.findViewById(R.id.ll_delete).getVisibility());
        assertEquals("编辑", menu.findItem(R.id.edit).getTitle().toString());
    }

    @Test
    public void longPressDeletesThatRow() throws Exception {
        save("月季", 1);
        save("玫瑰", 2);
        start();
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        confirmDialog();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, history().size());
        assertEquals("2026-12-01 10:02", history().get(0).getTime());
        assertEquals(1, rows(list).getCount());
    }

    @Test
    public void tappingARowReopensTheRecord() throws Exception {
        save("月季", 1);
        start();
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("flag", intent.getStringExtra("home"));
        ResultScanActivity result = Robolectric.buildActivity(ResultScanActivity.class, intent)
                .setup().get();
        assertEquals("植物识别", ((TextView) result.findViewById(R.id.tv_title)).getText());
        ListView results = (ListView) result.findViewById(R.id.lv_listview);
        View first = results.getAdapter().getView(0, null, results);
        assertEquals("月季", ((TextView) first.findViewById(R.id.tv_name)).getText());
        assertTrue(App.SCAN_TYPE == 1);

        // the reopened record is edited and saved under its own time
        RoboMenu menu = new RoboMenu(result);
        result.onCreateOptionsMenu(menu);
        result.onOptionsItemSelected(menu.findItem(R.id.edit));
        ((EditText) result.findViewById(R.id.et_result)).setText("月季花");
        result.onOptionsItemSelected(menu.findItem(R.id.edit));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("月季花", history().get(0).getWord());
    }

    @Test
    public void recreatedViewShowsNewRecordsAndListensOnce() throws Exception {
        save("月季", 1);
        start();
        Fragment home = ReflectionHelpers.getField(main, "frgHome");
        main.getSupportFragmentManager().beginTransaction().detach(home).commit();
        idle(0);
        save("玫瑰", 2);
        main.getSupportFragmentManager().beginTransaction().attach(home).commit();
        idle(0);
        assertEquals(2, rows(list).getCount());
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent("com.cylanor.refreshdata")).size());
    }
}
