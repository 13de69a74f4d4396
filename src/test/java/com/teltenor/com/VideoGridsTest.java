package com.teltenor.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltenor.com.ui.activities.Login;
import com.teltenor.com.ui.activities.MoreVideos;
import com.teltenor.com.ui.activities.SearchActivity;
import com.teltenor.com.ui.fragments.MyList;
import com.teltenor.com.utils.SharedPref;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Search, a section's videos and genres, and My List. */
public class VideoGridsTest extends AppTest {

    /** The titles the grid shows now. */
    private static List<String> titles(Activity activity, int gridId) {
        RecyclerView grid = activity.findViewById(gridId);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.wish_name);
            if (name != null) titles.add(name.getText().toString());
        }
        return titles;
    }

    private static Intent section(String id, String key, String name, String subCateId, String sectionName) {
        // the extras RecyclerViewDataAdapter sends with a section's arrow
        return new Intent(RuntimeEnvironment.getApplication(), MoreVideos.class).putExtra("id", id).putExtra("key", key)
                .putExtra("sub_cate", "").putExtra("name", name).putExtra("subCateId", subCateId)
                .putExtra("sectionName", sectionName).putExtra("is_series", "");
    }

    @Test
    public void searchShowsMatchesAndAnEmptyViewForNone() throws Exception {
        signIn();
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        final RecyclerView grid = search.findViewById(R.id.more_recycler_list);
        waitUntil(() -> items(grid) == 18);
        search.search.setText("HARBOR");
        // all eight matches, with no next page to ask for
        waitUntil(() -> items(grid) == 8);
        assertEquals("Harbor Lights: 8. First Light", shown(row(search, R.id.more_recycler_list, 7), R.id.wish_name));
        search.search.setText("no such film");
        waitUntil(() -> search.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, search.findViewById(R.id.more_recycler_list).getVisibility());
    }

    @Test
    public void refusedSearchReturnsToLogin() throws Exception {
        signIn();
        putSession("TOKEN", "expired");
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        waitUntil(search::isFinishing);
        assertEquals("Session expired. Please log in again.", toast());
        assertEquals(Login.class.getName(), nextStarted(search).getComponent().getClassName());
        assertEquals("", SharedPref.getKey(search, "login_type"));
    }

    @Test
    public void sectionPagesOnScroll() throws Exception {
        signIn();
        final MoreVideos more;
        synchronized (server.backend()) { // the first page comes after the empty grid is laid out
            more = Robolectric.buildActivity(MoreVideos.class, section("", "recent", "", "", "Recently Added")).setup().get();
        }
        // the first page fills less than the screen, so the grid asks for the second at once
        waitUntil(() -> titles(more, R.id.more_recycler_list).contains("Harbor Lights: 1. The Fog Bell"));
        assertEquals("Harbor Lights: 8. First Light", titles(more, R.id.more_recycler_list).get(0));
        final RecyclerView grid = more.findViewById(R.id.more_recycler_list);
        // scrolling on down reaches the section's last (oldest) video
        waitUntil(() -> {
            grid.scrollBy(0, 10000);
            return titles(more, R.id.more_recycler_list).contains("Salt and Cedar");
        });
        finishRequests(); // a page asked for on the last scroll has answered
        assertEquals(18, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, more.findViewById(R.id.error_layout).getVisibility());
    }

    @Test
    public void refusedSectionPageDropsItsLoadingRowAndPagingGoesOn() throws Exception {
        signIn();
        final MoreVideos more;
        synchronized (server.backend()) {
            more = Robolectric.buildActivity(MoreVideos.class, section("", "recent", "", "", "Recently Added")).setup().get();
        }
        final RecyclerView grid = more.findViewById(R.id.more_recycler_list);
        waitUntil(() -> items(grid) == 12); // two pages, the second asked for at once
        finishRequests();
        refuseNextPage(grid); // the third page
        // scrolling back down asks again, on to the section's end, with no loading row left over
        waitUntil(() -> {
            grid.scrollBy(0, -10000);
            grid.scrollBy(0, 10000);
            return titles(more, R.id.more_recycler_list).contains("Salt and Cedar");
        });
        finishRequests();
        assertEquals(18, items(grid));
    }

    @Test
    public void genreOfASubCategoryPagesWithinIt() throws Exception {
        signIn();
        // Mini-Series is not the last section of its category
        Intent arrow = sectionArrow("Series & Docs", "Mini-Series");
        final MoreVideos more;
        final int[] footerRemovedAt = {-1};
        synchronized (server.backend()) { // the server answers nothing until the grid is watched
            more = Robolectric.buildActivity(MoreVideos.class, arrow).setup().get();
            ((RecyclerView) more.findViewById(R.id.gerner_recycler)).getAdapter().registerAdapterDataObserver(
                    new RecyclerView.AdapterDataObserver() {
                        @Override
                        public void onItemRangeRemoved(int start, int count) {
                            footerRemovedAt[0] = start;
                        }
                    });
        }
        // the spinner offers the sub-category's genres and opens on the first (Thriller); its four
        // videos, and no other sub-category's, fill less than the screen, so the grid asks for a
        // second page, which has none
        waitUntil(() -> footerRemovedAt[0] == 4);
        assertEquals(View.VISIBLE, more.findViewById(R.id.seasons).getVisibility());
        assertEquals(Arrays.asList("Harbor Lights: 2. Low Tide", "Harbor Lights: 4. Lantern Room",
                "Harbor Lights: 6. Signal Fires", "Harbor Lights: 8. First Light"), titles(more, R.id.gerner_recycler));

        synchronized (server.backend()) { // while Mystery's first page loads, no Thriller tile is left to tap
            ((Spinner) more.findViewById(R.id.seasons)).setSelection(1);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, ((RecyclerView) more.findViewById(R.id.gerner_recycler)).getChildCount());
        }
        waitUntil(() -> titles(more, R.id.gerner_recycler).contains("Harbor Lights: 7. Undertow"));
    }

    @Test
    public void myListRemovesOneThenClears() throws Exception {
        signIn();
        for (int id = 1; id <= 7; id++) post("addWishlist", new JSONObject().put("admin_video_id", "" + id));
        final MyList myList = Robolectric.buildActivity(MyList.class).setup().get();
        // six come on the first page, the seventh (the first added) on the next
        waitUntil(() -> items(myList.findViewById(R.id.my_list_view)) == 7);
        finishRequests();
        assertEquals(7, items(myList.findViewById(R.id.my_list_view)));
        assertEquals("Ten Minutes Late", titles(myList, R.id.my_list_view).get(0));

        View second = row(myList, R.id.my_list_view, 1);
        assertEquals("Uncle Pim's Garage", shown(second, R.id.wish_name));
        second.findViewById(R.id.wish_list_image).performLongClick();
        clickPopupItem(0);
        tapYes();
        waitUntil(() -> items(myList.findViewById(R.id.my_list_view)) == 6);
        JSONArray left = post("getWishlist", new JSONObject().put("skip", "0")).getJSONArray("wishlist");
        assertEquals("Borrowed Umbrella", left.getJSONObject(1).getString("title"));
        assertEquals(6, left.length() + post("getWishlist", new JSONObject().put("skip", "6")).getJSONArray("wishlist").length());

        click(myList, R.id.clear_all);
        tapYes();
        waitUntil(() -> myList.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
        assertEquals(0, post("getWishlist", new JSONObject()).getJSONArray("wishlist").length());
    }

    @Test
    public void myListRemovesFromTheCurrentProfileOnly() throws Exception {
        signIn();
        post("addWishlist", new JSONObject().put("admin_video_id", "1"));
        putSession("SUB_PROFILE", "2"); // Kids, as Manage profiles sets it
        post("addWishlist", new JSONObject().put("admin_video_id", "1"));
        post("addWishlist", new JSONObject().put("admin_video_id", "2"));
        final MyList myList = Robolectric.buildActivity(MyList.class).setup().get();
        waitUntil(() -> items(myList.findViewById(R.id.my_list_view)) == 2);
        row(myList, R.id.my_list_view, 1).findViewById(R.id.wish_list_image).performLongClick();
        clickPopupItem(0);
        tapYes(); // the removal names no profile
        waitUntil(() -> items(myList.findViewById(R.id.my_list_view)) == 1);
        JSONArray kids = post("getWishlist", new JSONObject()).getJSONArray("wishlist");
        assertEquals(1, kids.length());
        assertEquals("The Quiet Orchard", kids.getJSONObject(0).getString("title"));
        putSession("SUB_PROFILE", "1");
        assertEquals(1, post("getWishlist", new JSONObject()).getJSONArray("wishlist").length());
    }

    private CountDownLatch secondPage;

    /** Opens My List on Kids with 13 videos; its second page waits until secondPage opens. */
    private MyList myListOfKids() throws Exception {
        signIn();
        putSession("SUB_PROFILE", "2"); // Kids
        for (int id = 1; id <= 13; id++) post("addWishlist", new JSONObject().put("admin_video_id", "" + id));
        final MyList myList;
        synchronized (server.backend()) {
            myList = Robolectric.buildActivity(MyList.class).setup().get();
            secondPage = holdNextRequest();
        }
        waitUntil(() -> items(myList.findViewById(R.id.my_list_view)) == 7); // six videos and the loading row
        return myList;
    }

    @Test
    public void myListNextPageIsTheCurrentProfiles() throws Exception {
        final MyList myList = myListOfKids();
        putSession("SUB_PROFILE", "1"); // meanwhile the account is used on Demo User, whose list is empty
        post("getWishlist", new JSONObject());
        putSession("SUB_PROFILE", "2");
        secondPage.countDown();
        waitUntil(() -> titles(myList, R.id.my_list_view).contains("Harbor Lights: 1. The Fog Bell"));
        finishRequests();
        assertEquals(12, items(myList.findViewById(R.id.my_list_view)));
    }

    @Test
    public void myListDropsTheLoadingRowOfARefusedPage() throws Exception {
        final MyList myList = myListOfKids();
        putSession("SUB_PROFILE", "99"); // the profile is gone when the second page is asked for
        secondPage.countDown();
        waitUntil(() -> "Profile not found".equals(toast()));
        finishRequests();
        assertEquals(6, items(myList.findViewById(R.id.my_list_view)));
    }

    @Test
    public void myListShowsTheServersMessageWhenRefused() throws Exception {
        signIn();
        post("addWishlist", new JSONObject().put("admin_video_id", "1"));
        final MyList myList = Robolectric.buildActivity(MyList.class).setup().get();
        waitUntil(() -> titles(myList, R.id.my_list_view).size() == 1);
        post("logout", new JSONObject());
        click(myList, R.id.clear_all);
        tapYes();
        waitUntil(myList::isFinishing);
        assertEquals("Session expired. Please log in again.", toast());
    }
}
