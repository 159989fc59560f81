/*
 * Exercises the offer screens against the test server. They are the my-offers list reached from
 * the my tab, the offers hub fragment hosted in a bare FragmentActivity, and
 * FavorableThemeActivity filtered by theme or by bank. Each check compares what a screen shows, or
 * passes on in an intent, with the JSON that the same API call returns. The last test makes the
 * first page request fail with an unreachable server address, then restores the server and loads
 * more to confirm that the list recovers.
 */
package com.vellatra.credit.ui.favorable;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.vellatra.credit.AppCase;
import com.vellatra.credit.R;
import com.vellatra.credit.model.FActivity;
import com.vellatra.credit.model.FTheme;
import com.vellatra.credit.ui.MainActivity;
import com.vellatra.credit.ui.WebActivity;
import com.vellatra.credit.ui.my.FavorableActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** My offers list, the offers hub, the offers of one bank or theme. */
public class OffersTest extends AppCase {

    @Test
    public void myOffersListOpensWebPage() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.lyMain_my);
        click(main, R.id.lyMy_favorable);
        FavorableActivity a = next(main, FavorableActivity.class);
        RecyclerView rv = a.findViewById(R.id.rlFavorable);
        // Ten rows match the pageCount of the API call below, which fetches the same page so that
        // row 1 can be checked against its title.
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        JSONArray items = api("GetNews", "action", "GetDiscover", "page", "1", "pageCount", "10").getJSONArray("discoverInfoList");
        View row = row(rv, 1);
        assertEquals(items.getJSONObject(1).getString("title"), text(row, R.id.tvSimple_title));
        row.performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The clicked row must hand its urlStr to WebActivity as the url extra.
        assertEquals(items.getJSONObject(1).getString("urlStr"), web.getStringExtra("url"));
    }

    @Test
    public void hubOpensBrandThemeAndActivity() throws Exception {
        // The hub is a fragment, so an empty FragmentActivity hosts it. The theme is set on the
        // unstarted activity so it is in place before setup creates any views.
        ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class);
        c.get().setTheme(R.style.AppTheme);
        FragmentActivity host = c.setup().get();
        // commitNow adds the fragment synchronously, so its views can be looked up on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FavorableFragment()).commitNow();
        RecyclerView brands = host.findViewById(R.id.rvFavorable_brand);
        AdapterView<?> themes = host.findViewById(R.id.gvFavorable), acts = host.findViewById(R.id.lvFavorable);
        // Eight and ten match the pageCount values of the GetKindList and GetActList calls used in
        // this file.
        waitFor(() -> brands.getAdapter() != null && themes.getAdapter().getCount() == 8 && acts.getAdapter().getCount() == 10);
        assertEquals(6, brands.getAdapter().getItemCount());

        // Brand row 2 must open the brand screen named after the third entry of the brand list.
        row(brands, 2).performClick();
        FBrandActivity brand = next(host, FBrandActivity.class);
        assertEquals(api("GetAct", "action", "GetBrandList", "page", "1", "pageCount", "100").getJSONArray("brandInfoList")
                .getJSONObject(2).getString("name"), text(brand, R.id.tvFBrand_name));

        JSONArray all = api("GetAct", "action", "GetActList", "page", "1", "pageCount", "10").getJSONArray("actInfoList");
        // performItemClick with a null view still calls the list's item listener for position 3.
        acts.performItemClick(null, 3, 3);
        FavorableDetailActivity detail = next(host, FavorableDetailActivity.class);
        assertEquals(all.getJSONObject(3).getString("title"), text(detail, R.id.tvFDetail_title));

        themes.performItemClick(null, 1, 1);
        Intent theme = shadowOf(host).getNextStartedActivity();
        // The default of true makes this fail if the extra is missing, so the theme screen must be
        // told explicitly that it is not a bank.
        assertFalse(theme.getBooleanExtra("isBank", true));
        assertEquals(((FTheme) themes.getAdapter().getItem(1)).getId(), ((FTheme) theme.getSerializableExtra("theme")).getId());
    }

    @Test
    public void offersOfOneThemeOrOneBank() throws Exception {
        // The second kind from the server is parsed with Gson into the same FTheme type the app
        // passes in its intent.
        FTheme kind = new Gson().fromJson(api("GetAct", "action", "GetKindList", "page", "1", "pageCount", "8")
                .getJSONArray("kindInfoList").getJSONObject(1).toString(), FTheme.class);
        FavorableThemeActivity byTheme = Robolectric.buildActivity(FavorableThemeActivity.class,
                new Intent().putExtra("isBank", false).putExtra("theme", kind)).setup().get();
        // The theme request must yield exactly two activities, and the list must show their titles
        // in the same order.
        assertTitles(byTheme, api("GetAct", "action", "GetKindActList", "id", kind.getId(), "page", "1", "pageCount", "10"), 2);

        // A bank screen gets only a bankId. For bank 1 the list must hold three activities.
        FavorableThemeActivity byBank = Robolectric.buildActivity(FavorableThemeActivity.class,
                new Intent().putExtra("bankId", "1")).setup().get();
        ListView list = assertTitles(byBank, api("GetAct", "action", "GetBankActList", "id", "1", "page", "1", "pageCount", "10"), 3);
        list.performItemClick(null, 2, 2);
        Intent open = shadowOf(byBank).getNextStartedActivity();
        assertEquals(FavorableDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(((FActivity) list.getAdapter().getItem(2)).getTitle(), ((FActivity) open.getSerializableExtra("activity")).getTitle());

        // The first page fails; pulling up for more then loads the first page.
        System.setProperty("credit.server", "http://127.0.0.1:1");
        // Built while credit.server names port 1 on localhost, an address the test relies on to
        // refuse connections, so this screen's first page request fails.
        FavorableThemeActivity failed = Robolectric.buildActivity(FavorableThemeActivity.class, new Intent().putExtra("bankId", "1")).setup().get();
        settle(500);
        // The real server is restored before the pull, so the request that loading more sends
        // reaches it and the list ends up with page one's three titles.
        pointAtServer();
        loadMore(failed.findViewById(R.id.spFTheme));
        assertTitles(failed, api("GetAct", "action", "GetBankActList", "id", "1", "page", "1", "pageCount", "10"), 3);
    }

    private static ListView assertTitles(Activity a, JSONObject expected, int count) throws Exception {
        ListView list = a.findViewById(R.id.lvFavorableTheme);
        // Polls until the list has an adapter before counting rows.
        waitFor(() -> list.getAdapter() != null);
        JSONArray items = expected.getJSONArray("actInfoList");
        // The server's own count is checked first, so a change in server data fails here rather
        // than as a row mismatch.
        assertEquals(count, items.length());
        assertEquals(count, list.getAdapter().getCount());
        for (int i = 0; i < count; i++)
            assertEquals(items.getJSONObject(i).getString("title"), ((FActivity) list.getAdapter().getItem(i)).getTitle());
        return list;
    }
}
