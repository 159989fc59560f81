/*
 * Checks what the app does with the device location and with the signed-in user's profile, feeding
 * location, geocoder replies and images in through Robolectric shadows. The home screen starts the
 * location service, whose geocoder result is saved as an address. The My page shows card count and
 * points, and sign-in can be claimed once per day. Profile edits go from SettingActivity to
 * DataActivity dialogs, and each saved value is read back from the server's UserInfo reply; the
 * avatar test runs the album pick and the crop screen and waits for the uploaded picture path.
 */
package com.vellatra.credit.ui.my;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;

import com.vellatra.credit.AppCase;
import com.vellatra.credit.MyApp;
import com.vellatra.credit.R;
import com.vellatra.credit.model.User;
import com.vellatra.credit.service.LocationService;
import com.vellatra.credit.ui.MainActivity;
import com.vellatra.credit.ui.my.setting.SettingActivity;
import com.vellatra.credit.widget.crop.CropImageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Location to address, the "my" page with check-in and app-opened points, profile edits and avatar. */
public class ProfileTest extends AppCase {

    @Test
    public void locationIsSavedAsAddress() {
        MyApp app = MyApp.getInstance();
        // Location permissions are granted first, so the app can read the last known GPS fix set
        // next.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(22.54);
        location.setLongitude(113.93);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // Starting the home screen starts the location service, which is then read back as the
        // next started service.
        Robolectric.buildActivity(MainActivity.class).setup();

        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, shadowOf(app).getNextStartedService()).create();
        Address address = new Address(Locale.CHINA);
        address.setAdminArea("广东省");
        address.setLocality("深圳市");
        address.setSubLocality("南山区");
        // The service's geocoder field is reached by reflection and set to return the one address.
        shadowOf((Geocoder) ReflectionHelpers.getField(service.get(), "geocoder")).setFromLocation(Collections.singletonList(address));
        service.startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The district is kept in the Address preferences, while address() gives the province and
        // city.
        assertEquals("南山区", app.getSharedPreferences("Address", Context.MODE_PRIVATE).getString("SubLocality", ""));
        assertArrayEquals(new String[]{"广东省", "深圳市"}, app.address());
    }

    @Test
    public void myPageShowsUserAndChecksInOncePerDay() throws Exception {
        User user = loggedInUser();
        // One card is added so the My page shows 1 卡片.
        api("GetCard", "action", "AddCard", "uId", user.getId(), "bankId", "1", "card", "6225880012345678",
                "name", "张三", "billDay", "2", "repayDay", "5", "credit", "8000", "limit", "2030-01");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opening the home screen marks openApp as done on the server.
        waitFor(() -> status(user).getString("openApp").equals("1"));

        click(main, R.id.lyMain_my);
        waitFor(() -> text(main, R.id.tvMy_myCard).equals("1 卡片") && text(main, R.id.tvMy_signIn).equals("签到"));
        assertEquals("张三", text(main, R.id.tvMy_name));
        // Before sign-in the balance is 1.
        assertEquals("1 积分", text(main, R.id.tvMy_integral));

        // Sign-in adds 2, taking the balance from 1 to 3 both on screen and on the server.
        click(main, R.id.tvMy_signIn);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // "已签" shows after 300 ms
        waitFor(() -> text(main, R.id.tvMy_integral).equals("3 积分") && text(main, R.id.tvMy_signIn).equals("已签"));
        assertEquals("3", userInfo(user).getString("integral"));

        // A new home screen shows the same day as already signed in and disables the button.
        Activity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(again, R.id.lyMain_my);
        waitFor(() -> text(again, R.id.tvMy_integral).equals("3 积分") && text(again, R.id.tvMy_signIn).equals("已签"));
        assertFalse(again.findViewById(R.id.tvMy_signIn).isEnabled());
        // The server refuses a second type-4 claim on the same day, and the balance stays 3.
        assertFalse("1".equals(api("GetIntegral", "action", "GetDayIntegral", "type", "4", "uId", user.getId()).getString("ret")));
        assertEquals("3", userInfo(user).getString("integral"));
    }

    @Test
    public void profileEdits() throws Exception {
        User user = loggedInUser();
        Activity data = openData();
        click(data, R.id.rlData_name);
        ((EditText) dialog().findViewById(R.id.vEdit)).setText("王");
        button(dialog());
        assertEquals("请输入2 ~ 20 大小之间的中英文", ShadowToast.getTextOfLatestToast());
        click(data, R.id.rlData_name);
        ((EditText) dialog().findViewById(R.id.vEdit)).setText("王小五");
        button(dialog());
        waitFor(() -> userInfo(user).getString("name").equals("王小五"));

        click(data, R.id.rlData_sex);
        // Item 1 of the gender list is saved as 女.
        dialog().getListView().performItemClick(null, 1, 1);
        button(dialog());
        waitFor(() -> userInfo(user).getString("gender").equals("女"));
        click(data, R.id.rlData_sex); // confirming without a tap keeps "女"
        button(dialog());

        click(data, R.id.rlData_birthday);
        ((DatePicker) dialog().findViewById(R.id.datePicker)).updateDate(1990, 4, 6);
        button(dialog());
        waitFor(() -> userInfo(user).getString("birth").equals("1990-05-06"));

        click(data, R.id.rlData_address);
        ViewGroup picker = (ViewGroup) dialog().findViewById(R.id.vCity);
        // A wheel row is 40 dp, so the province column moves up four rows and the city column one.
        float row = 40 * data.getResources().getDisplayMetrics().density;
        drag(picker.getChildAt(0), -4 * row); // 广东省
        drag(picker.getChildAt(1), -row);     // 深圳市
        button(dialog());
        waitFor(() -> userInfo(user).getString("city").equals("深圳市"));
        JSONObject info = userInfo(user);
        assertEquals("广东省", info.getString("province"));
        // Gender is read again to show that the second confirm, with no tap, kept 女.
        assertEquals("女", info.getString("gender"));
        assertEquals("广东省 深圳市", text(data, R.id.tvData_address));
    }

    @Test
    public void albumImageIsCroppedAndUploaded() throws Exception {
        User user = loggedInUser();
        Activity data = openData();
        shadowOf(MyApp.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        click(data, R.id.rlData_portrait);
        // Item 1 of the portrait menu picks from the album, and the pick is started with request
        // code 9162.
        dialog().getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult pick = shadowOf(data).getNextStartedActivityForResult();
        assertEquals(9162, pick.requestCode);

        File image = new File(data.getCacheDir(), "album.png");
        // A 400 by 300 PNG with two colours split at x 200 is written to the cache dir and
        // returned as the picked file.
        BufferedImage picture = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 400; x++) for (int y = 0; y < 300; y++) picture.setRGB(x, y, x < 200 ? 0xcc3333 : 0x3366cc);
        ImageIO.write(picture, "png", image);
        shadowOf(data).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));

        // The pick result makes the screen start the crop screen for a result.
        Intent crop = shadowOf(data).getNextStartedActivityForResult().intent;
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        // The crop screen sets RESULT_OK during setup with no further input, and its result intent
        // is handed back.
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadowOf(data).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        // The upload is done once the server's picture path contains /img/upload/.
        waitFor(() -> userInfo(user).getString("pic").contains("/img/upload/"));
    }

    private static Activity openData() {
        // The data screen is reached from settings and built from the intent that screen starts.
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settings, R.id.rlSetting_data);
        Intent i = shadowOf(settings).getNextStartedActivity();
        assertEquals(DataActivity.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(DataActivity.class, i).setup().get();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void button(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void drag(View wheel, float dy) {
        long t = SystemClock.uptimeMillis();
        // Press at y 200, move by dy and release; a negative dy drags up.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 200 + dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, 200 + dy, 0));
    }

    private static JSONObject userInfo(User u) throws Exception {
        return api("GetInfo", "action", "UserInfo", "mobile", u.getMobile()).getJSONObject("userInfo");
    }

    private static JSONObject status(User u) throws Exception {
        // Reads the server's per-task status record for the user, which holds fields such as
        // openApp.
        return api("GetIntegral", "action", "GetIntegralStatus", "uId", u.getId()).getJSONObject("integralStatusInfo");
    }
}
