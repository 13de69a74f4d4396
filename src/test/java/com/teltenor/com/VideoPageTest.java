/*
 * Drives the video page, a cast member's video grid and the player in Robolectric against the test
 * server, and each test signs in first. The helpers open a page and wait for its title to load,
 * post requests about video "11" to read the server's state back, and flatten a reply's list into
 * space-separated ids. Each test waits for the UI with waitUntil, then checks both what the screen
 * shows and what the server has recorded.
 */
package com.teltenor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.teltenor.com.ui.activities.CastNCrewDetails;
import com.teltenor.com.ui.activities.PlayerActivity;
import com.teltenor.com.ui.activities.SingleVideoPage;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import tcking.github.com.giraffeplayer2.PlayerManager;

/** The video page, a cast member's videos and play. Video "11" is the first episode of a series. */
public class VideoPageTest extends AppTest {
    /**
     * Returns the controller rather than the activity so that a test can pause, stop and restart
     * the page later.
     */
    private ActivityController<SingleVideoPage> open(String videoId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleVideoPage.class).putExtra("videoID", videoId);
        final ActivityController<SingleVideoPage> page = Robolectric.buildActivity(SingleVideoPage.class, intent).setup();
        // The title is empty until the singleVideo reply arrives, so a non-empty title means the
        // page has loaded.
        waitUntil(() -> !text(page.get(), R.id.video_title).isEmpty());
        return page;
    }

    /** The server's reply to path for the signed-in user, with admin_video_id "11" and the key/value pairs. */
    private static JSONObject server(String path, String... pairs) throws Exception {
        // admin_video_id is put first, so a pair with the same key replaces it. Pairs are read as
        // key, value, key, value, so server("save/watching/video", "duration", "0:00:30") posts
        // {admin_video_id: "11", duration: "0:00:30"}.
        JSONObject body = new JSONObject().put("admin_video_id", "11");
        for (int i = 0; i < pairs.length; i += 2) body.put(pairs[i], pairs[i + 1]);
        return post(path, body);
    }

    private static String ids(JSONArray list) {
        StringBuilder ids = new StringBuilder();
        // Each id is followed by a space, so a list holding only video 11 gives "11 " and an empty
        // list gives "".
        for (int i = 0; i < list.length(); i++) ids.append(list.optJSONObject(i).optString("admin_video_id")).append(' ');
        return ids.toString();
    }

    @Test
    public void videoPageShowsDetailsCastEpisodesAndChangesMyListAndSpam() throws Exception {
        signIn();
        final SingleVideoPage page = open("11").get();
        assertEquals("Harbor Lights: 1. The Fog Bell", text(page, R.id.video_title));
        assertTrue(text(page, R.id.video_description).startsWith("Episode 1 of Harbor Lights"));
        // The cast names are joined with a separator, so the first name ends in ", " and the last
        // one (row 2) has none.
        assertEquals("Mara Quill, ", shown(row(page, R.id.cast_list, 0), R.id.name));
        assertEquals("Dev Okonjo", shown(row(page, R.id.cast_list, 2), R.id.name));

        // The other 7 episodes: a first page of 6, then the rest once the list's end shows.
        final RecyclerView episodes = page.findViewById(R.id.episodes_list);
        waitUntil(() -> episodes.getChildCount() > 0);
        assertEquals("Harbor Lights: 2. Low Tide", shown(row(page, R.id.episodes_list, 0), R.id.series_title));
        // Scrolling to the last row makes the adapter ask for the next page, and the item count
        // grows when that page arrives, so the end is read again on each pass until the eighth
        // episode is the last row.
        waitUntil(() -> {
            int end = episodes.getAdapter().getItemCount() - 1;
            episodes.scrollToPosition(end);
            TextView last = row(page, R.id.episodes_list, end).findViewById(R.id.series_title);
            return last != null && last.getText().toString().equals("Harbor Lights: 8. First Light");
        });

        click(page, R.id.my_list);
        waitUntil(() -> text(page, R.id.my_list).equals("Remove from My List"));
        // Asking the server directly shows that the button change matches a stored wishlist entry.
        assertEquals("11 ", ids(server("getWishlist").getJSONArray("wishlist")));
        click(page, R.id.my_list);
        waitUntil(() -> text(page, R.id.my_list).equals("Add to My List"));
        assertEquals("", ids(server("getWishlist").getJSONArray("wishlist")));

        click(page, R.id.spam);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        waitUntil(() -> ids(server("spam_videos").getJSONArray("data")).equals("11 "));
    }

    @Test
    public void castNameOpensTheCastMembersVideos() throws Exception {
        signIn();
        SingleVideoPage page = open("11").get();
        row(page, R.id.cast_list, 0).findViewById(R.id.name).performClick();
        // The cast name's click starts the cast member's screen, and these extras are what that
        // screen receives.
        Intent intent = nextStarted(page);
        assertEquals("1", intent.getStringExtra("cast_id"));
        assertEquals("Mara Quill", intent.getStringExtra("cast_name"));

        final CastNCrewDetails details = Robolectric.buildActivity(CastNCrewDetails.class, intent).setup().get();
        final RecyclerView grid = details.findViewById(R.id.cast_videos);
        waitUntil(() -> grid.getChildCount() > 0);
        assertEquals("Mara Quill", details.getTitle().toString());
        assertEquals(11, grid.getAdapter().getItemCount()); // all of them: the screen asks for no next page
        assertEquals("Paper Boats", shown(row(details, R.id.cast_videos, 0), R.id.wish_name));
    }

    @Test
    public void playStartsAtStoredPositionStoresItOnPauseAndAddsHistoryAtTheEnd() throws Exception {
        signIn();
        // Stores 30 seconds of progress before the page opens, so the page's play intent carries
        // "0:00:30".
        server("save/watching/video", "duration", "0:00:30");
        ActivityController<SingleVideoPage> page = open("11");
        click(page.get(), R.id.play);
        Intent intent = nextStarted(page.get());
        assertTrue(intent.getStringExtra("video_URL").endsWith("/media/11.mp4"));
        assertEquals("11", intent.getStringExtra("video_id"));
        assertEquals("0:00:30", intent.getStringExtra("elapsed"));
        // The page goes into the background, as it does when the player covers it.
        page.pause().stop();

        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        // getCurrentPosition is in milliseconds, so dividing by 1000 gives whole seconds.
        assertEquals(30, PlayerManager.getInstance().getCurrentPlayer().getCurrentPosition() / 1000);
        // Five seconds of playback at 30 seconds ends at 35, and pausing the player stores that
        // position.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        player.pause();
        // back on the same page, Play again starts where the player stopped
        page.restart().start().resume();
        // Restarting the page loads the stored position again, and this waits for that request
        // before Play is tapped.
        finishRequests();
        click(page.get(), R.id.play);
        assertEquals("0:00:35", nextStarted(page.get()).getStringExtra("elapsed"));

        player.resume();
        // Running on past the end of the video finishes the player, and the history request is
        // sent once the player is destroyed.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertTrue(player.get().isFinishing());
        player.pause().stop().destroy();
        // At the end of the video the seek time resets to 0:00:00, so a later Play starts from the
        // beginning.
        waitUntil(() -> ids(server("getHistory").getJSONArray("history")).equals("11 ")
                && server("singleVideo").getJSONObject("data").getString("seek_time").equals("0:00:00"));
    }

    @Test
    public void playerLeftRightAfterOpeningStaysWhereItWas() throws Exception {
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("video_URL", server.baseUrl() + "/media/11.mp4").putExtra("video_id", "11").putExtra("elapsed", "0:00:30");
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        // The player is stopped at once, so no playback time passes and the position stays at 30
        // seconds.
        player.pause().stop();
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        // Even after 61 seconds of idle time, a stopped player neither advances nor finishes.
        assertFalse(player.get().isFinishing());
        assertEquals(30, PlayerManager.getInstance().getCurrentPlayer().getCurrentPosition() / 1000);
        player.restart().start().resume();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // Playback continues from 30 seconds only after the player is resumed, so five seconds
        // later it shows 35.
        assertEquals(35, PlayerManager.getInstance().getCurrentPlayer().getCurrentPosition() / 1000);
        player.pause().stop().destroy();
    }
}
