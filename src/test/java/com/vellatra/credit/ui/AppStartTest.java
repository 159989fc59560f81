/*
 * Drives the app from its launch activity twice in one test, and expects the two starts to route
 * to different screens. The first start of SplashActivity must open GuideActivity and the second
 * must open MainActivity. Each screen reached is built from the exact intent the splash screen
 * issued. Its visible texts are then printed and its decor view is drawn into a PNG under
 * target/screens, named after the screen. The home check waits for the tab bar before it captures
 * the screen and compares the first tab's label.
 */
package com.vellatra.credit.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellatra.credit.AppCase;
import com.vellatra.credit.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does, prints the texts its first screen shows and writes a screenshot
 * to target/screens/: the guide on a first run, the home screen with its tabs after it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppCase {

    @Test
    public void firstRunShowsGuideThenHome() throws Exception {
        // First launch: the splash must route to the guide, and the guide's pager must be on
        // screen.
        Activity guide = launch(GuideActivity.class);
        assertTrue(guide.findViewById(R.id.vpGuide).isShown());

        Activity home = launch(MainActivity.class);
        // Polls until the my-tab view exists before drawing or reading the home screen.
        waitFor(() -> home.findViewById(R.id.lyMain_my) != null);
        settle(1500);
        show(home, "home");
        assertEquals("首页", ((TextView) home.findViewById(R.id.tvMain)).getText().toString());
    }

    /** Starts SplashActivity, follows the activity it routes to and shows that screen. */
    private Activity launch(Class<? extends Activity> expected) throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The intent carries only a component name, so class names are compared rather than Class
        // objects.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // Built with the splash screen's own intent, so any extras it set reach the screen under
        // test.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(expected, next).setup();
        settle(500);
        show(c.get(), expected.getSimpleName());
        return c.get();
    }

    private static void show(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("[" + name + "]" + texts);
        // The bitmap takes the decor view's laid-out size. PNG ignores the quality argument, so
        // the file is lossless either way.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // mkdirs returns false when the folder already exists; the result is not checked.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collect(View v, StringBuilder out) {
        // A hidden view skips its whole subtree, so only text a user could see is printed. Each
        // non-empty TextView adds " | text" in depth-first order.
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            out.append(" | ").append(((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
