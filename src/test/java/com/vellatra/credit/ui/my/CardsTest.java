/*
 * Robolectric tests drive the card screens through their real views and check each outcome twice:
 * on screen, and in what the server then returns through api calls. Screens are built one at a
 * time. Each test reads the intent an activity started, builds the target activity from it and
 * hands results back with receiveResult, so the order of clicks, waits and results matters.
 * Private helpers find started intents, count and lay out recycler rows, drag wheel pickers and
 * read scheduled alarms from the shadow AlarmManager. Cards are seeded straight through the
 * AddCard action, so list, detail, reminder and alarm checks start from known repay days.
 */
package com.vellatra.credit.ui.my;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TimePicker;

import com.vellatra.credit.AppCase;
import com.vellatra.credit.R;
import com.vellatra.credit.model.Remind;
import com.vellatra.credit.model.User;
import com.vellatra.credit.service.AlarmReceiver;
import com.vellatra.credit.ui.MainActivity;
import com.vellatra.credit.widget.city.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My cards: list, bind, detail, edit, unbind, reminders, alarms and the notification, against the server replacement. */
public class CardsTest extends AppCase {

    /**
     * Adds a first card through the form with a picked bank and a second one through the server,
     * then checks the list totals and the detail page figures.
     */
    @Test
    public void bindCardThenListAndDetail() throws Exception {
        User u = loggedInUser();
        // The list is opened from the My tab's card entry, so the intent carries whatever that
        // entry puts in it; an account with no cards shows the empty view first.
        ActivityController<CardActivity> list = Robolectric.buildActivity(CardActivity.class, fromMy(R.id.lyMy_Card, CardActivity.class)).setup();
        waitFor(() -> list.get().findViewById(R.id.lyCard_empty).getVisibility() == View.VISIBLE);
        click(list.get(), R.id.vAdd_card);
        Intent form = startedIntent(list.get(), AddCardActivity.class);
        assertEquals("AddCard", form.getStringExtra("flag"));
        Activity add = Robolectric.buildActivity(AddCardActivity.class, form).setup().get();

        click(add, R.id.rlAddCard_bank);
        Intent pick = startedIntent(add, BankListActivity.class);
        assertEquals("AddCard", pick.getStringExtra("flag"));
        Activity banks = Robolectric.buildActivity(BankListActivity.class, pick).setup().get();
        // Bank rows arrive asynchronously, so the click waits until the adapter holds at least
        // one.
        waitFor(() -> count(banks, R.id.rlBank) > 0);
        row(banks, R.id.rlBank, 0).performClick();
        // Tapping a bank row sets the bank list's result, which is then handed to the form by hand
        // because Robolectric does not link the two activities.
        Intent chosen = shadowOf(banks).getResultIntent();
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, chosen);
        assertEquals(chosen.getStringExtra("name"), text(add, R.id.tvAddCard_bank));

        setText(add, R.id.etAddCard_card, "62258812345678901");     // 17 digits: refused
        setText(add, R.id.etAddCard_name, "张三");
        setText(add, R.id.etAddCard_credit, "20000");
        click(add, R.id.tvHeader_Right);
        assertEquals("请输入正确的信用卡号", ShadowToast.getTextOfLatestToast());
        // With 16 digits the field reformats into groups of four, as the next assertion checks.
        setText(add, R.id.etAddCard_card, "6225881234567890");
        assertEquals("6225 8812 3456 7890", text(add, R.id.etAddCard_card));
        // Each step count is one less than the value read back: 9 rows give bill day 10 and 24
        // rows give repay day 25, so the wheels start at their first entry.
        wheel(add, R.id.rlAddCard_bill, 9);      // the wheel gives what was picked
        wheel(add, R.id.rlAddCard_repay, 24);
        // One step on the advance wheel is saved as 提前2天 in the stored card.
        wheel(add, R.id.rlRemind_date, 1);
        assertEquals("10", text(add, R.id.tvAddCard_billDay));
        click(add, R.id.tvHeader_Right);
        // Saving posts to the server. The form finishing shows that the reply came back, and only
        // then is the card read from the server list.
        waitFor(add::isFinishing);
        // The card from the form is the only one at this point, so index 0 is that card; it is
        // saved with remind 是 and the advance picked above.
        JSONObject c = cards(u).getJSONObject(0);
        assertEquals("6225881234567890|10|25|20000|是|提前2天|" + chosen.getStringExtra("name"), c.getString("card") + "|" + c.getString("billDay")
                + "|" + c.getString("repayDay") + "|" + c.getString("credit") + "|" + c.getString("remind") + "|" + c.getString("remindDay") + "|" + c.getString("bank"));

