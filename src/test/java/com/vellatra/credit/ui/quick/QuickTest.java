/*
 * Tests walk the three-step quick application form from the service tab, the refusal each
 * incomplete step gives, the record list with long-press delete, and the PPD lead form. Local
 * helpers pass the intro, press next with a second of simulated time, pick an item from a choice
 * dialog, and assert a fresh toast on each refusal. regs reads the user's stored applications back
 * through the server API, so the tests check what was actually saved rather than only what the
 * screens show.
 */
package com.vellatra.credit.ui.quick;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.vellatra.credit.AppCase;
import com.vellatra.credit.R;
import com.vellatra.credit.model.User;
import com.vellatra.credit.ui.MainActivity;
import com.vellatra.credit.ui.login.LoginActivity;
import com.vellatra.credit.ui.my.TaskActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Quick card application from the service tab, its records, the PPD lead. */
public class QuickTest extends AppCase {

    @Test
    public void quickApplicationFromServiceTabIsStored() throws Exception {
        User user = loggedInUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.lyMain_service);
        click(main, R.id.lyService_quick);
        // next(main, ...) builds the screen the service entry started, and open then passes its
        // intro as a logged-in user.
        QuickActivity a = open(next(main, QuickActivity.class));
        setText(a, R.id.etQuick_name, "李四");
        setText(a, R.id.etQuick_mobile, "13812345678");
        setText(a, R.id.etQuick_idCard, "110101199003071234");
        // The chosen indices map to the stored labels, as the assertion below lists: sex 1 is 女,
        // salary 0 is 银行打卡, loan 1 is 无, property 3 is 租房, time 3 is 12个月 and use 4 is 日常消费.
        choose(a, R.id.rlQuick_sex, 1);
        next(a);
        setText(a, R.id.etQuick_income, "8000");
        choose(a, R.id.rlQuick_salary, 0);
        choose(a, R.id.rlQuick_loan, 1);
        choose(a, R.id.rlQuick_property, 3);
        next(a);
        // On the third step the next button reads 完成, so the next press submits the application.
        assertEquals("完成", text(a, R.id.btnQuick_next));
        setText(a, R.id.etQuick_money, "50000");
        choose(a, R.id.rlQuick_time, 3);
        choose(a, R.id.rlQuick_use, 4);
        next(a);
        waitFor(() -> a.findViewById(R.id.rlQuick_complete).getVisibility() == View.VISIBLE);

        JSONObject reg = regs(user).getJSONObject(0);
        StringBuilder got = new StringBuilder();
        // Appends the stored fields in a fixed order, each followed by a space, so a single
        // comparison checks all eleven.
        for (String k : "name mobile card sex income sType loaned property money limit used".split(" ")) got.append(reg.getString(k)).append(' ');
        assertEquals("李四 13812345678 110101199003071234 女 8000 银行打卡 无 租房 50000 12个月 日常消费 ", got.toString());
        assertEquals("记录", text(a, R.id.tvHeader_Right));
        click(a, R.id.tvHeader_Right);
        RecyclerView rv = next(a, QuickRecordActivity.class).findViewById(R.id.rlQuickRecord);
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("李四", text(row(rv, 0), R.id.tvSimple_name));
        click(a, R.id.btnQuick_finish);
        assertTrue(a.isFinishing());

