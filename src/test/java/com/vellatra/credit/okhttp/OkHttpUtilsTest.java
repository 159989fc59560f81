/*
 * Runs the app's HTTP client against the test server, recording each callback as a short string
 * while asserting it runs on the main looper. Each case starts a call, waits until onAfter is
 * noted, then checks the order and content of the notes: POST, GET and file download, a non-JSON
 * reply, a cancelled call, and an unreachable server reported by an activity.
 */
package com.vellatra.credit.okhttp;

import android.os.Looper;

import com.vellatra.credit.AppCase;
import com.vellatra.credit.okhttp.callback.FileCallBack;
import com.vellatra.credit.okhttp.callback.JSONCallBack;
import com.vellatra.credit.okhttp.request.RequestCall;
import com.vellatra.credit.ui.my.AmassActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app's HTTP client against the server replacement: order and thread of the callbacks, bodies, cancel, errors. */
public class OkHttpUtilsTest extends AppCase {
    private final List<String> events = new ArrayList<>();

    private void note(String event) {
        // A callback delivered on any other thread fails the test, with that event as the message.
        assertTrue(event, Looper.myLooper() == Looper.getMainLooper());
        events.add(event);
    }

    /** Runs the call with a JSONCallBack that notes each callback; returns the notes once onAfter came. */
    private List<String> json(RequestCall call) {
        events.clear();
        call.execute(new JSONCallBack() {
            @Override
            public void onBefore(Request request) {
                note("before " + request.url().host());
            }

            @Override
            public void onError(Call call, Exception e) {
                note("error");
            }

            @Override
            public void onResponse(JSONObject response) {
                note(response.optString("ret") + " " + response.optJSONArray("helpInfoList"));
            }

            @Override
            public void onAfter() {
                note("after");
            }
        });
        // waitFor polls for up to 10 s, idling the main looper so posted callbacks run.
        waitFor(() -> events.contains("after"));
        return new ArrayList<>(events);
    }

    @Test
    public void postGetAndFileReachServerThroughSetting() throws Exception {
        List<String> post = json(OkHttpUtils.post().url("https://help.lender.example/api/GetNews.aspx?")
                .addParams("action", "GetHelp").addParams("page", "1").addParams("pageCount", "2").build());
        assertEquals(3, post.size());
        assertEquals("before 127.0.0.1", post.get(0));
        assertTrue(post.get(1).startsWith("1 [{"));
        // substring(2) drops the "1 " prefix; pageCount 2 should give two entries.
        assertEquals(2, new org.json.JSONArray(post.get(1).substring(2)).length());
        assertEquals("after", post.get(2));

        List<String> get = json(OkHttpUtils.get().url("http://card.example/api/GetNews.aspx")
                .addParams("action", "GetHelp").addParams("page", "2").addParams("pageCount", "4").build());
        assertEquals(3, get.size());
        // Page 2 with a page size of 4 is expected to hold one entry.
        assertEquals(1, new org.json.JSONArray(get.get(1).substring(2)).length());

        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl");
        events.clear();
        OkHttpUtils.get().url("http://updates.example/files/app.apk").build().execute(new FileCallBack(dir.getPath(), "a.apk") {
            @Override
            public void onError(Call call, Exception e) {
                note("error");
            }

            @Override
            public void onResponse(File response) {
                note("file " + response.getName());
            }

            @Override
            public void inProgress(float progress, long total) {
                note("progress " + progress + " of " + total);
            }

            @Override
            public void onAfter() {
                note("after");
            }
        });
        waitFor(() -> events.contains("after"));
        // The last progress note must report 1.0 of a 23-byte total, the length of the file body
        // checked below, followed by the file and after notes.
        assertEquals("progress 1.0 of 23", events.get(events.size() - 3));
        assertEquals("file a.apk", events.get(events.size() - 2));
        assertEquals("stand-in update package", new String(Files.readAllBytes(new File(dir, "a.apk").toPath()), "UTF-8"));
    }

    @Test
    public void nonJsonCancelAndNoServer() throws Exception {
        List<String> html = json(OkHttpUtils.get().url("http://web.example/page/x.html").build());
        // The HTML reply is expected still to reach onResponse, as an object with ret 500 and no
        // list.
        assertEquals("500 null", html.get(1));

        Object tag = new Object();
        RequestCall call = OkHttpUtils.post().url("http://card.example/api/GetNews.aspx?").tag(tag).addParams("action", "GetHelp").build();
        events.clear();
        call.execute(new JSONCallBack() {
            @Override
            public void onError(Call c, Exception e) {
                note("error");
            }

            @Override
            public void onResponse(JSONObject response) {
                note("response");
            }

            @Override
            public void onAfter() {
                note("after");
            }
        });
        // Cancelling right after execute must end in onError then onAfter, never onResponse.
        OkHttpUtils.getInstance().cancelTag(tag);
        waitFor(() -> events.contains("after"));
        assertEquals("[error, after]", events.toString());

        // Stores a logged-in user, so the activity starts as it would after login.
        loggedInUser();
        int closed;
        // Binding port 0 and closing the socket gives a port that is free once the try ends, so
        // nothing is expected to listen there.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        String setting = System.getProperty("credit.server");
        System.setProperty("credit.server", "http://127.0.0.1:" + closed);
        try {
            Robolectric.buildActivity(AmassActivity.class).setup();
            // The failed request is expected to show the 网络出错 toast.
            waitFor(() -> "网络出错".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restores the setting so later calls in this run reach the test server again.
            System.setProperty("credit.server", setting);
        }
    }
}
