/*
 * Starts AlarmHost and SmartServer and builds the named activity through its full setup. It then
 * lets requested services and background threads run before reading the window's decor view: tab
 * labels are moved into the tab bar, visible texts are gathered depth-first, and the view is drawn
 * into a bitmap. The servers are stopped in finally, even when a step throws.
 */
package com.minolio.smart.t2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.AlarmHost;
import standin.SmartServer;

import static org.junit.Assert.assertTrue;
/**
 * The start: runs a launcher activity (-Dstart=class, default the app's MainActivity) as the phone would,
 * with the host and server stand-ins running and the app's server settings pointed at them. It prints the
 * texts the screen shows and writes a screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // Must name an Activity class on the test classpath, or Class.forName throws.
        String name = System.getProperty("start", "com.minolio.smart.t2.activity.MainActivity");
        AlarmHost host = new AlarmHost("A0B1C2D3E4F5", "t2", "1234");
        host.start();
        SmartServer server = new SmartServer(host);
        server.start();
        try {
            // Done before the activity is built, so anything read during setup already sees the
            // server's address.
            Phone.useServer(server);
            Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(name)).setup().get();
            // Services are started only after setup, since the activity only records its requests.
            // The 500 ms run then lets replies arrive and posted UI work run.
            Phone.startRequestedServices();
            Phone.run(500);

            View decor = activity.getWindow().getDecorView();
            showTabsInTheirBar(decor.findViewById(android.R.id.tabhost));
            List<String> texts = new ArrayList<>();
            collectTexts(decor, texts);
            System.out.println("Screen " + name + " (" + activity.getTitle() + ") shows:");
            for (String text : texts) {
                System.out.println("  " + text);
            }
            // Needs a laid-out decor: a width or height of 0 would make createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File("target", "start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
            assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount() > 0);
        } finally {
            server.stop();
            host.stop();
        }
    }

    /**
     * Robolectric's TabHost puts each tab's label in the TabHost itself; a phone shows them in the tab bar.
     */
    private static void showTabsInTheirBar(View tabHost) {
        if (!(tabHost instanceof ViewGroup)) {
            return;
        }
        ViewGroup host = (ViewGroup) tabHost;
        ViewGroup bar = (ViewGroup) host.findViewById(android.R.id.tabs);
        // Child 0 stays in place. Each later child moves to the bar with width 0 and weight 1, so
        // the labels share the bar equally; for example, two labels get half each.
        while (host.getChildCount() > 1) {
            View label = host.getChildAt(1);
            host.removeViewAt(1);
            bar.addView(label, new android.widget.LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        // Measures and lays out the whole window again at its present size, so the moved labels
        // get bounds before texts are read and the screenshot is drawn.
        View root = host.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
    }

    private static void collectTexts(View view, List<String> texts) {
        // Skips a hidden view together with its whole subtree. Empty TextViews add nothing, so the
        // list holds only visible text, in depth-first order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
