/*
 * Walks the account flows through real screens and the test server: registration with its
 * validation toasts, logging out and back in, changing the password, and the swipe that closes
 * settings. Screens are chained by clicking an entry, reading the intent it started and building
 * that activity from it, so every extra the app passes is kept. Server state is set up and
 * verified with direct API calls. The credit.server property is pointed at a dead address to force
 * one network failure, then restored.
 */
package com.vellatra.credit.ui.login;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;

import com.vellatra.credit.AppCase;
import com.vellatra.credit.MyApp;
import com.vellatra.credit.R;
import com.vellatra.credit.db.UserInfo;
import com.vellatra.credit.model.User;
import com.vellatra.credit.ui.my.CardActivity;
import com.vellatra.credit.ui.my.setting.SettingActivity;
import com.vellatra.credit.utils.Des2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, log in, log out (alarms cancelled), change password, swipe-back on the settings screen. */
public class AccountTest extends AppCase {

    @Test
    public void registerFromLoginThenLoggedIn() throws Exception {
        // One number that is already registered, and one fresh number for the registration that
        // succeeds.
        String taken = loggedInUser().getMobile(), mobile = newMobile();
        // Clearing the stored user leaves the app logged out, which is why the feedback entry
        // below leads to the login screen.
        new UserInfo(MyApp.getInstance()).deleteTable();
        Activity login = next(settings(), R.id.rlSetting_feedback);
        Activity reg = next(login, R.id.tvLogin_register);
        setText(reg, R.id.etRegister_name, "李四");
        setText(reg, R.id.etRegister_mobile, taken);
        setText(reg, R.id.etRegister_password, "123456");
        // The passwords differ on purpose, so the first register click must report the mismatch.
        setText(reg, R.id.etRegister_again, "123457");
        click(reg, R.id.cbRegister);
        click(reg, R.id.btnRegister_code);
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The real code sent to the taken number is entered, so only the mismatch and then the
        // duplicate number can fail.
        setText(reg, R.id.etRegister_code, server.lastCode(taken));
        assertToast(reg, "俩次输入的密码不一致");
        setText(reg, R.id.etRegister_again, "123456");
        // With matching passwords the remaining failure is the already-registered number.
        assertToast(reg, "该手机号已注册");

        // Advancing the looper clock by 181 seconds lets the countdown finish without real
        // waiting, after which the button offers to resend.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181)); // the code's countdown runs out
        assertEquals("重新获取", text(reg, R.id.btnRegister_code));
        setText(reg, R.id.etRegister_mobile, mobile);
        click(reg, R.id.btnRegister_code);
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        String code = server.lastCode(mobile);
        // Types a code that can never equal the real one: 000001 if the server sent 000000,
        // otherwise 000000.
        setText(reg, R.id.etRegister_code, code.equals("000000") ? "000001" : "000000");
        assertToast(reg, "验证码错误");
        assertFalse(MyApp.getInstance().isLogin());
        // With the server unreachable the register request fails. The check after the toast
        // confirms that the Loading dialog fragment is gone.
        System.setProperty("credit.server", "http://127.0.0.1:1");
        assertToast(reg, "网络出错"); // the loading dialog goes when the request fails
        assertEquals(null, ((RegisterActivity) reg).getSupportFragmentManager().findFragmentByTag("Loading"));
        pointAtServer();

        setText(reg, R.id.etRegister_code, code);
        click(reg, R.id.btnRegister);
        // A successful registration finishes both the register screen and the login screen under
        // it.
        waitFor(() -> reg.isFinishing() && login.isFinishing());
        assertEquals(mobile, new UserInfo(MyApp.getInstance()).getUser().getMobile());
        // The name typed at the start must be stored on the server as well.
        assertEquals("李四", api("GetInfo", "action", "UserInfo", "mobile", mobile).getJSONObject("userInfo").getString("name"));
    }

