/*
 * Lists the signed-in user's downloaded .mp4 files, checks them against the server's list of
 * downloads, and plays or deletes them. onCreate stores the context and views in static fields
 * that the static nested task and adapter read, so those fields must be set before
 * loadOfflineVideos runs. loadOfflineVideos rebuilds the shared videosOffline list from disk.
 * Offline, it shows that list at once; online, it starts GetAllVideosAsyncTask, whose
 * onPostExecute updates or deletes local entries against the server reply before binding the list.
 * VideoItemAdapter works on that same list object, so its deletions change videosOffline too.
 */
package com.teltenor.com.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltenor.com.R;
import com.teltenor.com.utils.Downloader;
import com.teltenor.com.utils.PostHelper;
import com.teltenor.com.utils.SharedPref;
import com.teltenor.com.utils.UIUtils;
import com.teltenor.com.utils.URLUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineVideos extends AppCompatActivity{
    private GetAllVideosAsyncTask getAllVideosAsyncTask;
    /**
     * These static view and context fields are shared with the static nested task and adapter,
     * which have no outer instance; each onCreate overwrites them with the newest activity's
     * views.
     */
    private static RecyclerView videosRecycler;
    private static Context context;
    private static View noOfflineVideos,offlineVideoLayout;
    private static SwipeRefreshLayout swipeRefreshLayout;
    private static ProgressBar loadingVideos;
    /**
     * One list is shared by the disk scan, the server check and the adapter; getAllVideos clears
     * and refills it in place, so every holder of this reference sees the new contents.
     */
    private static ArrayList<OfflineVideoItem> videosOffline = new ArrayList<>();

    /**
     * Builds a fresh adapter over videosOffline on each call, whose constructor also picks the
     * list or empty layout, and stops the swipe-refresh spinner whether the call came from a
     * refresh or from the first load.
     */
    private static void setVideoAdapter() {
        VideoItemAdapter videoItemAdapter = new VideoItemAdapter(context, videosOffline);
        videosRecycler.setLayoutManager(new LinearLayoutManager(context));
        videosRecycler.setAdapter(videoItemAdapter);
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Opens the player only when the file passes both the metadata check and the extension check,
     * otherwise shows a toast; PlayerActivity gets the raw path plus an ID taken from the file
     * name.
     */
    private static void playVideo(String videoPath) {
        File videoFile = new File(videoPath);
        // The content URI is what isValidVideoFile opens; getUriForFile throws
        // IllegalArgumentException when no FileProvider with this package-based authority covers
        // the file.
        Uri videoUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName()+".myprovider",videoFile);
        if (isValidVideoFile(videoUri)&&isVideoFile(videoPath)) {
            Intent intent = new Intent(context, PlayerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("video_URL", videoPath);
            intent.putExtra("video_id", String.valueOf(UIUtils.getVideoId(videoFile.getName())));
            context.startActivity(intent);
        }else{
            UIUtils.showShortToast(context,context.getString(R.string.problem_with_downloaded_video));
        }
    }

    /**
     * Returns true only when the retriever can open the URI and reports a video track; any failure
     * while opening or reading counts as not valid.
     */
    private static boolean isValidVideoFile(Uri videoUri){
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        try {
            metadataRetriever.setDataSource(context,videoUri);
            return "yes".equals(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO));
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }finally {
            try {
                // Released in finally so the retriever is freed on both the success and the
                // exception paths.
                metadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Judges by the file name's extension only, not by content; an unknown extension gives null
     * and so false.
     */
    private static boolean isVideoFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("video");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be assigned first, because the static helpers and nested classes read this field.
        context = this;
        setContentView(R.layout.activity_offline_videos);
        swipeRefreshLayout = findViewById(R.id.swype_container);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadOfflineVideos();
            }
        });
        videosRecycler = findViewById(R.id.offlineVideos);
        noOfflineVideos = findViewById(R.id.noOfflineVideos);
        offlineVideoLayout = findViewById(R.id.offlineVideoLayout);
        loadingVideos = findViewById(R.id.loadingVideos);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Downloaded videos");
        // When launched for a specific video, it scans the disk and auto-plays the first local
        // file whose ID matches; a miss falls through to the normal list load.
        if(getIntent().hasExtra("adminVideoId")){
            String videoId = getIntent().getStringExtra("adminVideoId");
            ArrayList<OfflineVideoItem> videos = getAllVideos();
            for (int i = 0; i < videos.size(); i++) {
                try {
                    OfflineVideoItem videoItem = videos.get(i);
                    String videoitmId = videoItem.getAdminVideoId();
                    // Only the local item's ID is null-checked, so files whose name yields a null
                    // ID are skipped here.
                    if (videoitmId!=null&&videoitmId.equals(videoId)) {
                        playVideo(videoItem.getVideoUri());
                        break;
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }
        // Runs in every case, including after auto-play, and scans the disk again because it calls
        // getAllVideos itself.
        loadOfflineVideos();
    }

    /**
     * The disk scan runs first so that the server reply has local entries to match; without a
     * connection the local list is shown unchecked.
     */
    private void loadOfflineVideos() {
        getAllVideos();
        if(UIUtils.isNetworkConnected(this)){
            getAllOfflineVideos();
        }else{
            setVideoAdapter();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so no menu item reaches the superclass handler.
        return true;
    }

    /**
     * Rebuilds videosOffline from a per-user folder, named by the stored ID key, under
     * app-specific external storage, keeping only unexpired .mp4 files; a missing folder makes
     * listFiles return null and leaves the list empty.
     */
    private ArrayList<OfflineVideoItem> getAllVideos(){
        String path = getExternalFilesDir(null).getPath()+"/"+SharedPref.getKey(getApplicationContext(),"ID");
        File files[] = new File(path).listFiles();
        videosOffline.clear();
        if (files!=null&&files.length>0) {
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if(!file.isDirectory()) {
                    String p = file.getPath();
                    // Takes the last four characters of the path, and the comparison below is
                    // case-sensitive, so for example .MP4 files are skipped.
                    String extension = p.substring(p.length() - 4);
                    if (extension != null && !extension.equals("")) {
                        if (extension.equals(".mp4")) {
                            OfflineVideoItem v = new OfflineVideoItem();
                            v.setAdminVideoId(UIUtils.getVideoId(files[i].getName()));
                            v.setName(UIUtils.getFileName(files[i].getName()));
                            v.setVideoUri(files[i].getAbsolutePath());
                            // The stored day count is the second dot-separated part of the file
                            // name. If that part is 30 and getFileExpiry returns 28, noOfDays is 2
                            // and the file is listed; a return of 31 gives -1 and the file is left
                            // out, not deleted. If parsing fails, cDay stays 0 and the file is
                            // kept only when getFileExpiry returns 0 or less.
                            int currentDay = UIUtils.getFileExpiry(files[i].getAbsolutePath());
                            int cDay=0;
                            try {
                                cDay = Integer.parseInt(files[i].getName().split("\\.")[1]);
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                            int noOfDays = cDay - currentDay;
                            if(noOfDays>=0){
                                v.setExpired(false);
                                v.setNoOfDays(noOfDays);
                                // This placeholder is kept when reading the duration throws.
                                String duration="--:--:--";
                                try {
                                    duration = UIUtils.getVideoDuration(this,files[i].getAbsolutePath());
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                v.setDuration(duration);
                                videosOffline.add(v);
                            }
                        }
                    }
                }
            }
        }
        return videosOffline;
    }

    private void getAllOfflineVideos(){
        // Starts the background server sync; its success path ends in setVideoAdapter.
        getAllVideosAsyncTask = new GetAllVideosAsyncTask(this);
        getAllVideosAsyncTask.execute();
    }

    /**
     * Fetches the user's download list from the server and reconciles it with videosOffline. Being
     * static, it keeps no implicit activity reference; it holds the activity through a
     * WeakReference and reaches the views through the outer class's static fields.
     */
    private static class GetAllVideosAsyncTask extends AsyncTask<JSONObject, JSONObject, JSONObject> {
        private final WeakReference<OfflineVideos> contextWeakReference;

        GetAllVideosAsyncTask(OfflineVideos offlineVideos){
            contextWeakReference = new WeakReference<>(offlineVideos);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides both the list and the empty view while loading; the adapter constructor later
            // picks which of them to show.
            loadingVideos.setVisibility(View.VISIBLE);
            noOfflineVideos.setVisibility(View.GONE);
            offlineVideoLayout.setVisibility(View.GONE);
        }

        @Override
        protected JSONObject doInBackground(JSONObject... jsonObjects) {
            // The body carries the stored ID and token plus skip "0"; a JSON or IO failure returns
            // null, which onPostExecute reports as a generic error.
            JSONObject jsonObject = new JSONObject();
            try {
                Context context = contextWeakReference.get();
                jsonObject.put("id", SharedPref.getKey(context, "ID"));
                jsonObject.put("token", SharedPref.getKey(context, "TOKEN"));
                jsonObject.put("skip", "0");
                PostHelper postHelper = new PostHelper(context);
                return postHelper.Post(URLUtils.downloadedVideos, jsonObject.toString());
            } catch (JSONException | IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            loadingVideos.setVisibility(View.GONE);
            Context context = contextWeakReference.get();
            if (jsonObject != null) {
                Log.e("OfflineVideo", "From web: " + jsonObject);
                // optString turns a boolean true into "true", so both a JSON boolean and a string
                // pass this check.
                if (jsonObject.optString("success").equalsIgnoreCase("true")) {
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    for (int i = 0, j = jsonArray.length(); i < j; i++) {
                        try {
                            JSONObject downloadedVideo = jsonArray.getJSONObject(i);
                            // Server entries count as expired when is_expired is "1", and
                            // download_link fills the videoUri slot; this object is only used for
                            // matching and copying and is never added to the list.
                            OfflineVideoItem v = new OfflineVideoItem(downloadedVideo.optString("admin_video_id"), downloadedVideo.optString("description"),
                                    downloadedVideo.optString("watch_count"), downloadedVideo.optString("title"),
                                    downloadedVideo.optString("download_link"), downloadedVideo.optString("is_expired").equals("1"), downloadedVideo.optInt("no_of_days"),downloadedVideo.optString("duration"));
                            // Matches by admin video ID; a match marks the local entry as known to
                            // the server, so the cleanup loop below keeps it unless it is expired.
                            for (int in = 0; in < videosOffline.size(); in++) {
                                OfflineVideoItem vi = videosOffline.get(in);
                                if (vi.getAdminVideoId().equals(v.getAdminVideoId())) {
                                    vi.setInWeb(true);
                                    if (v.isExpired()) {
                                        UIUtils.deleteVideoFile(context, vi.getVideoUri());
                                        // This works with the server object because equals
                                        // compares admin video IDs, so it removes the first local
                                        // entry with that ID; the break stops iterating over the
                                        // changed list.
                                        videosOffline.remove(v);
                                        break;
                                    }
                                    // Unexpired matches take the server's description and
                                    // remaining days, while the name and duration read from the
                                    // local file stay.
                                    vi.setDescription(v.getDescription());
                                    vi.setNoOfDays(v.getNoOfDays());
                                    break;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Local videos the server no longer lists are deleted
                    for (int i = 0; i < videosOffline.size(); i++) {
                        OfflineVideoItem item = videosOffline.get(i);
                        if (!item.isInWeb()){
                            UIUtils.deleteVideoFile(context, item.getVideoUri());
                            videosOffline.remove(item);
                            // Steps back because removal shifts the next item into slot i: in [A,
                            // B], removing A at i = 0 moves B to 0, and i-- makes the loop check
                            // it.
                            i--;
                        }
                    }
                    // Binding happens only after both passes, so the list shows just the unexpired
                    // files the server knows.
                    setVideoAdapter();
                }else{
                    UIUtils.showToastMsg(context, jsonObject.optString("error_messages"));
                }
            } else {
                UIUtils.showToast(context, R.string.something_went_wrong);
            }
        }
    }

    /**
     * Rows for offline videos, backed directly by the list passed in, so its removals also shrink
     * videosOffline. The constructor sets the list or empty layout from the starting size, and
     * delete handling updates them again.
     */
    private static class VideoItemAdapter extends RecyclerView.Adapter<VideoItemAdapter.MyViewHolder>{
        private ArrayList<OfflineVideoItem> offlineVideos ;
        private Context context;

        VideoItemAdapter(Context context, ArrayList<OfflineVideoItem> offlineVideos){
            this.context = context;
            this.offlineVideos = offlineVideos;
            offlineVideoLayout.setVisibility(this.offlineVideos.size()>0?View.VISIBLE:View.GONE);
            noOfflineVideos.setVisibility(this.offlineVideos.size()<=0?View.VISIBLE:View.GONE);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VideoItemAdapter.MyViewHolder(LayoutInflater.from(context).inflate(R.layout.view_offline_video,parent,false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            final OfflineVideoItem videoItem = offlineVideos.get(position);
            // Extracted from the local file on each bind; the result is null when no frame can be
            // read, so a bundled drawable is used instead.
            Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(videoItem.getVideoUri(), MediaStore.Video.Thumbnails.MICRO_KIND);
            if(thumbnail == null)
                thumbnail = BitmapFactory.decodeResource(context.getResources(), R.drawable.back);
            holder.videoTitle.setText(videoItem.getName());
            holder.videoExpiry.setText(String.format("%d Days until expiry", videoItem.getNoOfDays()));
            holder.videoDesc.setText(videoItem.getDescription());
            holder.videoDuration.setText(videoItem.getDuration());
            holder.videoThumb.setImageBitmap(thumbnail);
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Goes through the same checks as the auto-play path before opening the
                    // player.
                    playVideo(videoItem.getVideoUri());
                }
            });
            holder.deleteVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu popupMenu = new PopupMenu(context,holder.deleteVideo);
                    popupMenu.inflate(R.menu.menu_delete_offline_video);
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            if(menuItem.getItemId()==R.id.deleteOfflineVideo){
                                try {
                                    String adminVideoId = videoItem.getAdminVideoId();
                                    // Deletes the file and passes the ID to Downloader before
                                    // touching the list; an exception from either skips the
                                    // removal and shows the retry toast.
                                    UIUtils.deleteVideoFile(context, videoItem.getVideoUri());
                                    Downloader.downloadDeleted(context, adminVideoId);
                                    // Removes by the position captured when this row was bound;
                                    // the range-changed call below rebinds the later rows so their
                                    // captured positions match the shorter list.
                                    offlineVideos.remove(position);
                                    offlineVideoLayout.setVisibility(offlineVideos.size()>0?View.VISIBLE:View.GONE);
                                    noOfflineVideos.setVisibility(offlineVideos.size()<=0?View.VISIBLE:View.GONE);
                                    notifyItemRemoved(position);
                                    notifyItemRangeChanged(position, getItemCount());
                                    UIUtils.showShortToast(context, videoItem.getName() + " Removed from offline");
                                }catch (Exception ex){
                                    ex.printStackTrace();
                                    UIUtils.showShortToast(context,"Something went wrong. Please try again!");
                                }
                            }
                            return false;
                        }
                    });
                    popupMenu.show();
                }
            });
        }

        @Override
        public int getItemCount() {
            return offlineVideos.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView videoTitle, videoExpiry, videoDesc, videoDuration, deleteVideo;
            ImageView videoThumb;
            View root;

            MyViewHolder(View itemView){
                super(itemView);
                root = itemView.findViewById(R.id.offlineVideoItem);
                videoTitle = itemView.findViewById(R.id.title);
                videoExpiry = itemView.findViewById(R.id.expiry);
                videoDesc = itemView.findViewById(R.id.description);
                videoDuration = itemView.findViewById(R.id.videoDuration);
                videoThumb = itemView.findViewById(R.id.thumbnail);
                deleteVideo = itemView.findViewById(R.id.deleteVideo);
            }
        }
    }

    /**
     * Row model for both disk scans, which use the no-arg constructor plus setters, and server
     * entries, which use the full constructor; isInWeb starts false and is set only when the
     * server lists the same admin video ID.
     */
    private static class OfflineVideoItem {
        private String adminVideoId;
        private String description;
        private String watchCount;
        private String name,duration;
        private String videoUri;
        private boolean isExpired;
        private boolean isInWeb;
        private int noOfDays;


        OfflineVideoItem() {
        }

        OfflineVideoItem(String adminVideoId, String description, String watchCount, String name, String videoUri, boolean isExpired, int noOfDays, String duration) {
            this.adminVideoId = adminVideoId;
            this.description = description;
            this.watchCount = watchCount;
            this.name = name;
            this.videoUri = videoUri;
            this.isExpired = isExpired;
            this.noOfDays = noOfDays;
            this.duration = duration;
            isInWeb = false;
        }

        public boolean isInWeb() {
            return isInWeb;
        }

        public void setInWeb(boolean inWeb) {
            isInWeb = inWeb;
        }

        public String getAdminVideoId() {
            return adminVideoId;
        }

        public void setAdminVideoId(String adminVideoId) {
            this.adminVideoId = adminVideoId;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getWatchCount() {
            return watchCount;
        }

        public void setWatchCount(String watchCount) {
            this.watchCount = watchCount;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getVideoUri() {
            return videoUri;
        }

        public void setVideoUri(String videoUri) {
            this.videoUri = videoUri;
        }

        public boolean isExpired() {
            return isExpired;
        }

        public void setExpired(boolean expired) {
            isExpired = expired;
        }

        public int getNoOfDays() {
            return noOfDays;
        }

        public void setNoOfDays(int noOfDays) {
            this.noOfDays = noOfDays;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        @Override
        public boolean equals(@Nullable Object obj) {
            // Equality depends only on the admin video ID, which ArrayList.remove(Object) relies
            // on in onPostExecute.
            return ((OfflineVideoItem)obj).getAdminVideoId().equals(this.adminVideoId);
        }
    }
}
