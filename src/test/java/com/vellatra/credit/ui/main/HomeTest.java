/*
 * Checks the home tab, the card catalogue, the service tab and WebActivity against the test
 * server, comparing counts, titles and intent extras with the JSON the same API calls return.
 * Screens are opened by clicking and then reading the started intent through started, which drains
 * the main looper first. Lists are forced into a tall layout by row so a far position still has a
 * view holder. pull fakes finger drags on the spring container to refresh or load the next page.
 * pick chooses an entry from the popup that a filter opens.
 */
package com.vellatra.credit.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.vellatra.credit.AppCase;
import com.vellatra.credit.R;
import com.vellatra.credit.ui.MainActivity;
import com.vellatra.credit.ui.WebActivity;
import com.vellatra.credit.ui.login.LoginActivity;
import com.vellatra.credit.ui.window.ServiceFragment;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home page, card catalogue, the service tab's pages, the discover feed and the web page. */
public class HomeTest extends AppCase {

    @Test
    public void homePageShowsAndOpensPages() throws Exception {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView hot = home.findViewById(R.id.lvMain);
        // The home sections fill from separate requests, so the test waits until each of them has
        // data or an adapter.
        waitFor(() -> count(home, R.id.gvMain_bank) > 0 && hot.getAdapter() != null
                && ((ViewPager) home.findViewById(R.id.vpMain)).getAdapter() != null && banner(home).getAdapter() != null);
        JSONArray cards = cards("0", "", "");
        JSONArray banners = api("GetMainPageInfo", "action", "GetBannerList").getJSONArray("bannerInfoList");
        assertEquals(api("GetCard", "action", "GetBankListNew", "page", "1", "pageCount", "8").getJSONArray("bankInfoList").length(),
                count(home, R.id.gvMain_bank));
        // The hot list holds five cards, and the heading checked next must be the first card's
        // name.
        assertEquals(5, hot.getAdapter().getItemCount());
        assertEquals(cards.getJSONObject(0).getString("name"), text(home, R.id.tvMain_bankClassify_t));
        assertEquals(4, count(home, R.id.gvMain_theme));
        assertEquals(api("GetMainPageInfo", "action", "GetWordsList").getJSONArray("wordsInfoList").length(),
                ((ViewPager) home.findViewById(R.id.vpMain)).getAdapter().getCount());
        assertEquals(banners.length(), banner(home).getAdapter().getCount());

        // While logged out, a banner tap opens the login screen instead of the page.
        tap(banner(home));                                       // logged out: a tap asks to log in
        assertEquals(LoginActivity.class.getName(), started(home).getComponent().getClassName());
        loggedInUser();
        // Advancing the looper by 5.5 seconds lets the banner's timer move it one page.
        // computeScroll then applies the pending scroll, so getCurrentItem reads 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));   // the banner turns
        banner(home).computeScroll();                                        // and its scroll is drawn
        assertEquals(1, banner(home).getCurrentItem());
        tap(banner(home));
        // Now logged in, a tap on banner page 1 opens that banner's urlStr.
        assertEquals(banners.getJSONObject(1).getString("urlStr"), started(home).getStringExtra("url"));
        row(hot, 1).performClick();
        assertEquals(cards.getJSONObject(1).getString("urlStr"), started(home).getStringExtra("url"));
        click(home, R.id.lyMain_search);                         // credit report check
        assertEquals("http://credit.example/", started(home).getStringExtra("url"));
        row(home.findViewById(R.id.gvMain_bank), 0).performClick();
        Intent bank = started(home);
        assertEquals(BankClassifyActivity.class.getName(), bank.getComponent().getClassName());
        assertEquals("1", bank.getStringExtra("bank"));
        // Bank row 0 must pass bank id 1 and its name to the catalogue.
        assertEquals("招商银行", bank.getStringExtra("name"));
    }

