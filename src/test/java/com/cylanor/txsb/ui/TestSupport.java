package com.cylanor.txsb.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cylanor.txsb.base.App;
import com.cylanor.txsb.bean.ScanHistoryData;
import com.lidroid.xutils.db.sqlite.Selector;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/** Shared steps of the app's tests: the stand-in server, pictures, waiting, scans. */
public final class TestSupport {

    public static void startServer() {
        StubServer.start();
        StubServer.reset();
    }

    /** Runs the main looper until the condition holds (background work included). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** A real PNG of vertical bands, one colour a band, in the app's picture folder. */
    public static String picture(String name, Color... bands) throws Exception {
        BufferedImage image = new BufferedImage(120 * bands.length, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        for (int i = 0; i < bands.length; i++) {
            g.setColor(bands[i]);
            g.fillRect(i * 120, 0, 120, 90);
        }
        return write(image, name);
    }

    /** A real PNG of printed text, one line a string. */
    public static String textPicture(String... lines) throws Exception {
        BufferedImage image = new BufferedImage(900, 120 * lines.length + 60, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        g.setFont(new Font("DejaVu Sans", Font.BOLD, 64));
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], 40, 110 + 120 * i);
        }
        return write(image, "text.png");
    }

    private static String write(BufferedImage image, String name) throws Exception {
        File file = new File(App.getDownloadDir(), name);
        ImageIO.write(image, "png", file);
        return file.getAbsolutePath();
    }

    /** Opens the result screen for a new scan of the picture, as the app does, and waits for it. */
    public static ResultScanActivity scan(int type, String imagePath) throws Exception {
        App.SCAN_TYPE = type;
        final ResultScanActivity activity = Robolectric.buildActivity(ResultScanActivity.class,
                new Intent().putExtra("imagePath", imagePath)).setup().get();
        waitFor(() -> !activity.mypDialog.isShowing());
        return activity;
    }

    public static List<ScanHistoryData> history() throws Exception {
        return App.getDataBase(RuntimeEnvironment.getApplication()).findAll(
                Selector.from(ScanHistoryData.class).orderBy(ScanHistoryData.TIME, true));
    }

    /** The list's own rows, without the pull-to-refresh footer. */
    public static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }
}
