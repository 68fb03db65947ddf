package com.cylanor.txsb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.ocr.ui.camera.CameraActivity;
import com.cylanor.txsb.ui.MainTabActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The app's start under Robolectric (its host): starts the stand-in server, points the JVM's
 * proxy at it, launches MainTabActivity and prints the texts its screen shows. With
 * -Dtab=b or -Dtab=c it shows that tab; with -Dscan=N it chooses scan type N, takes the
 * stand-in camera's photo and prints the result screen too.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer.start();
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        String tab = System.getProperty("tab", "a");
        main.findViewById(tab.equals("b") ? R.id.tab_rb_b
                : tab.equals("c") ? R.id.tab_rb_c : R.id.tab_rb_a).performClick();
        settle();
        print("MainTabActivity", main.getWindow().getDecorView());
        String scan = System.getProperty("scan");
        if (scan != null) {
            ListView types = (ListView) main.findViewById(R.id.left_drawer);
            types.performItemClick(null, Integer.parseInt(scan), 0);
            takePhoto(main);
            Activity result = Robolectric.buildActivity(
                    com.cylanor.txsb.ui.ResultScanActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            settle();
            print("ResultScanActivity", result.getWindow().getDecorView());
        }
    }

    /** Runs the stand-in camera for the intent the app started and hands its result back. */
    public static void takePhoto(Activity caller) {
        Intent camera = shadowOf(caller).getNextStartedActivityForResult().intent;
        CameraActivity cam = Robolectric.buildActivity(CameraActivity.class, camera).create().get();
        shadowOf(caller).receiveResult(camera, shadowOf(cam).getResultCode(),
                shadowOf(cam).getResultIntent());
    }

    /** Lets background work (network, recognition) finish and the main looper run. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
    }

    private static void print(String screen, View root) {
        System.out.println("=== " + screen + " ===");
        printTexts(root);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
