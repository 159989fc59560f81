/*
 * Tests cover the tools on the service tab: bank hotline and SMS intents, and bank lists for the
 * progress and activation pages. They also cover the nine-question limit test with its five grade
 * buckets, the instalment calculator's sums and choice dialogs, the tips list after a failed first
 * load, and loan kinds with their rows. Expected values are mostly read from the server API within
 * the same test, so each screen is compared with the data behind it. answer ticks options on the
 * limit list after forcing a layout, choose and cancel drive the rate screen's dialogs, and sums
 * joins the three result labels.
 */
package com.vellatra.credit.ui.window;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;
import com.vellatra.credit.AppCase;
import com.vellatra.credit.R;
import com.vellatra.credit.adapter.LimitAdapter;
import com.vellatra.credit.model.User;
import com.vellatra.credit.ui.my.BankListActivity;
import com.vellatra.credit.ui.my.BankServiceActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static com.vellatra.credit.ui.main.HomeTest.count;
import static com.vellatra.credit.ui.main.HomeTest.open;
import static com.vellatra.credit.ui.main.HomeTest.pull;
import static com.vellatra.credit.ui.main.HomeTest.row;
import static com.vellatra.credit.ui.main.HomeTest.serviceTab;
import static com.vellatra.credit.ui.main.HomeTest.started;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The service tab's tools: bank services, progress and activation, limit test, tips, instalments, loans. */
public class ToolsTest extends AppCase {

