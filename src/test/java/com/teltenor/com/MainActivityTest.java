/*
 * Drives MainActivity through Robolectric and checks the home, category, history, spam and log out
 * screens picked from its drawer. Most tests sign in, seed server data with post, open a drawer
 * item, then wait for a list to fill before clicking rows and reading the intent the activity
 * started. Several tests hold the lock on server.backend() so a request stays unanswered while the
 * screen is paused, resumed or left, and finishRequests then lets the answers through.
 * leaveBeforeAnswer wraps that pattern and checks that no crash was recorded and the activity is
 * still running.
 */
package com.teltenor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.teltenor.com.ui.activities.Login;
import com.teltenor.com.ui.activities.MainActivity;
import com.teltenor.com.ui.activities.MoreVideos;
import com.teltenor.com.ui.activities.SingleVideoPage;
import com.teltenor.com.ui.fragments.MyList;
import com.teltenor.com.ui.fragments.SettingsFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Home, categories, history, spam and log out: MainActivity and its drawer. */
public class MainActivityTest extends AppTest {

    @Test
    public void homeShowsBannersAndSectionsWhoseArrowsOpenTheirLists() throws Exception {
        signIn();
        // Video 2 goes on the wish list before the screen opens, so the first home request already
        // sees it.
        post("addWishlist", new JSONObject().put("admin_video_id", "2"));
        MainActivity main = openDrawer(R.id.nav_home);
        // The section list fills only after the home request answers, so reading sections before
        // this wait would find no rows.
        waitUntil(() -> items(main.findViewById(R.id.my_recycler_view)) > 0);
        RecyclerView sections = main.findViewById(R.id.my_recycler_view);
        assertEquals(2, ((ViewPager) main.findViewById(R.id.banner)).getAdapter().getCount());

        // row finds the section whose title view reads Recently Added; its nested list holds that
        // section's videos.
        View recent = row(sections, R.id.itemTitle, "Recently Added");
        ((RecyclerView) recent.findViewById(R.id.recycler_view_list)).getChildAt(0).findViewById(R.id.wish_list_image).performClick();
        // Tapping a video's image must start SingleVideoPage with a non-empty videoID extra.
        Intent video = nextStarted(main);
        assertEquals(SingleVideoPage.class.getName(), video.getComponent().getClassName());
        assertTrue(!video.getStringExtra("videoID").isEmpty());

        // Each arrow is checked by the intent it started, so an arrow wired to the wrong section
        // fails on the class or the key.
        recent.findViewById(R.id.right_arrow).performClick();
        Intent more = nextStarted(main);
        assertEquals(MoreVideos.class.getName(), more.getComponent().getClassName());
        assertEquals("recent", more.getStringExtra("key"));

        // My List's arrow must start the MyList class as a component, although that class sits in
        // the fragments package.
        row(sections, R.id.itemTitle, "My List").findViewById(R.id.right_arrow).performClick();
        assertEquals(MyList.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void homeResumedBeforeItsFirstLoadAnswersListsEachSectionOnce() throws Exception {
        signIn();
        ActivityController<MainActivity> main;
        // Holding the backend's lock keeps the first home request unanswered, so the pause and
        // resume both happen before the first load has any answer.
        synchronized (server.backend()) {
            main = Robolectric.buildActivity(MainActivity.class).setup();
            main.pause().resume();
        }
        // Once the held answers arrive, five sections are expected; a count of ten would mean the
        // second answer was appended to the first.
        finishRequests();
        assertEquals(5, items(main.get().findViewById(R.id.my_recycler_view)));
    }

    @Test
    public void homeRowBoundAgainShowsOnlyItsNewSection() throws Exception {
        signIn();
        MainActivity main = openDrawer(R.id.nav_home);
        waitUntil(() -> items(main.findViewById(R.id.my_recycler_view)) > 0);
        RecyclerView sections = main.findViewById(R.id.my_recycler_view);
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = sections.getAdapter();
        // My List (row 0) is empty, Recently Added (row 1) is not; a recycled row is bound again
        RecyclerView.ViewHolder myList = sections.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder recent = sections.findViewHolderForAdapterPosition(1);
        // Binding Recently Added's own holder at its position first fills its nested list, so that
        // holder has old videos to lose later.
        adapter.onBindViewHolder(recent, 1);
        // The holder that showed the empty My List, rebound to Recently Added, must show its
        // title, more button and arrow again.
        adapter.onBindViewHolder(myList, 1);
        for (int id : new int[] {R.id.itemTitle, R.id.btnMore, R.id.right_arrow}) {
            assertEquals(View.VISIBLE, myList.itemView.findViewById(id).getVisibility());
        }
        // The holder that showed Recently Added, rebound to the empty My List, must drop the old
        // videos; items is expected to give -1 for its nested list.
        adapter.onBindViewHolder(recent, 0);
        assertEquals(-1, items(recent.itemView.findViewById(R.id.recycler_view_list)));
    }

    @Test
    public void categoryOpensItsSectionsWhoseArrowOpensMoreVideos() throws Exception {
        signIn();
        Intent more = sectionArrow("Movies", "Drama");
        assertEquals("sub_category_1", more.getStringExtra("key"));
        assertEquals("1", more.getStringExtra("subCateId")); // Drama's own, not the last section's
        assertEquals("", more.getStringExtra("sub_cate"));
        // Building MoreVideos from that intent checks that the screen can set up from these extras
        // without throwing.
        Robolectric.buildActivity(MoreVideos.class, more).setup();
    }

    @Test
    public void historyListsWatchedVideosPageByPageAndRemovesOne() throws Exception {
        signIn();
        // Videos 1 to 7 are added in order, giving seven entries for the paging below.
        for (int id = 1; id <= 7; id++) {
            post("addHistory", new JSONObject().put("admin_video_id", "" + id));
        }
        MainActivity main = openDrawer(R.id.nav_history);
        // six come on the first page, the seventh on the next, which the grid asks for at its end
        waitUntil(() -> items(main.findViewById(R.id.my_list_view)) == 7);
        // finishRequests lets any page request still in flight answer, so the count below cannot
        // fall between two loads.
        finishRequests();
        RecyclerView list = main.findViewById(R.id.my_list_view);
        assertEquals(7, items(list));

        // A long click on the first row opens its popup, whose first item removes that video.
        list.getChildAt(0).findViewById(R.id.wish_list_image).performLongClick();
        clickPopupItem(0);
        waitUntil(() -> items(list) == 6);
        // The server is read at skip 0 and skip 6 so that the six entries left are counted across
        // both pages.
        assertEquals(6, post("getHistory", new JSONObject().put("skip", "0")).getJSONArray("history").length()
                + post("getHistory", new JSONObject().put("skip", "6")).getJSONArray("history").length());
    }

    @Test
    public void refusedHistoryPageDropsItsLoadingRowAndPagingGoesOn() throws Exception {
        signIn();
        // Thirteen entries fill two pages of six and leave one for a third page.
        for (int id = 1; id <= 13; id++) {
            post("addHistory", new JSONObject().put("admin_video_id", "" + id));
        }
        MainActivity main = openDrawer(R.id.nav_history);
        RecyclerView list = main.findViewById(R.id.my_list_view);
        waitUntil(() -> items(list) == 12); // two pages, the second asked for at once
        finishRequests();
        refuseNextPage(list); // the third page
        // scrolling back down asks again and brings the first watched video, with no loading row left
        waitUntil(() -> {
            // Scrolling up and then down brings the list's end into view again, which asks for the
            // refused page once more.
            list.scrollBy(0, -10000);
            list.scrollBy(0, 10000);
            // Row index 12 must be a video row with a name view, not a loading row.
            return items(list) == 13 && row(main, R.id.my_list_view, 12).findViewById(R.id.wish_name) != null;
        });
        finishRequests();
        assertEquals(13, items(list));
        assertEquals("Paper Boats", shown(row(main, R.id.my_list_view, 12), R.id.wish_name));
    }

    @Test
    public void spamListsReportedVideosAndRemovesOne() throws Exception {
        signIn();
        // Video 6 is reported before the screen opens, so the first load lists it.
        post("add_spam", new JSONObject().put("admin_video_id", "6").put("reason", "spam"));
        MainActivity main = openDrawer(R.id.nav_spam);
        waitUntil(() -> items(main.findViewById(R.id.my_list_view)) == 1);
        RecyclerView list = main.findViewById(R.id.my_list_view);

        list.getChildAt(0).findViewById(R.id.wish_list_image).performLongClick();
        clickPopupItem(0);
        waitUntil(() -> items(list) == 0);
        // The server's spam list is read too, so the removal is checked where it lands and not
        // only on screen.
        assertEquals(0, post("spam_videos", new JSONObject().put("skip", "0")).getJSONArray("data").length());
    }

    @Test
    public void spamRemovesTwoAtOnceAndListsOnceWhenBackFromBackStack() throws Exception {
        signIn();
        for (String id : new String[] {"4", "5", "6"}) {
            post("add_spam", new JSONObject().put("admin_video_id", id).put("reason", "spam"));
        }
        MainActivity main = openDrawer(R.id.nav_spam);
        waitUntil(() -> items(main.findViewById(R.id.my_list_view)) == 3);
        // back from the back stack, the view is made again and the list fetched again
        FragmentManager fragments = main.getSupportFragmentManager();
        fragments.beginTransaction().replace(R.id.content, new SettingsFragment()).addToBackStack(null).commit();
        // The commit is only posted; idling the main looper runs it, so the back stack holds an
        // entry for popBackStackImmediate to pop.
        shadowOf(Looper.getMainLooper()).idle();
        fragments.popBackStackImmediate();
        finishRequests();
        RecyclerView list = main.findViewById(R.id.my_list_view);
        // Three rows, not six, shows that the list fetched on return replaced the old rows instead
        // of adding to them.
        assertEquals(3, items(list));

        // the second removal is asked for before the first is answered
        list.getChildAt(0).findViewById(R.id.wish_list_image).performLongClick();
        clickPopupItem(0);
        list.getChildAt(1).findViewById(R.id.wish_list_image).performLongClick();
        clickPopupItem(0);
        waitUntil(() -> items(list) == 1);
        finishRequests();
        // The one title the server still holds must be the one the screen shows, so both removals
        // hit the videos that were clicked.
        String left = post("spam_videos", new JSONObject().put("skip", "0")).getJSONArray("data").getJSONObject(0).getString("title");
        assertEquals(left, shown(list.getChildAt(0), R.id.wish_name));
    }

    @Test
    public void screensLeftBeforeAnEndedSessionIsAnsweredTouchNothing() throws Exception {
        // The real token is kept so the session can be restored before the categories step.
        String token = signIn().getString("token");
        post("add_spam", new JSONObject().put("admin_video_id", "6").put("reason", "spam"));
        MainActivity main = openDrawer(R.id.nav_spam);
        waitUntil(() -> items(main.findViewById(R.id.my_list_view)) == 1);
        leaveBeforeAnswer(main, () -> {
            click(main, R.id.clear_all);
            tapYes();
        });
        leaveBeforeAnswer(main, () -> navigate(main, R.id.nav_spam));
        leaveBeforeAnswer(main, () -> navigate(main, R.id.nav_categories));
        // The real token goes back so the category list can load and give a row to tap.
        putSession("TOKEN", token);
        navigate(main, R.id.nav_categories);
        waitUntil(() -> items(main.findViewById(R.id.main_category)) > 0);
        // Tapping Movies with an ended session again leaves the screen before the answer comes.
        leaveBeforeAnswer(main, () -> row(main.findViewById(R.id.main_category), R.id.main_cate_name, "Movies").performClick());
    }

    /** Starts a request with an ended session and opens Settings before the server answers it. */
    private void leaveBeforeAnswer(MainActivity main, Runnable request) throws Exception {
        // The token "ended" makes the request go out with an ended session.
        putSession("TOKEN", "ended");
        // Holding the backend's lock keeps the request unanswered until Settings has replaced the
        // screen that sent it.
        synchronized (server.backend()) {
            request.run();
            // Idling runs the main looper's pending work, such as a dialog's click, so the request
            // starts before Settings is picked.
            shadowOf(Looper.getMainLooper()).idle();
            navigate(main, R.id.nav_settings);
        }
        finishRequests();
        // The late answer must neither have thrown nor finished the activity.
        assertEquals(0, crashes.size());
        assertFalse(main.isFinishing());
    }

    @Test
    public void requestsWaitingBehindAnotherWhenTheirScreenIsLeftDoNotCrash() throws Exception {
        signIn();
        post("add_spam", new JSONObject().put("admin_video_id", "5").put("reason", "spam"));
        post("add_spam", new JSONObject().put("admin_video_id", "6").put("reason", "spam"));
        MainActivity main = openDrawer(R.id.nav_spam);
        waitUntil(() -> items(main.findViewById(R.id.my_list_view)) == 2);
        RecyclerView list = main.findViewById(R.id.my_list_view);
        leaveBeforeAnswer(main, () -> { // the first removal holds back the requests after it
            list.getChildAt(0).findViewById(R.id.wish_list_image).performLongClick();
            clickPopupItem(0);
            list.getChildAt(1).findViewById(R.id.wish_list_image).performLongClick();
            clickPopupItem(0);
            // Moving to categories inside the held block leaves the spam screen while both
            // removals still wait.
            navigate(main, R.id.nav_categories);
        });
    }

    @Test
    public void logOutEndsTheSessionOnServerAndApp() throws Exception {
        JSONObject user = signIn();
        MainActivity main = openDrawer(R.id.nav_logout);
        // Log out is checked right after the drawer tap: MainActivity is finishing and Login is
        // the screen it started, with no wait for the server.
        assertTrue(main.isFinishing());
        assertEquals(Login.class.getName(), nextStarted(main).getComponent().getClassName());
        assertEquals("", session("login_type"));
        JSONObject body = new JSONObject().put("id", user.getString("id")).put("token", user.getString("token"));
        // The old token is posted to home repeatedly until the server refuses it with error code
        // 104, showing that the log out reached the server too.
        waitUntil(() -> new com.teltenor.com.utils.PostHelper(main).Post("https://api.example/userApi/home", body.toString())
                .optInt("error_code") == 104);
    }
}
