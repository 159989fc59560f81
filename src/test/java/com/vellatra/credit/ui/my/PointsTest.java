/*
 * Checks the points features both logged out and logged in: task status, the points history, the
 * mall with redeem and lottery, and the exchange records. Each test builds a user whose points
 * come from calling the same server actions the point jobs call, stores it as the logged-in user,
 * then walks the screens by reading the intent each one starts. Balances are read back from the
 * server's UserInfo reply, so screen results are checked against server state. Failure paths use a
 * reply without its list, and a screen started while the server is unreachable that then loads
 * more once the server is back.
 */
package com.vellatra.credit.ui.my;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.vellatra.credit.AppCase;
import com.vellatra.credit.MyApp;
import com.vellatra.credit.R;
import com.vellatra.credit.db.UserInfo;
import com.vellatra.credit.model.Amass;
import com.vellatra.credit.model.User;
import com.vellatra.credit.ui.MainActivity;
import com.vellatra.credit.ui.login.LoginActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Task status, points history, points mall, redeem and lottery, exchange records. */
public class PointsTest extends AppCase {

    @Test
    public void taskStatusAndPointsHistory() throws Exception {
        // Built before any login, so the first row's detail link goes to login instead of the
        // records.
        ActivityController<AmassActivity> out = Robolectric.buildActivity(AmassActivity.class).setup(); // logged out: the mall sends to login
        RecyclerView first = out.get().findViewById(R.id.rlAmass);
        row(first, 0).findViewById(R.id.lyAmass_detail).performClick();
        next(out.get(), LoginActivity.class);
        // ModifyInfo earns 5 and a type-4 sign-in earns 2, giving the 7 awaited below, as the
        // history rows 完善资料+5 and 每日签到+2 confirm.
        User user = userWithPoints("ModifyInfo", "4");
        // After the resume the same row shows the points, and its link opens the task screen
        // instead of login.
        out.pause().resume(); // back from login: the points show and the records open
        waitFor(() -> "7".equals(text(row(first, 0), R.id.tvAmass_integral)));
        row(first, 0).findViewById(R.id.lyAmass_detail).performClick();
        assertEquals(TaskActivity.class.getName(), shadowOf(out.get()).getNextStartedActivity().getComponent().getClassName());

        Activity main = myTab();
        click(main, R.id.rlMy_Task);
        TaskActivity tasks = next(main, TaskActivity.class);
        waitFor(() -> "已完成".equals(text(tasks, R.id.tvTask_uploadInfo))); // the layout shows 未完成 until the reply
        // Only the profile and daily sign-in jobs were run, so only the first two tasks read 已完成.
        assertEquals("已完成 已完成 未完成 未完成 未完成", text(tasks, R.id.tvTask_uploadInfo) + " " + text(tasks, R.id.tvTask_daySignIn)
                + " " + text(tasks, R.id.tvTask_uploadPic) + " " + text(tasks, R.id.tvTask_quick) + " " + text(tasks, R.id.tvTask_limit));

        click(main, R.id.lyMy_amass);
        AmassActivity mall = next(main, AmassActivity.class);
        RecyclerView shop = mall.findViewById(R.id.rlAmass);
        row(shop, 0).findViewById(R.id.lyAmass_detail).performClick();
        TaskActivity history = next(mall, TaskActivity.class);
        RecyclerView rv = history.findViewById(R.id.rlTask);
        waitFor(() -> rv.getAdapter() != null);
        // Records come from the server with the same page size. The list holds one more row than
        // there are records, so record rows are read from position 1.
        JSONArray records = api("GetIntegral", "action", "MyIntegralRecord", "uId", user.getId(), "type", "0", "page", "1", "pageCount", "10")
                .getJSONArray("integralInfoList");
        assertEquals(records.length() + 1, rv.getAdapter().getItemCount());
        StringBuilder rows = new StringBuilder();
        for (int i = 1; i <= records.length(); i++)
            rows.append(text(row(rv, i), R.id.tvSimple_left)).append(text(row(rv, i), R.id.tvSimple_right)).append(' ');
        assertTrue(rows.toString(), rows.toString().contains("每日签到+2 完善资料+5 "));
        // A reply with ret 1 but no list stands in for a next page, and the rows must stay as they
        // were.
        HttpServer bare = answering("{\"ret\":\"1\",\"maxId\":\"0\"}", new AtomicInteger());   // a next page without its list
        loadMore(history.findViewById(R.id.svTask));
        // The wait gives the request time to finish before the server is stopped.
        settle(500);
        bare.stop(0);
        assertEquals(records.length() + 1, rv.getAdapter().getItemCount());
        pointAtServer();
        // The history is opened again with its own intent while the server is unreachable; once
        // the server is back, a load-more must show the same first page.
        assertEquals(records.length() + 1, loadMoreAfterFailure(TaskActivity.class, history.getIntent(), R.id.svTask, R.id.rlTask));
    }

