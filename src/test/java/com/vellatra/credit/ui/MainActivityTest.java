/*
 * Checks MainActivity's bottom bar. Each tab click must leave exactly one visible fragment in
 * flMain, and the selected tab's label takes the accent colour. The loans entry must start
 * ToLoanActivity. The back key must leave the app only on a second press that comes soon after the
 * first.
 */
package com.vellatra.credit.ui;

import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.TextView;

import com.vellatra.credit.AppCase;
import com.vellatra.credit.R;
import com.vellatra.credit.ui.main.MainFragment;
import com.vellatra.credit.ui.my.MyFragment;
import com.vellatra.credit.ui.window.ServiceFragment;
import com.vellatra.credit.ui.window.ToLoanActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main tabs, the loans entry and the double back press that leaves the app. */
public class MainActivityTest extends AppCase {

    /** The one fragment shown in flMain. */
    private static Class<?> shown(MainActivity a) {
        // Returns null when no visible fragment sits in flMain. The assert inside the loop fails
        // as soon as a second visible one turns up.
        Class<?> cls = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f.getId() == R.id.flMain && !f.isHidden()) {
                assertEquals(null, cls);
                cls = f.getClass();
            }
        return cls;
    }

    private static void back(MainActivity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Idling the main looper runs whatever the key press posted, such as the exit toast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tabsSwitchAndBackTwiceExits() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(MainFragment.class, shown(a));
        click(a, R.id.lyMain_service);
        assertEquals(ServiceFragment.class, shown(a));
        click(a, R.id.lyMain_my);
        assertEquals(MyFragment.class, shown(a));
        assertEquals(Color.parseColor("#00aaef"), ((TextView) a.findViewById(R.id.tvMain_my)).getCurrentTextColor());
        click(a, R.id.lyMain);
        assertEquals(MainFragment.class, shown(a));

        click(a, R.id.lyMain_favorable);
        assertEquals(ToLoanActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        back(a);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // More than two seconds pass, so the next press counts as a new first press: it shows a
        // second toast and does not finish.
        Thread.sleep(2100); // the app reads the wall clock
        back(a);
        assertFalse(a.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        // This third press follows the second at once, so it must finish the activity.
        back(a);
        assertTrue(a.isFinishing());
    }
}
