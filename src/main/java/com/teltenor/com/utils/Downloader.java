/*
 * Both static methods run one AsyncTask that posts the stored session to the server and keep no
 * state of their own. download also copies the file on the worker thread, so its UI-thread step
 * runs only after the file is written, then opens OfflineVideos or reports the error. Beyond
 * SharedPref, the only thing shared is the file layout under getExternalFilesDir.
 */
package com.teltenor.com.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.teltenor.com.R;
import com.teltenor.com.ui.activities.Login;
import com.teltenor.com.ui.activities.OfflineVideos;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads a video for offline viewing and tells the server when a download is deleted.
 */
public class Downloader {

    /**
     * Asks the server for the video's link, title and days of validity, saves the file in the
     * background into getExternalFilesDir(null)/<ID>/ as "<admin_video_id>_<title>.<days valid>.mp4"
     * (the name UIUtils.getVideoId/getFileName and OfflineVideos read; dots and slashes are dropped
     * from the title so the name keeps that form), then opens OfflineVideos on it.
     */
    public static void download(final Context context, final String adminVideoId) {
        // The request and the file copy both run in doInBackground, so OfflineVideos opens only on
        // a finished file.
        new AsyncTask<JSONObject, JSONObject, JSONObject>() {
            @Override
            protected JSONObject doInBackground(JSONObject... jsonObjects) {
                JSONObject data = new JSONObject();
                try {
                    data.put("id", SharedPref.getKey(context, "ID"));
                    data.put("token", SharedPref.getKey(context, "TOKEN"));
                    data.put("sub_profile_id", SharedPref.getKey(context, "SUB_PROFILE"));
                    data.put("admin_video_id", adminVideoId);
                    JSONObject result = new PostHelper(context).Post("https://api.example/userApi/download/video", data.toString());
                    if (result != null && result.optString("success").equalsIgnoreCase("true")) {
                        // getJSONObject throws when "data" is missing; the catch then returns
                        // null, which shows the timeout toast.
                        JSONObject video = result.getJSONObject("data");
                        // One folder per account ID; mkdirs does nothing if it already exists.
                        File folder = new File(context.getExternalFilesDir(null), SharedPref.getKey(context, "ID"));
                        folder.mkdirs();
                        // Example: id "42", title "Ep. 1/2" and no_of_days 7 give "42_Ep
                        // 12.7.mp4"; a missing no_of_days gives 0.
                        String title = video.optString("title").replaceAll("[./]", "");
                        save(video.getString("download_link"), new File(folder, adminVideoId + "_" + title + "." + video.optInt("no_of_days") + ".mp4"));
                    }
                    // A failure reply is returned unchanged so onPostExecute can show its
                    // error_messages.
                    return result;
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                if (result != null) {
                    if (result.optString("success").equalsIgnoreCase("true")) {
                        Intent intent = new Intent(context, OfflineVideos.class);
                        intent.putExtra("adminVideoId", adminVideoId);
                        context.startActivity(intent);
                    } else {
                        UIUtils.showToastMsg(context, result.optString("error_messages"));
                        // These error codes send the user to a new Login task with login_type
                        // cleared.
                        if (result.optInt("error_code") == 3000 || result.optInt("error_code") == 133 || result.optInt("error_code") == 103
                                || result.optInt("error_code") == 104 || result.optInt("error_code") == 905 || result.optInt("error_code") == 111) {
                            Intent intent = new Intent(context, Login.class);
                            // NEW_TASK lets a context that is not an Activity start it, and
                            // CLEAR_TASK drops the back stack.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            SharedPref.putKey(context, "login_type", "");
                            context.startActivity(intent);
                        }
                    }
                } else {
                    UIUtils.showToast(context, R.string.con_timeout);
                }
            }
        }.execute();
    }

    private static void save(String url, File file) throws IOException {
        // The link goes through URLUtils.url before it is opened.
        InputStream in = new URL(URLUtils.url(url)).openStream();
        OutputStream out = new FileOutputStream(file);
        byte[] buffer = new byte[8192];
        // read returns -1 at the end; each pass writes only the n bytes read, which may be fewer
        // than 8192.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        out.close();
    }

    /** Tells the server in the background that the user deleted the download; the reply is not needed. */
    public static void downloadDeleted(final Context context, final String adminVideoId) {
        // There is no onPostExecute, so the reply and any failure are ignored.
        new AsyncTask<JSONObject, JSONObject, JSONObject>() {
            @Override
            protected JSONObject doInBackground(JSONObject... jsonObjects) {
                JSONObject data = new JSONObject();
                try {
                    data.put("id", SharedPref.getKey(context, "ID"));
                    data.put("token", SharedPref.getKey(context, "TOKEN"));
                    data.put("admin_video_id", adminVideoId);
                    return new PostHelper(context).Post("https://api.example/userApi/download/deleted", data.toString());
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }
}