    @Test
    public void redeemDeductsThenRefusesAndRecords() throws Exception {
        // This mix of jobs gives 23 points, the balance awaited on the mall's first row.
        User user = userWithPoints("CardReg", "ModifyInfo", "3", "4", "7");
        Activity main = myTab();
        click(main, R.id.lyMy_amass);
        ActivityController<AmassActivity> opened = Robolectric.buildActivity(AmassActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        AmassActivity mall = opened.get();
        RecyclerView shop = mall.findViewById(R.id.rlAmass);
        // The mall lists 11 rows, and it counts as ready only when both the rows and the balance
        // have arrived.
        waitFor(() -> shop.getAdapter().getItemCount() == 11 && "23".equals(text(row(shop, 0), R.id.tvAmass_integral)));
        // Row 2 is the phone credit item costing 20 points, as the title check below shows.
        row(shop, 2).performClick();
        MerchandiseDetailActivity item = next(mall, MerchandiseDetailActivity.class);
        assertEquals("手机话费10元 20 兑换", text(item, R.id.tvMerchandise_title) + " " + text(item, R.id.tvMerchandise_number)
                + " " + text(item, R.id.tvMerchandise_type));
        // The mall hands the balance to the detail screen as an int extra.
        assertEquals(23, item.getIntent().getIntExtra("integral", 0));

        click(item, R.id.btnMDetail_now);
        confirm("此次兑换将使用20积分,确定兑换吗?");
        waitFor(() -> shadowOf(item).peekNextStartedActivity() != null);
        SucceedActivity done = next(item, SucceedActivity.class);
        assertEquals("恭喜您 ! 兑换成功 !", text(done, R.id.tvSucceed_remind));
        // 23 - 20 leaves 3 on the server.
        assertEquals("3", points(user));

        // Keeping the last dialog lets the next check prove that no new confirmation opened.
        Dialog before = ShadowDialog.getLatestDialog();
        click(item, R.id.btnMDetail_now);
        // With 3 points against a cost of 20, the screen refuses with a snackbar before any dialog
        // opens.
        assertEquals("积分不够哦!", text(item, android.support.design.R.id.snackbar_text));
        assertSame(before, ShadowDialog.getLatestDialog());

        opened.pause().resume(); // back in the mall: it hands on the points the server now gives
        // After the resume the mall's row shows 3, and the detail screen opened next gets 3 as its
        // extra.
        waitFor(() -> "3".equals(text(row(shop, 0), R.id.tvAmass_integral)));
        row(shop, 2).performClick();
        assertEquals(3, next(mall, MerchandiseDetailActivity.class).getIntent().getIntExtra("integral", 0));

        // The success screen links to the exchange records, which hold the single redemption at
        // -20.
        click(done, R.id.tvSucceed_Record);
        ExchangeRecordActivity records = next(done, ExchangeRecordActivity.class);
        RecyclerView rv = records.findViewById(R.id.rvExchange);
        waitFor(() -> rv.getAdapter() != null);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("商品兑换 -20", text(row(rv, 0), R.id.tvSimpleExchange_title) + " " + text(row(rv, 0), R.id.tvSimpleExchange_integral));
        // Starting the records screen while the server is down, then loading more after it
        // returns, shows the same single row.
        assertEquals(1, loadMoreAfterFailure(ExchangeRecordActivity.class, null, R.id.svExchange, R.id.rvExchange));
    }

    @Test
    public void lotteryEndsInWinOrLoss() throws Exception {
        User user = userWithPoints("CardReg", "ModifyInfo", "7");
        // Row 0 of the shop list is read into an Amass and passed in the intent; the next line
        // checks it is type 1 at 10 points.
        Amass lottery = new Gson().fromJson(api("GetIntegral", "action", "GetShopList", "page", "1", "pageCount", "10")
                .getJSONArray("shopInfoList").getJSONObject(0).toString(), Amass.class);
        assertEquals("1 10", lottery.getType() + " " + lottery.getIntegral());
        MerchandiseDetailActivity item = Robolectric.buildActivity(MerchandiseDetailActivity.class,
                new Intent().putExtra("amass", lottery).putExtra("integral", 10)).setup().get();
        click(item, R.id.btnMDetail_now);
        confirm("此次抽奖将使用10积分,确定抽奖吗?");
        // A one-slot array lets the lambda record a loss.
        String[] lost = new String[1];
        waitFor(() -> {
            // Each poll moves the clock 200 ms so the draw animation can advance.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            TextView t = ShadowDialog.getLatestDialog().findViewById(R.id.tvDialog_text);
            // A loss shows this text in the dialog and a win starts the success screen, so either
            // one ends the wait.
            if (t != null && "很遗憾未中奖".equals(t.getText().toString())) lost[0] = "lost";
            return lost[0] != null || shadowOf(item).peekNextStartedActivity() != null;
        });
        if (lost[0] == null) {
            SucceedActivity won = next(item, SucceedActivity.class);
            assertEquals("恭喜您 ! 中奖啦 !", text(won, R.id.tvSucceed_remind));
        } else {
            // After a loss, two more seconds pass and still no screen may start.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertNull(shadowOf(item).peekNextStartedActivity());
        }
        // A second screen built from the same intent draws again and is paused, saved and stopped
        // while the draw runs.
        ActivityController<MerchandiseDetailActivity> left = Robolectric.buildActivity(MerchandiseDetailActivity.class, item.getIntent()).setup();
        click(left.get(), R.id.btnMDetail_now);
        confirm("此次抽奖将使用10积分,确定抽奖吗?");
        shadowOf(Looper.getMainLooper()).idle();
        left.pause().saveInstanceState(new Bundle()).stop(); // the user leaves during the animation: it still ends
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // The draw has ended once the dialog fragment tagged MerchandiseDialog is gone, even
            // with the screen stopped.
            return left.get().getSupportFragmentManager().findFragmentByTag("MerchandiseDialog") == null;
        });
        assertEquals("0", points(user));
    }

    /** Logged-in user with points earned by the app's point jobs as they call the server, stored as login stores it. */
    private static User userWithPoints(String... jobs) throws Exception {
        // Each job name picks a server action: CardReg posts a card registration, ModifyInfo a
        // profile update, and any other name a daily points claim of that type.
        User u = loggedInUser();
        for (String job : jobs) {
            if (job.equals("CardReg"))
                api("GetCard", "action", job, "uId", u.getId(), "name", "王五", "mobile", "13712345678", "money", "1000", "device", "Android");
            else if (job.equals("ModifyInfo")) api("GetInfo", "action", job, "mobile", u.getMobile(), "name", "王五");
            else api("GetIntegral", "action", "GetDayIntegral", "uId", u.getId(), "type", job);
        }
        // The user is read back so the stored copy carries the points just earned.
        User fresh = new Gson().fromJson(api("GetInfo", "action", "UserInfo", "mobile", u.getMobile()).getJSONObject("userInfo").toString(), User.class);
        // The stored copy gets an 8 by 8 bitmap as its portrait.
        fresh.setPortrait(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        new UserInfo(MyApp.getInstance()).updateData(fresh);
        return fresh;
    }

    /** The first page fails on a closed port; a load-more then loads the first page. Gives the rows shown. */
    private int loadMoreAfterFailure(Class<? extends Activity> cls, Intent intent, int spring, int list) {
        System.setProperty("credit.server", "http://127.0.0.1:1");
        // Resetting the toast count means the wait below sees only this screen's error toast.
        ShadowToast.reset();
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        pointAtServer();
        // The first load-more after the failure must fetch the first page.
        loadMore(a.findViewById(spring));
        RecyclerView rv = a.findViewById(list);
        waitFor(() -> rv.getAdapter() != null);
        return rv.getAdapter().getItemCount();
    }

    private static String points(User user) throws Exception {
        return api("GetInfo", "action", "UserInfo", "mobile", user.getMobile()).getJSONObject("userInfo").getString("integral");
    }

    private static void confirm(String message) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message is compared exactly, cost included, before confirming.
        assertEquals(message, ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static Activity myTab() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.lyMain_my);
        // Clears the intents started while the home screen opened, so next() sees only those from
        // the taps that follow.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }
}