    @Test
    public void catalogueFiltersAndPages() throws Exception {
        loggedInUser();
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> count(home, R.id.gvMain_theme) == 4);
        // Theme row 0 opens the catalogue with that theme, which the screen shows and uses to
        // filter the cards.
        row(home.findViewById(R.id.gvMain_theme), 0).performClick();      // 购物卡 theme
        Activity cat = Robolectric.buildActivity(BankClassifyActivity.class, started(home)).setup().get();
        RecyclerView rv = cat.findViewById(R.id.rvBank);
        waitFor(() -> rv.getAdapter() != null);
        assertEquals("购物卡", text(cat, R.id.tvBankClassify_theme));
        assertEquals(cards("0", "购物卡", "").length(), rv.getAdapter().getItemCount());

        // Row 0 of the theme popup drops the theme filter, so the first page of ten cards loads.
        pick(cat, R.id.lyBankClassify_theme, 0);                          // 全部卡: page 1 of all cards
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        // Pulling up appends the next page, and the wait expects the total to reach every card the
        // unfiltered request returns.
        pull(cat.findViewById(R.id.spBankClassify), false);               // pull up: page 2
        waitFor(() -> rv.getAdapter().getItemCount() == cards("0", "", "").length());
        // Pulling down reloads page one instead of appending, so the count falls back to ten.
        pull(cat.findViewById(R.id.spBankClassify), true);                // pull down: page 1 again
        waitFor(() -> rv.getAdapter().getItemCount() == 10);

