package com.vellatra.credit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.vellatra.credit.db.UserInfo;
import com.vellatra.credit.model.User;
import com.vellatra.credit.widget.SpringView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the tests: a server replacement, the setting pointing at it before each test (or at the server
 * given on the command line with -Dcredit.server), and waiting helpers. Each Robolectric sandbox has its own server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppCase {
    protected static StubServer server;
    private static final OkHttpClient client = new OkHttpClient();
    private static final Random random = new Random();

    private static final String given = System.getProperty("credit.given", System.getProperty("credit.server", ""));

    static {
        System.setProperty("credit.given", given);
        server = StubServer.start(0);
    }

    @Before
    public void pointAtServer() {
        System.setProperty("credit.server", given.isEmpty() ? server.base() : given);
    }

    /** Runs the main looper until the condition holds (network and image callbacks arrive from other threads). */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in 10 s");
    }

    /** Lets the main looper and pending requests settle for a while. */
    protected static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static void setText(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Follows the activity that `from` started, as the app starts it. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Asks the list for its next page, as pulling it up past its end does. */
    protected static void loadMore(View spring) {
        ((SpringView.OnFreshListener) ReflectionHelpers.getField(spring, "listener")).onLoadmore();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A server that gives every request the same reply and counts them; the setting points at it. */
    protected static HttpServer answering(String reply, AtomicInteger asked) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", x -> {
            asked.incrementAndGet();
            byte[] b = reply.getBytes();
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        s.start();
        System.setProperty("credit.server", "http://127.0.0.1:" + s.getAddress().getPort());
        return s;
    }

    /** Lays the list out so that the row at that position exists, and gives its view. */
    protected static View row(RecyclerView rv, int position) {
        int spec = View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY);
        rv.measure(spec, spec);
        rv.layout(0, 0, 4000, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Calls the server replacement directly, as the app does (form POST to /api/<endpoint>.aspx). */
    protected static JSONObject api(String endpoint, String... kv) {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) body.add(kv[i], kv[i + 1]);
        Request request = new Request.Builder().url(server.base() + "/api/" + endpoint + ".aspx").post(body.build()).build();
        try {
            return new JSONObject(client.newCall(request).execute().body().string());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static String newMobile() {
        return "139" + String.format("%08d", random.nextInt(100000000));
    }

    /** Registers a user on the server and keeps it as the logged-in user, as LoginActivity does. */
    protected static User loggedInUser() {
        String mobile = newMobile();
        try {
            api("GetInfo", "action", "SendCode", "mobile", mobile, "userId", "test");
            api("GetInfo", "action", "RegUser", "mobile", mobile, "name", "张三", "code", server.lastCode(mobile),
                    "password", com.vellatra.credit.utils.Des2.encrypt("123456", "YOUR_DES_KEY"), "userId", "test", "device", "Android");
            JSONObject info = api("GetInfo", "action", "UserInfo", "mobile", mobile);
            User user = new Gson().fromJson(info.getJSONObject("userInfo").toString(), User.class);
            user.setPortrait(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
            new UserInfo(MyApp.getInstance()).saveData(user);
            return user;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
