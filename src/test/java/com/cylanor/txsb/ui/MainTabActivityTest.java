/*
 * Tests MainTabActivity's tab switching, its edit menu toggle, and the scan path from the drawer
 * to the result screen. Before each test, setUp starts and resets the test server and brings a
 * fresh activity to resumed.
 */
package com.cylanor.txsb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cylanor.txsb.R;
import com.cylanor.txsb.base.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

    private MainTabActivity main;

    @Before
    public void setUp() {
        TestSupport.startServer();
        main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
    }

    private boolean shown(int id) {
        return main.findViewById(id).isShown();
    }

    @Test
    public void eachTabShowsItsFragment() {
        // The home tab is the one showing at start.
        assertTrue(shown(R.id.ll_content));
        main.findViewById(R.id.tab_rb_b).performClick();
        // Idling commits the fragment change started by the tab click.
        shadowOf(main.getMainLooper()).idle();
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        assertTrue(pager.isShown());
        // The rankings pager has five pages, and the first is titled 植物.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("植物", pager.getAdapter().getPageTitle(0));
        // More than one child means the pager also built neighbouring pages, not just the current
        // one.
        assertTrue(pager.getChildCount() > 1);
        main.findViewById(R.id.tab_rb_c).performClick();
        shadowOf(main.getMainLooper()).idle();
        // On the third tab, the rankings pager must be GONE and the home view hidden.
        assertTrue(shown(R.id.rl_checknew));
        assertEquals(View.GONE, pager.getVisibility());
        // FrgHome's view (the parent of its delete bar) is hidden
        assertTrue(!((View) main.findViewById(R.id.ll_delete).getParent()).isShown());
    }

    @Test
    public void editShowsAndHidesTheDeleteBar() {
        // RoboMenu lets the test create and select options menu items without an action bar.
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        main.onOptionsItemSelected(menu.findItem(R.id.edit));
        assertTrue(shown(R.id.ll_delete));
        assertEquals("完成", menu.findItem(R.id.edit).getTitle().toString());
        // Selecting edit a second time reverses the first: the delete bar goes GONE and the title
        // returns to 编辑.
        main.onOptionsItemSelected(menu.findItem(R.id.edit));
        assertEquals(View.GONE, main.findViewById(R.id.ll_delete).getVisibility());
        assertEquals("编辑", menu.findItem(R.id.edit).getTitle().toString());
    }

    @Test
    public void choosingAScanTypeEndsOnItsResult() throws Exception {
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 2, 0);
        // Drawer position 2 sets the static App.SCAN_TYPE to 2, which later steps read.
        assertEquals(2, App.SCAN_TYPE);
        // takePhoto only queues an activity intent here, so the test takes it and builds
        // ResultScanActivity from it.
        com.cylanor.txsb.StartApp.takePhoto(main);
        Intent intent = shadowOf(main).getNextStartedActivity();
        final ResultScanActivity result = Robolectric.buildActivity(ResultScanActivity.class, intent)
                .setup().get();
        // The progress dialog closes when recognition finishes, so its rows are ready after this
        // wait.
        TestSupport.waitFor(() -> !result.mypDialog.isShowing());
        assertEquals("车型识别", ((TextView) result.findViewById(R.id.tv_title)).getText());
        ListView list = (ListView) result.findViewById(R.id.lv_listview);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("灰色汽车", ((TextView) first.findViewById(R.id.tv_name)).getText());
        // A single scan must store exactly one history record.
        assertEquals(1, TestSupport.history().size());
    }
}
