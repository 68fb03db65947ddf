/*
 * Tests the rankings tab (tab_rb_b), whose pager pages each load a ranking list for one scan type
 * from the test server. Each test seeds the server first through report, which sends one insert
 * request per repetition using the app's own Network.executeHttpGet. Only then is MainTabActivity
 * built, so the first load already sees the data. The helpers chain together: page selects a pager
 * position and waits for that fragment's view, list pulls out the ListView inside its
 * PullToRefreshListView, and text renders one row through the unwrapped adapter to read one field.
 */
package com.cylanor.txsb.frg;

import static com.cylanor.txsb.ui.TestSupport.rows;
import static com.cylanor.txsb.ui.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cylanor.txsb.R;
import com.cylanor.txsb.ui.MainTabActivity;
import com.cylanor.txsb.ui.TestSupport;
import com.cylanor.txsb.util.Network;
import com.umeox.widget.listview.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class FrgPHBitemTest {

    private MainTabActivity main;

    /**
     * Sends `times` identical requests, each counting once in the ranking. For example, times 3
     * gives a count of 3. Score is fixed at 0.5, and an empty year or calorie is sent as an empty
     * parameter.
     */
    private static void report(String name, int type, String year, String calorie, int times) {
        for (int i = 0; i < times; i++) {
            Network.executeHttpGet("http://stats.example/AIScanInsertData?name="
                    + URLEncoder.encode(name) + "&score=0.5&calorie=" + calorie + "&year=" + year
                    + "&type=" + type + "&remark=");
        }
    }

    /** The page of the rankings pager at that position (types 1, 2, 3, 4, 6). */
    private View page(int position) throws Exception {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(position);
        // FragmentPagerAdapter tags each page's fragment as "android:switcher:<pager
        // id>:<position>", which is how the fragment for a position is found.
        final String tag = "android:switcher:" + R.id.pager + ":" + position;
        // Waits for both the fragment and its view, because selecting a page creates the fragment
        // on a later looper pass.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null
                && main.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private static ListView list(View page) {
        // The first child of ll_content is taken to be the pull-to-refresh wrapper, and
        // getRefreshableView returns the plain ListView inside it.
        return ((PullToRefreshListView) ((android.view.ViewGroup) page.findViewById(R.id.ll_content))
                .getChildAt(0)).getRefreshableView();
    }

    private static TextView text(ListView list, int position, int id) {
        // Builds a fresh row with a null convertView. rows() strips the footer wrapper, so
        // position 0 is the first data row.
        return (TextView) rows(list).getView(position, null, list).findViewById(id);
    }

    @Test
    public void rankingsListReportsByCount() throws Exception {
        TestSupport.startServer();
        // Seeds type 2 with the blue car once and the red car three times, and type 4 with one
        // dish reported twice with calorie 300.
        report("蓝色汽车", 2, "2010", "", 1);
        report("红色汽车", 2, "2012", "", 3);
        report("红色菜品", 4, "", "300", 2);
        main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.findViewById(R.id.tab_rb_b).performClick();

        // Position 1 maps to type 2 in the order 1, 2, 3, 4, 6.
        final ListView cars = list(page(1));
        // Two distinct names were reported for type 2, so exactly two rows are expected.
        waitFor(() -> cars.getAdapter() != null && rows(cars).getCount() == 2);
        // The red car's three reports put it ahead of the blue car's one, and the score field
        // shows the count followed by 次.
        assertEquals("红色汽车", text(cars, 0, R.id.tv_name).getText());
        assertEquals("3次", text(cars, 0, R.id.tv_score).getText());
        assertEquals("2012", text(cars, 0, R.id.tv_year).getText());
        // The top row's name is red and the next row's score is orange, rgb(230, 104, 2).
        assertEquals(Color.RED, text(cars, 0, R.id.tv_name).getCurrentTextColor());
        assertEquals(Color.rgb(230, 104, 2), text(cars, 1, R.id.tv_score).getCurrentTextColor());

        // Tapping a row opens an encyclopedia item page whose address ends in the URL-encoded
        // name.
        cars.performItemClick(null, 0, 0);
        assertEquals("https://baike.baidu.com/item/" + URLEncoder.encode("红色汽车"),
                shadowOf(main).getNextStartedActivity().getStringExtra("url"));

        // Position 3 is type 4. For this type the year field shows the calorie value followed by
        // (卡).
        final ListView dishes = list(page(3));
        waitFor(() -> dishes.getAdapter() != null);
        assertEquals("300(卡)", text(dishes, 0, R.id.tv_year).getText());
    }

    @Test
    public void emptyRankingShowsNoDataAndRetriesOnTap() throws Exception {
        TestSupport.startServer();
        main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.findViewById(R.id.tab_rb_b).performClick();
        // Position 2 is type 3, which has no seeded reports, so the no-data view should appear.
        final View animals = page(2);
        final View noData = animals.findViewById(R.id.ll_nodata);
        waitFor(() -> noData.getVisibility() == View.VISIBLE);

        // The report is sent after the empty state is showing, so only the tap on the no-data view
        // can make the data appear.
        report("红色动物", 3, "", "", 1);
        noData.performClick();
        final ListView list = list(animals);
        waitFor(() -> list.getAdapter() != null && list.isShown());
        assertEquals("红色动物", text(list, 0, R.id.tv_name).getText());
        // Once rows load, the no-data view must be GONE, not just covered by the list.
        assertEquals(View.GONE, noData.getVisibility());
    }
}
