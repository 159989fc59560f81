/*
 * Robolectric tests drive the settings hub and the screens it opens through real clicks, and check
 * what each click produces. The cases cover help detail text, a stored feedback entry, dial and
 * clipboard results, update dialogs and download failures, the market launch, cache clearing, the
 * about animation and the logged-out hub. Helpers open the next screen from the intent a click
 * started, confirm the latest dialog, and install fake apps that answer dial or market intents.
 * Two tests read or change the fake server's private fields by reflection. updateFailuresAreTold
 * also changes the server property, and it points the app back and restores the field before it
 * ends.
 */
package com.vellatra.credit.ui.my.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.vellatra.credit.AppCase;
import com.vellatra.credit.R;
import com.vellatra.credit.model.User;
import com.vellatra.credit.ui.MainActivity;
import com.vellatra.credit.ui.my.HelpActivity;
import com.vellatra.credit.ui.my.HelpDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Help, feedback, contact, update, rating, cache, about and the settings hub. */
public class SettingsTest extends AppCase {

    /** Starts the screen that a click on the entry of the screen before it opens. */
    private static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
        click(from, id);
        // getNextStartedActivity takes the intent the click fired. Its target class is asserted
        // first, so a wrong route fails here rather than inside buildActivity. The same intent
        // then builds the screen, so its extras reach it.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    private static Activity settings() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static AlertDialog dialog() {
        // The cast assumes the latest dialog is a support AlertDialog, so callers that might see a
        // ProgressDialog check with instanceof first.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void confirm() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the positive button posts, so the caller sees its
        // effects straight away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Puts an app on the device that handles the action for the scheme (dialler, market). */
    private static void installApp(String action, String scheme) throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName app = new ComponentName("com.example." + scheme, "Main");
        pm.addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(action);
        // Implicit intents sent through startActivity carry CATEGORY_DEFAULT, so without this
        // category the filter would not match them.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        pm.addIntentFilterForActivity(app, filter);
    }

    private static boolean shows(View v, String s) {
        // A depth-first walk of the view tree. It returns true as soon as any TextView's text
        // equals s exactly, and false for a leaf that is not such a TextView.
        if (v instanceof TextView && s.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), s)) return true;
        return false;
    }

    @Test
    public void helpListOpensItem() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.lyMain_my);
        HelpActivity help = open(main, R.id.rlMy_record, HelpActivity.class);
        RecyclerView list = help.findViewById(R.id.rlHelp);
        // Waits until the adapter holds all five entries and position 1 is bound, since
        // findViewHolderForAdapterPosition gives null for rows that are not laid out yet.
        waitFor(() -> list.getAdapter().getItemCount() == 5 && list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(help).getNextStartedActivity();
        assertEquals(HelpDetailActivity.class.getName(), next.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(HelpDetailActivity.class, next).setup().get();
        assertEquals("如何设置还款提醒？", text(detail, R.id.tvHelp_top));
        assertEquals("2", text(detail, R.id.tvHelp_w));
        assertTrue(text(detail, R.id.tvHelp_detail).startsWith("在卡片详情中打开提醒"));
    }

    @Test
    public void feedbackNeedsFiveCharactersAndIsStored() throws Exception {
        User user = loggedInUser();
        FeedBackActivity fb = open(settings(), R.id.rlSetting_feedback, FeedBackActivity.class);
        View send = fb.findViewById(R.id.tvHeader_Right);
        setText(fb, R.id.etFeedback, "还不错");
        // Three characters are fewer than the five needed, so the send button stays disabled.
        assertFalse(send.isEnabled());
        String msg = "提醒很好用 " + user.getMobile();
        setText(fb, R.id.etFeedback, msg);
        assertTrue(send.isEnabled());
        // The counter shows 100 minus the message length; for example, a message of 17 characters
        // leaves 83.
        assertEquals("您还可以输入" + (100 - msg.length()) + "个字", text(fb, R.id.tvFeedback_remind));
        click(fb, R.id.tvHeader_Right);
        waitFor(fb::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        // Reads the fake server's private feedback store by reflection, to prove the exact text
        // arrived under the fContent key.
        Field stored = server.getClass().getDeclaredField("feedbacks");
        stored.setAccessible(true);
        assertTrue(stored.get(server).toString().contains("\"fContent\":\"" + msg + "\""));
    }

    @Test
    public void contactDialsAndCopies() throws Exception {
        ContactActivity contact = open(settings(), R.id.rlSetting_contact, ContactActivity.class);
        // Installed after the contact screen opens but before the tap, so the dial intent can
        // resolve.
        installApp(Intent.ACTION_DIAL, "tel");
        click(contact, R.id.rlContact_phone);
        confirm();
        Intent dial = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:000-00000000", dial.getDataString());

        click(contact, R.id.rlContact_weixin);
        ClipboardManager clip = (ClipboardManager) contact.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("demo_account", clip.getPrimaryClip().getItemAt(0).getText().toString());
        // The copy confirmation is searched for among the window's views rather than among toasts,
        // and it is polled because it may appear later.
        waitFor(() -> shows(contact.getWindow().getDecorView(), "微信公众号复制成功"));
    }

    @Test
    public void updateDownloadsAndRejectsForeignPackage() {
        Activity s = settings();
        click(s, R.id.rlSetting_updateAPP);
        // The new-version check runs asynchronously, so the test waits until the latest dialog is
        // a showing AlertDialog before reading its title and message.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && dialog().isShowing());
        assertEquals("检测到有新版本，是否更新?", ((TextView) dialog().findViewById(R.id.alertTitle)).getText().toString());
        assertTrue(((TextView) dialog().findViewById(android.R.id.message)).getText().toString().contains("新增还款提醒设置"));
        confirm();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The download runs to 100 and then the package check fails. After that the progress
        // dialog is closed, the downloaded file is gone, and no install screen has been started.
        waitFor(() -> "安装包校验失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress.isShowing());
        assertEquals(100, ((android.app.ProgressDialog) progress).getProgress());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "ExampleCo/Apk/爱办信用卡2.apk").exists());
        assertEquals(null, shadowOf(s).getNextStartedActivity());
    }

    /** A failed download closes its progress and says so; version info that can't be read is told, not a crash. */
    @Test
    public void updateFailuresAreTold() throws Exception {
        Activity s = settings();
        click(s, R.id.rlSetting_updateAPP);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && dialog().isShowing());
        // Port 1 on the loopback address refuses connections, so the download confirmed next fails
        // and must close its progress dialog.
        System.setProperty("credit.server", "http://127.0.0.1:1");
        confirm();
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()) && !progress.isShowing());
        // Points the app back at the fake server before the second version check.
        pointAtServer();
        Field cat = server.getClass().getDeclaredField("cat");
        cat.setAccessible(true);
        JsonObject c = (JsonObject) cat.get(server);
        JsonElement v = c.get("version");
        // The catalogue's version is changed to a value that makes the next check report failure.
        // The finally block puts the original element back, so later tests see the catalogue
        // unchanged.
        c.addProperty("version", "2");
        try {
            click(s, R.id.rlSetting_updateAPP);
            waitFor(() -> "检测更新失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            c.add("version", v);
        }
    }

    @Test
    public void rateOpensMarketOrToasts() throws Exception {
        Activity s = settings();
        // checkActivities(true) makes startActivity throw when no activity matches. That is the
        // case the screen must catch and turn into a toast before the market app is installed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(s, R.id.rlSetting_evaluate);
        assertEquals("无法启动应用市场 !", ShadowToast.getTextOfLatestToast());

        installApp(Intent.ACTION_VIEW, "market");
        click(s, R.id.rlSetting_evaluate);
        assertEquals("market://details?id=com.vellatra.credit", shadowOf(s).getNextStartedActivity().getDataString());
    }

    @Test
    public void clearCacheEmptiesGlideDir() throws Exception {
        File cached = new File(Glide.getPhotoCacheDir(RuntimeEnvironment.getApplication()), "x.0");
        try (RandomAccessFile f = new RandomAccessFile(cached, "rw")) {
            // 1536 × 1024 bytes is 1.5 × 1024 × 1024, which the hub shows as 1.5M. After clearing,
            // the label reads 0.0M at once, but the file is removed later, hence the wait.
            f.setLength(1536 * 1024);
        }
        Activity s = settings();
        assertEquals("1.5M", text(s, R.id.tvSetting_cache));
        click(s, R.id.rlSetting_clear);
        confirm();
        assertEquals("0.0M", text(s, R.id.tvSetting_cache));
        waitFor(() -> !cached.exists());
    }

    @Test
    public void aboutShowsVersionAndRevealsText() {
        AboutActivity about = open(settings(), R.id.rlSetting_about, AboutActivity.class);
        assertEquals("1.0", text(about, R.id.tvAbout_version));
        TextView secret = about.findViewById(R.id.tvAbout_about);
        assertTrue(secret.getText().length() > 0);
        // Before the tap, the colour span on the first character has alpha 0, so the text is
        // present but invisible.
        assertEquals(0, alphaOfFirst(secret));
        click(about, R.id.ivAbout_top);
        // The top image stops being clickable after the first tap, so the reveal cannot be started
        // twice.
        assertFalse(about.findViewById(R.id.ivAbout_top).isClickable());
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(50));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertEquals(0f, about.findViewById(R.id.lyAbout_version).getAlpha(), 0f);
        assertEquals(0f, about.findViewById(R.id.tvAbout_cp).getAlpha(), 0f);
        assertEquals(secret.getCurrentTextColor() >>> 24, alphaOfFirst(secret));
    }

    private static int alphaOfFirst(TextView v) {
        // Takes the last ForegroundColorSpan covering the first character and shifts its ARGB
        // colour right by 24 to get the alpha byte, 0 to 255. It throws if no such span exists.
        ForegroundColorSpan[] spans = ((Spanned) v.getText()).getSpans(0, 1, ForegroundColorSpan.class);
        return spans[spans.length - 1].getForegroundColor() >>> 24;
    }

    @Test
    public void hubHidesAccountRowsWhenLoggedOut() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.lyMain_my);
        Activity out = open(main, R.id.ivMy_Setting, SettingActivity.class);
        // Logged out, the exit, data and update rows are all GONE. After loggedInUser, a freshly
        // built hub must show all three.
        for (int id : new int[]{R.id.rlSetting_exit, R.id.rlSetting_data, R.id.rlSetting_update})
            assertEquals(View.GONE, out.findViewById(id).getVisibility());
        loggedInUser();
        Activity in = settings();
        for (int id : new int[]{R.id.rlSetting_exit, R.id.rlSetting_data, R.id.rlSetting_update})
            assertEquals(View.VISIBLE, in.findViewById(id).getVisibility());
    }
}
