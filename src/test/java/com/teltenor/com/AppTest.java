package com.teltenor.com;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import com.squareup.picasso.PicassoProvider;
import com.teltenor.com.utils.PostHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Server;

/**
 * Base of the tests: a fresh server replacement per test, the app pointed at it, and waiting for
 * the app's background requests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Server server;

    @Before
    public void startServer() throws Exception {
        server = Server.start(0);
        System.setProperty("app.server", server.baseUrl());
        // Robolectric creates a manifest's providers only on demand; Picasso.get() needs its own.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, while background requests finish. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }

    /** Logs the demo user in through the server and stores the session as Login does. */
    protected static JSONObject signIn() throws Exception {
        JSONObject user = new PostHelper(RuntimeEnvironment.getApplication()).Post("https://api.example/userApi/login",
                "{\"email\":\"demo@example.com\",\"password\":\"secret12\"}");
        putSession("login_type", "manual");
        putSession("ID", user.getString("id"));
        putSession("TOKEN", user.getString("token"));
        putSession("SUB_PROFILE", user.getString("sub_profile_id"));
        putSession("NAME", user.getString("name"));
        return user;
    }

    /** Posts to the server as the signed-in user (id, token and sub-profile from the session). */
    protected static JSONObject post(String path, JSONObject body) throws Exception {
        body.put("id", session("ID")).put("token", session("TOKEN")).put("sub_profile_id", session("SUB_PROFILE"));
        return new PostHelper(RuntimeEnvironment.getApplication()).Post("https://api.example/userApi/" + path, body.toString());
    }

    protected static String session(String key) {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, "");
    }

    /** Picks an item of the popup menu the app showed last. */
    protected static void clickPopupItem(int position) {
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView list = content instanceof ListView ? (ListView) content : (ListView) ((ViewGroup) content).getChildAt(0);
        list.performItemClick(null, position, 0);
    }

    protected static void putSession(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
