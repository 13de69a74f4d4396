/*
 * Checks the download path: Downloader.download writes a video file into folder 1 of the external
 * files directory and starts OfflineVideos, which lists, plays and deletes it while the server's
 * downloaded list follows. The second test downloads seven videos and checks that opening
 * OfflineVideos keeps every file the server also lists.
 */
package com.teltenor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.teltenor.com.ui.activities.OfflineVideos;
import com.teltenor.com.ui.activities.PlayerActivity;
import com.teltenor.com.utils.Downloader;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** A download appears in Downloaded videos, is played and is deleted. */
public class OfflineVideosTest extends AppTest {

    /**
     * Counts the downloads the server lists on its first page, skip 0.
     */
    private static int downloadsOnServer() throws Exception {
        return post("downloadedVideos", new JSONObject().put("skip", "0")).getJSONArray("data").length();
    }

    @Test
    public void downloadIsListedPlayedAndDeleted() throws Exception {
        signIn();
        Activity videoPage = Robolectric.buildActivity(Activity.class).setup().get();
        Downloader.download(videoPage, "11");
        final Intent[] opened = new Intent[1];
        // The intent is stored inside the condition so the one seen is kept, since the wait
        // repeats the call.
        waitUntil(() -> (opened[0] = nextStarted(videoPage)) != null);
        assertEquals(OfflineVideos.class.getName(), opened[0].getComponent().getClassName());
        // the title's dot is dropped so the name keeps the form "<id>_<title>.<days valid>.mp4"
        File file = new File(videoPage.getExternalFilesDir(null), "1/11_Harbor Lights: 1 The Fog Bell.7.mp4");
        // A non-empty file shows that the video body was written, not just an empty file created.
        assertTrue(file.length() > 0);

        // the device's media reader knows the file as a video
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(videoPage, FileProvider.getUriForFile(videoPage,
                "com.teltenor.com.myprovider", file)), MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        // Setting up OfflineVideos with the intent download started must play the new video at
        // once, so the next started intent is the player.
        final OfflineVideos offline = Robolectric.buildActivity(OfflineVideos.class, opened[0]).setup().get();
        Intent play = nextStarted(offline);
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        // The player gets the file's absolute path, so it plays from disk.
        assertEquals(file.getAbsolutePath(), play.getStringExtra("video_URL"));
        assertEquals("11", play.getStringExtra("video_id"));

        final RecyclerView list = offline.findViewById(R.id.offlineVideos);
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals("Harbor Lights: 1 The Fog Bell", text(offline, R.id.title));
        // The 7 in the file name appears here as the days left before expiry.
        assertEquals("7 Days until expiry", text(offline, R.id.expiry));

        click(offline, R.id.deleteVideo);
        clickPopupItem(0);
        // Delete removes the file from disk at once, while the server's list is only waited for at
        // the end.
        assertFalse(file.exists());
        assertEquals(View.VISIBLE, offline.findViewById(R.id.noOfflineVideos).getVisibility());
        waitUntil(() -> downloadsOnServer() == 0);
    }

    @Test
    public void reconcileKeepsEveryDownloadTheServerLists() throws Exception {
        signIn();
        Activity videoPage = Robolectric.buildActivity(Activity.class).setup().get();
        for (int id = 1; id <= 7; id++) Downloader.download(videoPage, "" + id);
        // finishRequests lets all seven downloads finish before the folder is counted.
        finishRequests();
        File folder = new File(videoPage.getExternalFilesDir(null), "1");
        assertEquals(7, folder.list().length);

        final OfflineVideos offline = Robolectric.buildActivity(OfflineVideos.class).setup().get();
        waitUntil(() -> items(offline.findViewById(R.id.offlineVideos)) == 7);
        // The count stays at seven after the list loads, so reconciling with the server deleted no
        // file it lists.
        assertEquals(7, folder.list().length);
    }
}
