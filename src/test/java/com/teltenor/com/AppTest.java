package com.teltenor.com;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileInputStream;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import com.squareup.picasso.PicassoProvider;
import com.teltenor.com.ui.activities.MainActivity;
import com.teltenor.com.utils.PostHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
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

    /** What background threads threw during the test; on a device each would end the app. */
    protected final List<Throwable> crashes = new CopyOnWriteArrayList<>();

    @Before
    public void catchCrashes() {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            e.printStackTrace();
            crashes.add(e);
        });
    }

    /** Lets no request answer into the next test. */
    @After
    public void stopServer() throws Exception {
        try {
            finishRequests();
        } finally {
            server.stop();
        }
    }

    /**
     * Waits for the requests a screen still has queued (a page asked for on the last scroll) to
     * answer. Requests run one after another, so a last one's answer comes after theirs.
     */
    protected static void finishRequests() throws Exception {
        final boolean[] done = {false};
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                done[0] = true;
            }
        }.execute();
        waitUntil(() -> done[0]);
    }

    /**
     * Holds the app's next background request until the returned gate opens: the app's requests
     * run one after another, so the next one waits behind this.
     */
    protected static CountDownLatch holdNextRequest() {
        final CountDownLatch gate = new CountDownLatch(1);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    gate.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return null;
            }
        }.execute();
        return gate;
    }

    /**
     * Scrolls a list of the signed-in user to its end and has the page it asks for refused (the
     * profile is gone); then the session names Demo User again.
     */
    protected static void refuseNextPage(RecyclerView list) throws Exception {
        CountDownLatch gate = holdNextRequest();
        list.scrollBy(0, 10000);
        putSession("SUB_PROFILE", "99");
        gate.countDown();
        waitUntil(() -> "Profile not found".equals(toast()));
        putSession("SUB_PROFILE", "1");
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

    /** Taps the positive button of the dialog shown last, an android.app or a support AlertDialog. */
    protected static void tapYes() {
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
    }

    /**
     * Answers the gallery the activity started last with a picked image (blue.png) at a content
     * Uri whose DATA column holds the given path, or nothing when it is null.
     */
    protected static void pickPicture(Activity activity, Uri picked, String path) throws Exception {
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        cursor.setResults(new Object[][]{{path}});
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        resolver.setCursor(picked, cursor);
        resolver.registerInputStream(picked, new FileInputStream("stubs/server/images/blue.png"));
        shadowOf(activity).receiveResult(nextStarted(activity), Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** Starts MainActivity and opens an item of its drawer. */
    protected static MainActivity openDrawer(int navItem) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(navItem));
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Opens an item of the drawer of a running MainActivity. */
    protected static void navigate(MainActivity main, int navItem) {
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(navItem));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of a section (or category) list whose title is the given text. */
    protected static View row(RecyclerView list, int titleId, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(titleId);
            if (text.getText().toString().equals(title)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Opens a category from the drawer and taps a section's arrow; returns the intent that starts. */
    protected static Intent sectionArrow(String category, String section) throws Exception {
        MainActivity main = openDrawer(R.id.nav_categories);
        waitUntil(() -> items(main.findViewById(R.id.main_category)) > 0);
        row(main.findViewById(R.id.main_category), R.id.main_cate_name, category).performClick();
        waitUntil(() -> items(main.findViewById(R.id.my_recycler_view)) > 0);
        row(main.findViewById(R.id.my_recycler_view), R.id.itemTitle, section).findViewById(R.id.right_arrow).performClick();
        return nextStarted(main);
    }

    /** The item count of a list's adapter, or -1 while it has none. */
    protected static int items(RecyclerView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** Lays a list out tall enough for every row and returns the row at that adapter position. */
    protected static View row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of a view in a row. */
    protected static String shown(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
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