        // Bank row 1 is the bank with id 1, and its name replaces the header title.
        pick(cat, R.id.lyBankClassify_bank, 1);                           // 招商银行 (id 1)
        waitFor(() -> rv.getAdapter().getItemCount() == cards("1", "", "").length());
        assertEquals("招商银行", text(cat, R.id.tvHeader_Title));
        pick(cat, R.id.lyBankClassify_organization, 2);                   // VISA
        // The filters combine: bank 1 together with the VISA organisation.
        waitFor(() -> rv.getAdapter().getItemCount() == cards("1", "", "VISA").length());
        row(rv, 0).performClick();
        assertEquals(cards("1", "", "VISA").getJSONObject(0).getString("urlStr"), started(cat).getStringExtra("url"));
    }

    @Test
    public void serviceTabPagesDiscoverAndWebBack() throws Exception {
        Activity main = serviceTab();
        RecyclerView found = main.findViewById(R.id.rvService);
        waitFor(() -> found.getAdapter() != null);
        // pageCount 40 asks for the whole feed that the service tab shows.
        JSONArray feed = api("GetNews", "action", "GetDiscover", "pageCount", "40").getJSONArray("discoverInfoList");
        assertEquals(feed.length(), found.getAdapter().getItemCount());
        row(found, 0).findViewById(R.id.ivSimple_icon).performClick();   // logged out
        assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
        loggedInUser();
        row(found, 0).findViewById(R.id.ivSimple_icon).performClick();
        Intent web = started(main);
        assertEquals(feed.getJSONObject(0).getString("urlStr"), web.getStringExtra("url"));
        // The discover rows must pass type 0. The default of -1 would fail if the extra were
        // missing.
        assertEquals(0, web.getIntExtra("type", -1));
        click(main, R.id.lyService_protect);
        assertEquals("http://hd.cardhub.example/ebank/m/Index.aspx?src=88", started(main).getStringExtra("url"));
        click(main, R.id.lyService_zx);
        Activity page = Robolectric.buildActivity(WebActivity.class, started(main)).setup().get();
        WebView wv = page.findViewById(R.id.wvWeb);
        ShadowWebView sw = shadowOf(wv);
        assertEquals("http://credit.cardhub.example/", sw.getLastLoadedUrl());
        // Entries are pushed by hand so the page has history to step back through.
        sw.pushEntryToHistory("http://credit.cardhub.example/");
        // The page's WebViewClient must claim the link, returning true, and load it in the same
        // view.
        assertTrue(sw.getWebViewClient().shouldOverrideUrlLoading(wv, "http://credit.cardhub.example/report"));
        assertEquals("http://credit.cardhub.example/report", sw.getLastLoadedUrl());
        sw.pushEntryToHistory("http://credit.cardhub.example/report");  // the engine records the followed link
        // With two history entries, the first back press steps back in the web view instead of
        // closing the screen.
        back(page);
        assertEquals(1, sw.getGoBackInvocations());
        assertFalse(page.isFinishing());
        // After that step there is no earlier page, so this back press closes the screen.
        back(page);
        assertTrue(page.isFinishing());
        FragmentManager fm = ((MainActivity) main).getSupportFragmentManager();    // the service tab's view is made anew
        Fragment service = fm.getFragments().stream().filter(f -> f instanceof ServiceFragment).findFirst().get();
        // Detaching and reattaching the fragment destroys and recreates its view, so the feed must
        // fill the new list again.
        fm.beginTransaction().detach(service).commitNow();
        fm.beginTransaction().attach(service).commitNow();
        waitFor(() -> count(main, R.id.rvService) == feed.length());
    }

    // ---- helpers shared with ToolsTest

    public static Activity serviceTab() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.lyMain_service);
        // The service page's views exist only once the tab's fragment has been created, so the
        // test waits for one of them.
        waitFor(() -> main.findViewById(R.id.lyService_bank) != null);
        return main;
    }

    public static Intent started(Activity from) {
        // Draining the looper first runs clicks whose startActivity call was posted rather than
        // made at once.
        shadowOf(Looper.getMainLooper()).idle();
        Intent i = shadowOf(from).getNextStartedActivity();
        assertTrue("nothing started", i != null);
        return i;
    }

    public static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
        click(from, id);
        Intent i = started(from);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    public static int count(Activity a, int id) {
        RecyclerView rv = a.findViewById(id);
        // Returns zero while no adapter is set, so callers can poll until data arrives.
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** The row at pos, laid out as on a tall screen. */
    public static View row(RecyclerView rv, int pos) {
        // An exact 720 by 20000 pixel layout binds rows far below a normal screen, so their view
        // holders can be found.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 20000);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** A finger scrolls the list to its top (or end), drags it down to refresh (or up to load more) and lets go. */
    public static void pull(View spring, boolean down) {
        // The list is the spring container's first child. It is moved to the edge being pulled and
        // given 100 ms to settle.
        RecyclerView rv = (RecyclerView) ((ViewGroup) spring).getChildAt(0);
        rv.scrollToPosition(down ? 0 : rv.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long t = SystemClock.uptimeMillis();
        // The drag starts 300 px below the middle and moves 60 px per step over ten steps, 600 px
        // in all. With a height of 800 it runs from y 700 to 1300 when pulling down, or to 100
        // when pulling up.
        float y = spring.getHeight() / 2f + 300, dy = down ? 60 : -60;
        spring.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 10; i++)
            spring.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, 100, y + dy * i, 0));
        // The finger lifts 200 ms after the press at the last move's point, which releases the
        // pull.
        spring.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, y + dy * 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void back(Activity a) {
        // Both key down and key up are sent, because Activity acts on back at key up after
        // tracking the down event.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static ViewPager banner(Activity a) {
        // The banner's pager is the first child of the convenientBanner container.
        return (ViewPager) ((ViewGroup) a.findViewById(R.id.convenientBanner)).getChildAt(0);
    }

    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at the centre, 50 ms apart, count as a tap for the pager's touch
        // handling.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pick(Activity a, int filter, int pos) {
        click(a, filter);
        // The filter opens a popup, and the row at pos in that popup's list is clicked.
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        row((RecyclerView) content.findViewById(R.id.rvSimple), pos).performClick();
    }

    private static JSONArray cards(String bankId, String kind, String cType) throws Exception {
        // pageCount 99 asks for all matching cards in one page, so the counts can be compared with
        // the screens.
        return api("GetCard", "action", "CardList", "bankId", bankId, "kind", kind, "cType", cType, "pageCount", "99")
                .getJSONArray("cardInfoList");
    }
}