    @Test
    public void bankServiceDialsAndTexts() throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        for (String s : new String[]{"tel", "smsto"}) {                  // the device's dialler and SMS app
            ComponentName c = new ComponentName("device", "device." + s);
            pm.addActivityIfNotPresent(c);
            // ACTION_DIAL for tel and ACTION_SENDTO for smsto, each with CATEGORY_DEFAULT, so the
            // implicit intents from the bank page resolve.
            IntentFilter f = new IntentFilter(s.equals("tel") ? Intent.ACTION_DIAL : Intent.ACTION_SENDTO);
            f.addCategory(Intent.CATEGORY_DEFAULT);
            f.addDataScheme(s);
            pm.addIntentFilterForActivity(c, f);
        }
        Activity list = open(serviceTab(), R.id.lyService_bank, BankListActivity.class);
        RecyclerView rv = list.findViewById(R.id.rlBank);
        waitFor(() -> rv.getAdapter() != null);
        // The bank list holds ten entries, and row 0 is 招商银行, whose numbers the clicks below
        // check.
        assertEquals(10, rv.getAdapter().getItemCount());
        row(rv, 0).performClick();
        // started(list) gives the intent the row click fired, so the service page is built with
        // that bank's extras.
        Activity bank = Robolectric.buildActivity(BankServiceActivity.class, started(list)).setup().get();
        assertEquals("招商银行", text(bank, R.id.tvHeader_Title));
        click(bank, R.id.rlBank_line);                                   // "客服热线：拨打95555"
        Intent dial = started(bank);
        assertEquals(Intent.ACTION_DIAL + " tel:95555", dial.getAction() + " " + dial.getData());
        click(bank, R.id.rlBank_manpower);                               // "人工服务：拨打95555 > 按0"
        assertEquals("tel:95555", started(bank).getData().toString());
        click(bank, R.id.rlBank_bill);                                   // "发送ZD到95555"
        Intent sms = started(bank);
        // Action, target and SMS body are joined into one string, so a single assertion checks
        // SENDTO to smsto:95555 with body ZD.
        assertEquals(Intent.ACTION_SENDTO + " smsto:95555 ZD", sms.getAction() + " " + sms.getData() + " " + sms.getStringExtra("sms_body"));
        row(rv, 2).performClick();                                       // 中国银行 has no points service
        Activity other = Robolectric.buildActivity(BankServiceActivity.class, started(list)).setup().get();
        assertEquals(View.GONE, other.findViewById(R.id.rlBank_amass).getVisibility());
    }

    @Test
    public void progressAndActivationListBanksWithTheirPages() throws Exception {
        Activity main = serviceTab();
        // Requesting 30 banks on a single page gives the full list that both query pages are
        // compared with.
        JSONArray banks = api("GetCard", "action", "GetBankList", "page", "1", "pageCount", "30").getJSONArray("bankInfoList");
        int[] entries = {R.id.lyService_schedule, R.id.lyService_activation};
        String[] keys = {"url1Str", "url2Str"};
        for (int e = 0; e < 2; e++) {
            List<String> urls = new ArrayList<>();
            // The expected rows are the banks whose URL for this entry is non-empty, in list
            // order. The page must show exactly that many, and its last row must pass the last
            // URL.
            for (int i = 0; i < banks.length(); i++)
                if (!banks.getJSONObject(i).getString(keys[e]).isEmpty()) urls.add(banks.getJSONObject(i).getString(keys[e]));
            Activity q = open(main, entries[e], QueryBankActivity.class);
            waitFor(() -> count(q, R.id.rlQueryBank) == urls.size());
            row(q.findViewById(R.id.rlQueryBank), urls.size() - 1).performClick();
            assertEquals(urls.get(urls.size() - 1), started(q).getStringExtra("url"));
            // Only the progress page, entry 0, carries the hint to query seven days after
            // applying.
            if (e == 0) assertEquals("建议申请资料提交7日后查询", text(q, R.id.tvQueryBank_top));
        }
    }

    @Test
    public void limitTestScoresBuckets() throws Exception {
        User user = loggedInUser();
        Activity main = serviceTab();
        click(main, R.id.lyService_limit);
        Intent start = started(main);
        // answers per question (indices; "+" joins a multi-choice), the grade they make, and the bucket shown
        String[][] cases = {
                {"0 0 4 0 0 0 0 0 0", "2000元", "1"},       // 6.0
                {"1 0 4 0 0 0 0 0 0", "5000元", "2"},       // 6.5
                {"3 3 5 1 0 0 0 0 0", "1万元", "3"},        // 10.5
                {"3 3 5 3 4 0 0 1 0", "15000元", "4"},      // 13.5
                {"3 3 5 3 4 0+1 1 3 0", "3万元", "5"}};     // 16.5
        // Each case builds a fresh LimitActivity from the same start intent, so no answers carry
        // over between cases.
        for (String[] c : cases) {
            Activity a = Robolectric.buildActivity(LimitActivity.class, start).setup().get();
            click(a, R.id.btnLimit_in);
            String[] answers = c[0].split(" ");
            for (int q = 0; q < 9; q++) {
                // Only in the first case, at question index 5, an empty answer is tried first. The
                // snackbar refuses it and the progress stays at 60%, and then the real answer goes
                // through.
                if (q == 5 && c == cases[0]) {                          // nothing chosen: refused
                    answer(a, "");
                    click(a, R.id.btnLimit_next);
                    assertEquals("至少选一个", text(a, android.support.design.R.id.snackbar_text));
                    assertEquals("60%", text(a, R.id.tvLimit_percent));
                }
                answer(a, answers[q]);
                click(a, R.id.btnLimit_next);
            }
            // Three simulated seconds let the result appear. The bank image is then awaited
            // because it only becomes a BitmapDrawable once loaded.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            ImageView card = a.findViewById(R.id.ivLimit_bank);
            waitFor(() -> card.getDrawable() instanceof BitmapDrawable);
            assertEquals("可以获得" + c[1] + "额度的信用卡", text(a, R.id.tvLimit_text));
            click(a, R.id.btnLimit_apply);
            // The apply button must open the first card of the bucket's cScore, read from the same
            // API with a page size of 1.
            assertEquals(api("GetCard", "action", "CardList", "cScore", c[2], "page", "1", "pageCount", "1")
                    .getJSONArray("cardInfoList").getJSONObject(0).getString("urlStr"), started(a).getStringExtra("url"));
        }
        // Finishing the test marks creditTest as 1 in the user's points status.
        assertEquals("1", api("GetIntegral", "action", "GetIntegralStatus", "uId", user.getId())
                .getJSONObject("integralStatusInfo").getString("creditTest"));
        LimitAdapter two = new LimitAdapter(main, new ArrayList<>(Arrays.asList("0.5,甲", "1.0,乙")), false);
        ListView lv = new ListView(main);
        // The row from getView(0) is passed as the convertView for position 1. The selector must
        // still hold only 0.5, so rebinding a reused row does not move or add a tick.
        two.getView(1, two.getView(0, null, lv), lv);                    // the first row's view is reused for the second
        assertEquals("[0.5]", two.getSelector().toString());             // the first stays ticked
        AtomicInteger asked = new AtomicInteger();
        // The server from answering replies ret 1 without any card and counts the requests it gets
        // in asked.
        HttpServer none = answering("{\"ret\":\"1\"}", asked);                 // a server that has no card
        Activity a = Robolectric.buildActivity(LimitActivity.class, start).setup().get();
        click(a, R.id.btnLimit_in);
        // The loop's update clause presses next after each all-zero answer, nine times in all.
        for (int q = 0; q < 9; q++, click(a, R.id.btnLimit_next)) answer(a, "0");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> asked.get() == 2);                                // the day's points and the card list
        settle(500);
        // Without a card the grade text still appears, and all-zero answers fall into the 2000元
        // bucket.
        assertEquals("可以获得2000元额度的信用卡", text(a, R.id.tvLimit_text));
        none.stop(0);
    }

    @Test
    public void instalmentSums() throws Exception {
        Activity rate = open(serviceTab(), R.id.lyService_rate, RateActivity.class);
        click(rate, R.id.btnRate_calculate);
        // Bank, term and amount are checked in that order. A lone dot is not a number, so the
        // amount still counts as missing.
        assertEquals("请选择银行", ShadowToast.getTextOfLatestToast());
        choose(rate, R.id.rlRate_bank, 0);
        click(rate, R.id.btnRate_calculate);
        assertEquals("请选择期数", ShadowToast.getTextOfLatestToast());
        choose(rate, R.id.rlRate_number, 2);
        assertEquals("12期", text(rate, R.id.tvRate_number));
        click(rate, R.id.btnRate_calculate);
        assertEquals("请输入分期金额", ShadowToast.getTextOfLatestToast());
        setText(rate, R.id.etRate_price, ".");                           // no number yet
        click(rate, R.id.btnRate_calculate);
        assertEquals("请输入分期金额", ShadowToast.getTextOfLatestToast());
        setText(rate, R.id.etRate_price, "10000");                      // 招商银行 12期 at 0.0075
        click(rate, R.id.btnRate_calculate);
        // 10000 at 0.0075 gives a monthly fee of 75, times 12 is 900, and the monthly repayment is
        // 10000 / 12 + 75 = 908.33.
        assertEquals("￥ 75 ￥ 900 ￥ 908.33", sums(rate));
        // A cancelled dialog must leave the earlier bank and term in force, even though a row was
        // tapped before cancelling.
        cancel(rate, R.id.rlRate_bank, 1);                               // another bank tapped, then cancelled
        cancel(rate, R.id.rlRate_number, 0);                             // likewise a term
        // With -1 choose taps nothing and returns the row that was ticked on opening, and
        // confirming keeps that choice.
        assertEquals(2, choose(rate, R.id.rlRate_number, -1));            // 12期 stands, at 招商银行's rate
        click(rate, R.id.btnRate_calculate);
        assertEquals("￥ 75 ￥ 900 ￥ 908.33", sums(rate));
        // Picking another bank clears the term, which is why the next calculate asks for the term
        // again.
        choose(rate, R.id.rlRate_bank, 1);                               // another bank needs its term again
        assertEquals(1, choose(rate, R.id.rlRate_bank, -1));              // the dialog ticks the bank that stands
        click(rate, R.id.btnRate_calculate);
        assertEquals("请选择期数", ShadowToast.getTextOfLatestToast());
        assertEquals(0, choose(rate, R.id.rlRate_number, -1));            // 工商银行 3期 at 0.0055, ticked and applied
        setText(rate, R.id.etRate_price, "1000");
        click(rate, R.id.btnRate_calculate);
        // 1000 at 0.0055 over 3 terms gives a fee of 5.5, a total of 16.5, and a repayment of 1000
        // / 3 + 5.5 = 338.83.
        assertEquals("￥ 5.5 ￥ 16.5 ￥ 338.83", sums(rate));
    }

    @Test
    public void tipsPageAndOpenArticles() throws Exception {
        Activity main = serviceTab();
        System.setProperty("credit.server", "http://127.0.0.1:1");      // the first page fails
        Activity tips = open(main, R.id.lyService_strategy, StrategyActivity.class);
        waitFor(() -> "网络出错".equals(ShadowToast.getTextOfLatestToast()));
        // The app is pointed back at the fake server before the list is pulled, so the next load
        // succeeds.
        pointAtServer();
        loadMore(tips.findViewById(R.id.spStrategy));                    // the empty list pulled up
        JSONArray news = api("GetNews", "action", "GetNewsList", "page", "1", "pageCount", "100").getJSONArray("newsInfoList");
        // Pulling up the empty list loads a first page of ten rows. After pull, the rows must
        // reach the full count fetched with a page size of 100.
        waitFor(() -> count(tips, R.id.rlStrategy) == 10);
        pull(tips.findViewById(R.id.spStrategy), false);
        waitFor(() -> count(tips, R.id.rlStrategy) == news.length());
        row(tips.findViewById(R.id.rlStrategy), news.length() - 1).performClick();
        // The last row's click must pass the article URL built from that news item's id.
        assertEquals("http://card.cardhub.example/m/NewsInfo.aspx?id=" + news.getJSONObject(news.length() - 1).getString("id"),
                started(tips).getStringExtra("url"));
    }

    @Test
    public void loanKindOpensItsLoans() throws Exception {
        Activity kinds = open(serviceTab(), R.id.lyService_loan, ToLoanActivity.class);
        JSONArray all = api("GetProduct", "action", "GetKindProductList").getJSONArray("productKindInfoList");
        // The kinds list shows every kind from the API, and row 1 opens its loans with the kind's
        // name as the title and one row per product.
        waitFor(() -> count(kinds, R.id.lvToLoan) == all.length());
        row(kinds.findViewById(R.id.lvToLoan), 1).performClick();
        Activity loans = Robolectric.buildActivity(ToLoanDActivity.class, started(kinds)).setup().get();
        JSONObject kind = all.getJSONObject(1);
        assertEquals(kind.getString("kind"), text(loans, R.id.tvHeader_Title));
        assertEquals(kind.getJSONArray("productInfoList").length(), count(loans, R.id.rvToLoanD));
        row(loans.findViewById(R.id.rvToLoanD), 1).performClick();
        assertEquals(kind.getJSONArray("productInfoList").getJSONObject(1).getString("urlStr"), started(loans).getStringExtra("url"));
        row(kinds.findViewById(R.id.lvToLoan), 0).performClick();        // a hot loan, a newest one, one without a mark
        RecyclerView rv = Robolectric.buildActivity(ToLoanDActivity.class, started(kinds)).setup().get().findViewById(R.id.rvToLoanD);
        // Rows 1 and 2 are rebound with position 0's hot loan. The reused newest row must show 热门
        // with no colour filter left on its label image, and the plain row's content must be
        // visible.
        RecyclerView.ViewHolder newest = rv.getChildViewHolder(row(rv, 1)), plain = rv.getChildViewHolder(row(rv, 2));
        ((RecyclerView.Adapter) rv.getAdapter()).bindViewHolder(newest, 0);   // their rows reused for the hot loan
        ((RecyclerView.Adapter) rv.getAdapter()).bindViewHolder(plain, 0);
        assertEquals("热门 null " + View.VISIBLE, text(newest.itemView, R.id.tvSimple_Label) + " " + ((ImageView) newest.itemView
                .findViewById(R.id.ivSimple_Label)).getColorFilter() + " " + plain.itemView.findViewById(R.id.tvSimple_content).getVisibility());
    }

    /** Ticks exactly the given options ("2", "0+1", "" for none) of the current question. */
    private static void answer(Activity a, String picks) {
        ListView lv = a.findViewById(R.id.lvLimit);
        // Measures at exactly 720 pixels wide with an unspecified height, then lays out, so the
        // list creates the child rows that getChildAt reads.
        lv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), 0);
        lv.layout(0, 0, 720, lv.getMeasuredHeight());
        for (int i = 0; i < lv.getChildCount(); i++) {
            // Wrapping both sides in + makes each match exact. Picks 0+1 become +0+1+, which
            // contains +1+ for i = 1 but not +11+, and an empty pick gives ++, which ticks
            // nothing.
            boolean want = ("+" + picks + "+").contains("+" + i + "+");
            View box = lv.getChildAt(i).findViewById(R.id.cbSimple);
            // Rows without a checkbox are single-choice radio rows, clicked only when wanted
            // because a click cannot untick them. Checkbox rows are clicked only when their state
            // differs from the wanted one.
            if (box == null) {
                if (want) lv.getChildAt(i).findViewById(R.id.rbSimple).performClick();
            } else if (((CheckBox) box).isChecked() != want) box.performClick();
        }
    }

    /** Opens a choice dialog, taps its row (none when pos < 0) and confirms; gives the row ticked when it opened. */
    private static int choose(Activity a, int id, int pos) {
        click(a, id);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Read before any tap; getCheckedItemPosition gives -1, ListView.INVALID_POSITION, when
        // nothing is ticked.
        int ticked = d.getListView().getCheckedItemPosition();
        if (pos >= 0) d.getListView().performItemClick(null, pos, pos);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ticked;
    }

    /** Opens a choice dialog, taps its row and cancels. */
    private static void cancel(Activity a, int id, int pos) {
        click(a, id);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getListView().performItemClick(null, pos, pos);
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    private static String sums(Activity a) {
        // Joins the fee, total interest and repayment labels with spaces, so an expected string
        // such as ￥ 75 ￥ 900 ￥ 908.33 checks all three at once.
        return text(a, R.id.tvRate_Interest) + " " + text(a, R.id.tvRate_TotalInterest) + " " + text(a, R.id.tvRate_repayment);
    }
}