        TaskActivity tasks = Robolectric.buildActivity(TaskActivity.class).setup().get();
        // A new task screen must read the quick-application task as done. The check is polled
        // because the screen loads its state asynchronously.
        waitFor(() -> text(tasks, R.id.tvTask_quick).equals("已完成"));
    }

    @Test
    public void quickApplicationRefusals() {
        QuickActivity a = Robolectric.buildActivity(QuickActivity.class).setup().get();
        click(a, R.id.btnQuick_main);
        // Without a logged-in user, the intro button routes to the login screen instead of the
        // form.
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        loggedInUser();
        QuickActivity b = open(Robolectric.buildActivity(QuickActivity.class).setup().get());
        // Each refusal names the first field that is still invalid, so the fields are filled one
        // at a time in the order the form checks them.
        refused(b, "请输入2 ~ 20个字符的姓名");
        setText(b, R.id.etQuick_name, "李四");
        // A number beginning with 12 is refused as a mobile number.
        setText(b, R.id.etQuick_mobile, "12812345678");
        refused(b, "请输入正确手机号码");
        setText(b, R.id.etQuick_mobile, "13812345678");
        // A 17-digit ID is refused. The 15-digit one set next passes, because the refusal that
        // follows is about sex.
        setText(b, R.id.etQuick_idCard, "11010119900307123");
        refused(b, "请输入正确的身份证号");
        setText(b, R.id.etQuick_idCard, "110101900307123");
        refused(b, "请选择性别");
        choose(b, R.id.rlQuick_sex, 0);
        next(b);
        refused(b, "请输入工资");
        setText(b, R.id.etQuick_income, "8000");
        refused(b, "请选择工资发放形式");
        choose(b, R.id.rlQuick_salary, 1);
        refused(b, "请选择有无贷款");
        choose(b, R.id.rlQuick_loan, 0);
        refused(b, "请选择住宅状况");
        choose(b, R.id.rlQuick_property, 0);
        next(b);
        refused(b, "请输入您的贷款金额");
        setText(b, R.id.etQuick_money, "1000");
        refused(b, "请选择您的贷款期限");
        choose(b, R.id.rlQuick_time, 0);
        refused(b, "请选择您的贷款用途");
        // The step counter reads 3 on the last page, where the use is still missing.
        assertEquals("3", text(b, R.id.tvQuick_number));
    }

    @Test
    public void recordsListAndLongPressDelete() throws Exception {
        User user = loggedInUser();
        // Two records are stored directly through the API. The list shows the later one, 60000, in
        // row 0.
        for (String money : new String[]{"30000", "60000"})
            api("GetCard", "action", "CardReg", "uId", user.getId(), "name", "王五", "mobile", "13712345678", "money", money,
                    "limit", "6个月", "used", "旅游", "device", "Android");
        QuickRecordActivity a = Robolectric.buildActivity(QuickRecordActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.rlQuickRecord);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        View row = row(rv, 0);
        // The mobile is masked to its first three and last four digits.
        assertEquals("王五 137****5678 60000 元 6个月 旅游", text(row, R.id.tvSimple_name) + " " + text(row, R.id.tvSimple_mobile)
                + " " + text(row, R.id.tvSimple_01) + " " + text(row, R.id.tvSimple_02) + " " + text(row, R.id.tvSimple_03));

        row.performLongClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the long-press dialog deletes row 0 on the server as well, leaving only the
        // 30000 record.
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        JSONArray left = regs(user);
        assertEquals(1, left.length());
        assertEquals("30000", left.getJSONObject(0).getString("money"));

        // A next page answered with success but without the record list leaves the rows as they are.
        HttpServer bare = answering("{\"ret\":\"1\",\"maxId\":\"0\"}", new AtomicInteger());
        // The next-page request now gets a successful reply without a record list. settle gives
        // that reply time to be handled before the server from answering stops.
        loadMore(a.findViewById(R.id.svQuickRecord));
        settle(500);
        bare.stop(0);
        assertEquals(1, rv.getAdapter().getItemCount());
    }

    @Test
    public void ppdLeadAndBadMobile() {
        PPDActivity a = Robolectric.buildActivity(PPDActivity.class).setup().get();
        setText(a, R.id.etPpd_name, "赵六");
        // A 10-digit mobile is refused with a toast and the screen stays open.
        setText(a, R.id.etPpd_mobile, "1381234567");
        click(a, R.id.btnPpd_commit);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        setText(a, R.id.etPpd_mobile, "13812345678");
        click(a, R.id.btnPpd_commit);
        waitFor(a::isFinishing);
        // A successful submit finishes the screen and clears the isPpdFirst flag, which reads as
        // true when it is absent.
        assertFalse(a.getSharedPreferences("YAQI", 0).getBoolean("isPpdFirst", true));
    }

    /** Passes the intro as a logged-in user does. */
    private static QuickActivity open(QuickActivity a) {
        click(a, R.id.btnQuick_main);
        // One simulated second lets the transition after the intro button complete before the
        // form's visibility is checked.
        shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, a.findViewById(R.id.lyQuick_main).getVisibility());
        return a;
    }

    private static void next(QuickActivity a) {
        click(a, R.id.btnQuick_next);
        shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void refused(QuickActivity a, String toast) {
        // Resetting first means a click that shows no toast yields null and fails, instead of
        // matching a toast left from earlier.
        ShadowToast.reset();
        click(a, R.id.btnQuick_next);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Opens the choice dialog of a row, picks an item and confirms. */
    private static void choose(QuickActivity a, int id, int item) {
        click(a, id);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // performItemClick with a null view still ticks the position, which the positive button
        // then applies to the row.
        d.getListView().performItemClick(null, item, item);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(a.getMainLooper()).idle();
    }

    private static JSONArray regs(User user) throws Exception {
        return api("GetCard", "action", "MyCardRegList", "id", user.getId(), "page", "1", "pageCount", "10").getJSONArray("cardRegInfoList");
    }
}