        // This second card, with limit 5000, bill day 3 and repay day 21, skips the form so the
        // list totals can be checked against two known limits.
        api("GetCard", "action", "AddCard", "uId", u.getId(), "bankId", chosen.getStringExtra("id"), "card", "4367420011112222",
                "name", "张三", "credit", "5000", "billDay", "3", "repayDay", "21", "limit", "2030-01", "device", "Android");
        // After the pause and resume the list shows the card that was added straight through the
        // server.
        list.pause().resume();
        waitFor(() -> count(list.get(), R.id.rlCard_list) == 3);     // two cards + the add footer
        assertEquals("2", text(list.get(), R.id.tvCard_number));
        // The total is the sum of the two limits in units of 万: 20000 + 5000 = 25000, shown as 2.5
        // 万元.
        assertEquals("2.5 万元", text(list.get(), R.id.tvCard_price));
        // Row 0 is the card added through the form, as the detail assertions on 7890 and bill day
        // 10 show.
        row(list.get(), R.id.rlCard_list, 0).performClick();
        Activity detail = Robolectric.buildActivity(CardDetailActivity.class, startedIntent(list.get(), CardDetailActivity.class)).setup().get();
        // The detail masks every digit but the last four.
        assertEquals("**** **** **** 7890", text(detail, R.id.tvCard_cardNumber));
        assertEquals(c.getString("bank"), text(detail, R.id.tvCard_name));
        assertEquals("账单日 : 10 日|还款日 : 25 日|卡片额度 : 20000 元", text(detail, R.id.tvCard_zd) + "|"
                + text(detail, R.id.tvCard_hk) + "|" + text(detail, R.id.tvCard_ed));
        // getNoInterest is private, so it is reached by reflection, and the shown free days are
        // compared with its result for repay 25, bill 10 and today.
        Method free = CardDetailActivity.class.getDeclaredMethod("getNoInterest", int.class, int.class, int.class);
        free.setAccessible(true);
        int today = Calendar.getInstance().get(Calendar.DATE);
        assertEquals("刷卡免息 : " + free.invoke(detail, 25, 10, today) + " 日", text(detail, R.id.tvCard_mx));
        // 免息期: 还款日 <, > 或 = 账单日, 今天在账单日之前或之后 (30 天一月)
        int[][] cases = {{5, 20, 10, 26}, {5, 20, 25, 40}, {25, 10, 5, 20}, {25, 10, 15, 41}, {10, 10, 5, 36}, {10, 10, 15, 56}};
        // Each row holds repay day, bill day, today and the expected free days. For example, repay
        // 25, bill 10 and today 15 must give 41.
        for (int[] k : cases) assertEquals(k[3], free.invoke(detail, k[0], k[1], k[2]));
    }

    /**
     * Edits a seeded card's limit and bill day from the detail page, then unbinds it and checks
     * that the list falls back to empty.
     */
    @Test
    public void editThenUnbindCard() throws Exception {
        User u = loggedInUser();
        String bankId = bank(0).getString("id");
        // The seeded card has bill day 20, repay day 5 and limit 8000, as addCard fixes them.
        addCard(u, bankId, "5");
        ActivityController<CardActivity> list = Robolectric.buildActivity(CardActivity.class, fromMy(R.id.lyMy_Card, CardActivity.class)).setup();
        // One card plus the add footer gives two rows.
        waitFor(() -> count(list.get(), R.id.rlCard_list) == 2);
        row(list.get(), R.id.rlCard_list, 0).performClick();
        // The list is paused here and resumed at the end, so the resume is what makes it reload
        // after the unbind.
        list.pause();
        Activity detail = Robolectric.buildActivity(CardDetailActivity.class, startedIntent(list.get(), CardDetailActivity.class)).setup().get();

        // The header's right button on the detail opens the same form used for adding, this time
        // for editing.
        click(detail, R.id.tvHeader_Right);
        Intent edit = startedIntent(detail, AddCardActivity.class);
        Activity form = Robolectric.buildActivity(AddCardActivity.class, edit).setup().get();
        // When editing, the card number field is disabled, so only the other fields can change.
        assertFalse(form.findViewById(R.id.etAddCard_card).isEnabled());
        setText(form, R.id.etAddCard_credit, "30000");
        // Seven steps land on bill day 8, one more than the steps, as in the add test.
        wheel(form, R.id.rlAddCard_bill, 7);
        click(form, R.id.tvHeader_Right);
        waitFor(form::isFinishing);
        // The edited values reach the detail only through this result, so the detail checks below
        // depend on delivering it.
        shadowOf(detail).receiveResult(edit, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        // 编辑后: 仍显示银行名, 带单位, 免息期按新账单日重算
        String bankName = text(detail, R.id.tvCard_name);
        assertEquals("账单日 : 8 日|卡片额度 : 30000 元|" + bankName, text(detail, R.id.tvCard_zd) + "|"
                + text(detail, R.id.tvCard_ed) + "|" + cards(u).getJSONObject(0).getString("bank"));
        Method free = CardDetailActivity.class.getDeclaredMethod("getNoInterest", int.class, int.class, int.class);
        free.setAccessible(true);
        // Repay day stays 5 from the seed while the bill day is now 8, so the free days must be
        // worked out again with the new bill day.
        assertEquals("刷卡免息 : " + free.invoke(detail, 5, 8, Calendar.getInstance().get(Calendar.DATE)) + " 日", text(detail, R.id.tvCard_mx));
        JSONObject c = cards(u).getJSONObject(0);
        assertEquals("30000|8", c.getString("credit") + "|" + c.getString("billDay"));

        // A second edit form is opened only to reach its delete button.
        click(detail, R.id.tvHeader_Right);
        Activity del = Robolectric.buildActivity(AddCardActivity.class, startedIntent(detail, AddCardActivity.class)).setup().get();
        click(del, R.id.btnAddCard_delete);
        // Unbinding asks for confirmation. The positive button is pressed and the main looper
        // idled so the request starts.
        confirm((AlertDialog) ShadowDialog.getLatestDialog());
        // The form and the detail both finish after a successful unbind, so the test waits for the
        // two together.
        waitFor(() -> del.isFinishing() && detail.isFinishing());
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, cards(u).length());
        list.resume();
        waitFor(() -> list.get().findViewById(R.id.lyCard_empty).getVisibility() == View.VISIBLE);
    }

    /**
     * Turns on a reminder for one of two seeded cards through the reminder screen, then checks the
     * saved values, the reminder list and the single daily alarm.
     */
    @Test
    public void setReminderThenRemindList() throws Exception {
        User u = loggedInUser();
        String bankId = bank(0).getString("id");
        addCard(u, bankId, "5");
        addCard(u, bankId, "6");
        ActivityController<CardActivity> list = Robolectric.buildActivity(CardActivity.class, fromMy(R.id.lyMy_Card, CardActivity.class)).setup();
        waitFor(() -> count(list.get(), R.id.rlCard_list) == 3);
        row(list.get(), R.id.rlCard_list, 0).performClick();
        Activity detail = Robolectric.buildActivity(CardDetailActivity.class, startedIntent(list.get(), CardDetailActivity.class)).setup().get();
        click(detail, R.id.rlCard_remind);
        Activity remind = Robolectric.buildActivity(UpdateRemindActivity.class, startedIntent(detail, UpdateRemindActivity.class)).setup().get();
        // The switch is flipped first; the date, count and time rows follow.
        click(remind, R.id.scRemindSwitch);
        click(remind, R.id.rlRemind_date);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 2 of the advance list is read back below as 提前3天.
        d.getListView().performItemClick(null, 2, 2);
        confirm(d);
        click(remind, R.id.rlRemind_num);
        AlertDialog n = (AlertDialog) ShadowDialog.getLatestDialog();
        n.getListView().performItemClick(null, 1, 1);                  // 每天提醒
        confirm(n);
        click(remind, R.id.rlRemind_time);
        AlertDialog t = (AlertDialog) ShadowDialog.getLatestDialog();
        // Hour 8 and minute 5 are saved as 08:05, padded to two digits.
        TimePicker picker = t.findViewById(R.id.timePicker);
        picker.setCurrentHour(8);
        picker.setCurrentMinute(5);
        confirm(t);
        click(remind, R.id.tvHeader_Right);
        waitFor(remind::isFinishing);
        assertEquals("提醒设置成功", ShadowToast.getTextOfLatestToast());
        // The screen hands the saved reminder back as a serializable extra as well as storing it
        // on the server.
        Remind r = (Remind) shadowOf(remind).getResultIntent().getSerializableExtra("remind");
        assertEquals("是|提前3天|08:05", r.getRemind() + "|" + r.getRemindDay() + "|" + r.getRemindTime());
        JSONObject c = cards(u).getJSONObject(0);
        assertEquals("是|提前3天|08:05", c.getString("remind") + "|" + c.getString("remindDay") + "|" + c.getString("remindTime"));

        Activity reminders = Robolectric.buildActivity(RemindActivity.class, fromMy(R.id.rlMy_Remind, RemindActivity.class)).setup().get();
        // The card without a reminder is left out of this list and gets no alarm.
        waitFor(() -> count(reminders, R.id.rlRemind_list) == 1);      // only the card with remind 是
        assertEquals(1, alarms().size());
        // Each alarm's PendingIntent uses the card id as its request code, which is also how
        // alarm() finds an alarm by card.
        assertEquals(Integer.parseInt(c.getString("id")), shadowOf(alarms().get(0).operation).getRequestCode());
        // 每天提醒 gives a repeating alarm one day apart.
        assertEquals(AlarmManager.INTERVAL_DAY, alarms().get(0).interval);
    }

    /** The card list schedules one alarm per reminded card at repay day - advance, remindTime (GMT+8); it names the bank. */
    @Test
    public void cardListAlarmsAndNotification() throws Exception {
        // The default zone is set to GMT+8 so the app and the expected instants below agree. The
        // finally block puts the old zone back so later tests are unaffected.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        try {
            User u = loggedInUser();
            JSONObject bank = bank(1);
            ZonedDateTime now = ZonedDateTime.now(ZoneId.of("GMT+8"));
            // Card a is due today and reminded one day early at 0:00. That time falls before
            // today, and the asserted trigger is tomorrow at midnight.
            String a = addCard(u, bank.getString("id"), String.valueOf(now.getDayOfMonth()));    // 还款日是今天: 提前后为负, 取 0, 已过则明天
            // Card b is due in ten days and reminded three days early at 21:30, so its trigger is
            // today + 7 at 21:30.
            String b = addCard(u, bank.getString("id"), String.valueOf(now.plusDays(10).getDayOfMonth()));
            // The third card has no reminder and must get no alarm, which is why the wait is for
            // exactly two.
            addCard(u, bank.getString("id"), "9");
            api("GetCard", "action", "CardRemind", "id", a, "uId", u.getId(), "remind", "是", "remindDay", "提前1天", "remindCount", "仅一次", "remindTime", "0:00");
            api("GetCard", "action", "CardRemind", "id", b, "uId", u.getId(), "remind", "是", "remindDay", "提前3天", "remindCount", "每天提醒", "remindTime", "21:30");
            // Creating the card list with no extras is enough to schedule the alarms.
            Robolectric.buildActivity(CardActivity.class).setup();
            waitFor(() -> alarms().size() == 2);
            ScheduledAlarm first = alarm(a), second = alarm(b);
            assertEquals(now.toLocalDate().plusDays(1).atStartOfDay(now.getZone()).toInstant().toEpochMilli(), first.triggerAtTime);
            // 仅一次 gives interval 0, a one-shot alarm.
            assertEquals(0, first.interval);
            assertEquals(now.toLocalDate().plusDays(7).atTime(21, 30).atZone(now.getZone()).toInstant().toEpochMilli(), second.triggerAtTime);
            assertEquals(AlarmManager.INTERVAL_DAY, second.interval);           // 每天提醒

            Context app = RuntimeEnvironment.getApplication();
            // Fires the receiver by hand with the intent saved in card b's PendingIntent, as the
            // alarm would.
            new AlarmReceiver().onReceive(app, shadowOf(second.operation).getSavedIntent());
            // The receiver's notification is looked up by id 1030, and its text must name the bank
            // returned by bank(1).
            Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1030);
            assertEquals("您的" + bank.getString("bankName") + "信用卡该还款了！", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** Alarms of earlier pages stay when a later page loads; a failed request cancels none and skips no page. */
    @Test
    public void alarmsKeepOverPagesAndFailures() throws Exception {
        User u = loggedInUser();
        String bankId = bank(0).getString("id");
        // Seeds 21 cards, each with a one-time reminder at 9:00, so they span three pages of ten.
        for (int i = 0; i < 21; i++)
            api("GetCard", "action", "CardRemind", "id", addCard(u, bankId, "5"), "uId", u.getId(), "remind", "是", "remindDay", "提前1天", "remindCount", "仅一次", "remindTime", "9:00");
        ActivityController<CardActivity> list = Robolectric.buildActivity(CardActivity.class).setup();
        // The first page of ten cards schedules ten alarms.
        waitFor(() -> alarms().size() == 10);
        loadMore(list.get().findViewById(R.id.svCard));
        // Loading more brings in the second page, and the count of 20 alarms shows that the first
        // page's alarms were kept.
        waitFor(() -> count(list.get(), R.id.rlCard_list) == 21);        // 20 cards + the add footer
        assertEquals(20, alarms().size());
        Activity reminders = Robolectric.buildActivity(RemindActivity.class).setup().get();
        waitFor(() -> count(reminders, R.id.rlRemind_list) == 20);
        // The server property is pointed at a port with nothing listening, so the next reminder
        // page and the list reload both fail.
        System.setProperty("credit.server", "http://127.0.0.1:1");
        loadMore(reminders.findViewById(R.id.svRemind));
        list.pause().resume();
        // Each failed request shows one toast, hence two.
        waitFor(() -> ShadowToast.shownToastCount() == 2);                // 网络出错, twice
        // The failures cancel none of the 20 alarms.
        assertEquals(20, alarms().size());
        // With the server back, the load-more asks for the page that failed, which brings in the
        // 21st card and its alarm.
        pointAtServer();
        loadMore(reminders.findViewById(R.id.svRemind));
        waitFor(() -> count(reminders, R.id.rlRemind_list) == 21);
        assertEquals(21, alarms().size());

        Activity banks = Robolectric.buildActivity(BankListActivity.class, new Intent().putExtra("flag", "AddCard")).setup().get();
        // The bank list gets the same check, starting from a first page of 10 rows.
        waitFor(() -> count(banks, R.id.rlBank) == 10);
        System.setProperty("credit.server", "http://127.0.0.1:1");
        // This load-more fails and shows the test's third toast; the page number must not move
        // past it.
        loadMore(banks.findViewById(R.id.spBankList));
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        pointAtServer();
        loadMore(banks.findViewById(R.id.spBankList));
        waitFor(() -> count(banks, R.id.rlBank) == 14);                 // page 2 (all 14 banks), not page 3
    }

    /** Opens the My tab of the home screen, taps an entry and returns the intent it starts. */
    private static Intent fromMy(int entry, Class<?> expected) {
        // Builds a fresh home screen on each call, so intents started by earlier screens are never
        // mixed in.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.lyMain_my);
        click(main, entry);
        return startedIntent(main, expected);
    }

    private static Intent startedIntent(Activity a, Class<?> expected) {
        // Started intents are read in order and those for other classes are skipped; the assertion
        // fails if none matches.
        Intent i = shadowOf(a).getNextStartedActivity();
        while (i != null && !i.getComponent().getClassName().equals(expected.getName())) i = shadowOf(a).getNextStartedActivity();
        assertTrue(expected.getSimpleName() + " started", i != null);
        return i;
    }

    private static int count(Activity a, int id) {
        RecyclerView.Adapter<?> ad = ((RecyclerView) a.findViewById(id)).getAdapter();
        // Returns -1 while the adapter is unset, so wait conditions stay false instead of failing
        // on null.
        return ad == null ? -1 : ad.getItemCount();
    }

    private static View row(Activity a, int id, int pos) {
        RecyclerView rv = a.findViewById(id);
        // Measuring and laying out at a fixed 720 by 1280 creates the view holders. A position
        // that falls outside that area still has none, and the call then throws.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 1280);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Opens a wheel dialog, drags the wheel up by `steps` rows and confirms. */
    private static void wheel(Activity a, int row, int steps) {
        click(a, row);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        WheelView w = d.findViewById(R.id.vWheel);
        // One row is taken as 40 dp. The gesture starts at y 1000 and moves up by steps rows, so 9
        // steps at density 1 move 360 px.
        float h = 40 * a.getResources().getDisplayMetrics().density, y = 1000;
        long t = SystemClock.uptimeMillis();
        w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        // The move and the release come 50 and 60 ms after the press, all at the same x.
        w.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, y - steps * h, 0));
        w.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, y - steps * h, 0));
        confirm(d);
    }

    private static void confirm(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted, before the test reads any
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONObject bank(int i) throws Exception {
        // Reads the first page of ten banks; i must be below the number of banks returned.
        return api("GetCard", "action", "GetBankList", "maxId", "0", "page", "1", "pageCount", "10").getJSONArray("bankInfoList").getJSONObject(i);
    }

    private static String addCard(User u, String bankId, String repayDay) throws Exception {
        // The number is 622588 followed by ten digits from 1000000000 up to under 9000000000, 16
        // digits in all. For example, 622588 with 4000000000 gives 6225884000000000.
        return api("GetCard", "action", "AddCard", "uId", u.getId(), "bankId", bankId, "card", "622588" + (1000000000L + (long) (Math.random() * 8e9)),
                "name", "张三", "credit", "8000", "billDay", "20", "repayDay", repayDay, "limit", "2030-01", "device", "Android").getString("id");
    }

    private static JSONArray cards(User u) throws Exception {
        // Reads only the first page, up to ten cards.
        return api("GetCard", "action", "BindCardList", "id", u.getId(), "maxId", "0", "page", "1", "pageCount", "10").getJSONArray("cardBindInfoList");
    }

    private static List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private static ScheduledAlarm alarm(String cardId) {
        // Matches on the request code the app sets to the card id, and throws when that card has
        // no alarm.
        for (ScheduledAlarm s : alarms()) if (shadowOf(s.operation).getRequestCode() == Integer.parseInt(cardId)) return s;
        throw new AssertionError("no alarm for card " + cardId);
    }
}