    @Test
    public void logoutCancelsAlarmsThenLoginAndSwipeBack() throws Exception {
        User user = loggedInUser();
        // Adds a card and gives it a once-only reminder one day ahead, so opening the card list
        // must schedule exactly one alarm.
        String id = api("GetCard", "action", "AddCard", "uId", user.getId(), "bankId", "1", "card", "6225880012345678",
                "name", "张三", "billDay", "2", "repayDay", "5", "credit", "8000", "limit", "2030-01").getString("id");
        api("GetCard", "action", "CardRemind", "id", id, "uId", user.getId(), "remind", "是", "remindDay", "提前1天",
                "remindCount", "仅一次", "remindTime", "9:00");
        Robolectric.buildActivity(CardActivity.class).setup();
        AlarmManager am = (AlarmManager) MyApp.getInstance().getSystemService(Context.ALARM_SERVICE);
        waitFor(() -> shadowOf(am).getScheduledAlarms().size() == 1);

        Activity settings = settings();
        click(settings, R.id.rlSetting_exit);
        // Logout goes through only after the dialog's positive button is pressed.
        confirm();
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        assertFalse(MyApp.getInstance().isLogin());
        assertEquals(View.GONE, settings.findViewById(R.id.rlSetting_exit).getVisibility());
        // Logout must cancel the reminder alarm scheduled above.
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());

        Activity login = next(settings, R.id.rlSetting_feedback);
        setText(login, R.id.etLogin_mobile, user.getMobile());
        setText(login, R.id.etLogin_password, "654321");
        click(login, R.id.btnLogin);
        // 654321 is the wrong password, so the login screen stays open and the app stays logged
        // out.
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(MyApp.getInstance().isLogin());
        setText(login, R.id.etLogin_password, "123456");
        click(login, R.id.btnLogin);
        waitFor(login::isFinishing);
        // After a correct login the stored user must be the same account, matched by id.
        assertEquals(user.getId(), new UserInfo(MyApp.getInstance()).getUser().getId());

        long t = SystemClock.uptimeMillis();
        // A swipe runs from x 40 to 460 within 60 ms and drifts only 10 px vertically; it must
        // close settings.
        for (MotionEvent e : new MotionEvent[]{MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 400, 0),
                MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 250, 405, 0),
                MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 460, 410, 0)})
            settings.dispatchTouchEvent(e);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void changePassword() throws Exception {
        User user = loggedInUser();
        Activity update = next(settings(), R.id.rlSetting_update);
        setText(update, R.id.etUpdate_oldPassword, "111111");
        setText(update, R.id.etUpdate_newPassword, "654321");
        setText(update, R.id.etUpdate_again, "654321");
        click(update, R.id.btnUpdate);
        confirm();
        // 111111 is not the current password, so the server's refusal arrives as a toast and the
        // screen stays open.
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(update.isFinishing());

        setText(update, R.id.etUpdate_oldPassword, "123456");
        click(update, R.id.btnUpdate);
        confirm();
        waitFor(update::isFinishing);
        // Logging in with the new password, DES-encrypted as the login call takes it, must now
        // return ret 1.
        assertEquals("1", api("GetInfo", "action", "Login", "mobile", user.getMobile(),
                "password", Des2.encrypt("654321", "YOUR_DES_KEY")).getString("ret"));
    }

    private static Activity settings() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /** Clicks the entry and starts the screen it opens. */
    private static Activity next(Activity from, int id) throws Exception {
        click(from, id);
        Intent i = shadowOf(from).getNextStartedActivity();
        // The started class is loaded by name and built from the same intent, so this works for
        // whatever screen the entry opens.
        return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
    }

    /**
     * Presses the positive button of the newest dialog and runs what that click posts.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertToast(Activity reg, String msg) {
        // Resetting first means an earlier toast with the same text cannot satisfy the wait.
        ShadowToast.reset();
        click(reg, R.id.btnRegister);
        waitFor(() -> msg.equals(ShadowToast.getTextOfLatestToast()));
    }
}
