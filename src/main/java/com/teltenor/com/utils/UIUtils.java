package com.teltenor.com.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.teltenor.com.R;
import com.teltenor.com.ui.activities.Login;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Toasts and alerts, time formats, the downloaded-file helpers and the logout call.
 */
public class UIUtils {
    private static final long DAY = 24 * 60 * 60 * 1000L;

    public static void showShortToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToastMsg(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showToast(Context context, int message) {
        Toast.makeText(context, context.getString(message), Toast.LENGTH_LONG).show();
    }

    public static void showNetworkAlert(Context context, int message) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(R.string.ok, null).show();
    }

    /**
     * Shows a refused request's message. The codes that end the session clear it, open Login and
     * close the activity.
     */
    public static void showError(Activity activity, JSONObject reply) {
        showToastMsg(activity, reply.optString("error_messages"));
        int code = reply.optInt("error_code");
        if (code == 3000 || code == 133 || code == 103 || code == 104 || code == 905 || code == 111) {
            SharedPref.putKey(activity, "login_type", "");
            Intent intent = new Intent(activity, Login.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    public static boolean isNetworkConnected(Context context) {
        return ConnectionHelper.isConnectingToInternet(context);
    }

    /** 3723000 gives "1:02:03". */
    public static String millisToHms(int millis) {
        int seconds = millis / 1000;
        return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** "1:02:03" gives 3723000, "02:03" gives 123000; null or "" gives 0. */
    public static int hmsToMillis(String hms) {
        int seconds = 0;
        if (hms != null && !hms.isEmpty()) {
            for (String part : hms.split(":")) {
                seconds = seconds * 60 + Integer.parseInt(part.trim());
            }
        }
        return seconds * 1000;
    }

    /**
     * Downloads are named "<video id>_<title>.<days valid>.mp4" (see Downloader). The id is what
     * stands before the first "_", or null for a file named otherwise.
     */
    public static String getVideoId(String fileName) {
        int end = fileName.indexOf('_');
        return end > 0 ? fileName.substring(0, end) : null;
    }

    /** The title part of a download's file name. */
    public static String getFileName(String fileName) {
        String name = fileName.substring(fileName.indexOf('_') + 1);
        return name.substring(0, name.indexOf('.'));
    }

    /** Whole days since the file was written, to subtract from the days it is valid. */
    public static int getFileExpiry(String path) {
        return (int) ((System.currentTimeMillis() - new File(path).lastModified()) / DAY);
    }

    public static String getVideoDuration(Context context, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);
        return millisToHms(Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
    }

    public static boolean deleteVideoFile(Context context, String path) {
        return new File(path).delete();
    }

    /**
     * Ends the session: the stored id and token are cleared at once, and the server is told in
     * the background.
     */
    public static void callLogoutAPI(Activity activity) {
        final JSONObject object = new JSONObject();
        try {
            object.put("id", SharedPref.getKey(activity, "ID"));
            object.put("token", SharedPref.getKey(activity, "TOKEN"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final PostHelper postHelper = new PostHelper(activity);
        SharedPref.putKey(activity, "ID", "");
        SharedPref.putKey(activity, "TOKEN", "");
        SharedPref.putKey(activity, "login_type", "");
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    postHelper.Post("https://api.example/userApi/logout", object.toString());
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }
}
