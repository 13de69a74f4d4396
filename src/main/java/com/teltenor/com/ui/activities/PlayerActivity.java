/*
 * Plays one video, whose address and subtitle arrive as intent extras, in a GiraffePlayer
 * VideoView and reports viewing progress to the server. The activity registers itself as the
 * player's listener. onPrepared seeks to the "elapsed" extra, onStart reveals the bottom controls,
 * and onCompletion records history and end-of-view calls before leaving. On pause, either the
 * current position or completion is posted, depending on isVideoEnded. Every server call is a
 * separate AsyncTask that posts the stored ID and TOKEN, and mostly the sub-profile and the
 * "video_id" extra, through PostHelper; most results are only logged.
 */
package com.teltenor.com.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.teltenor.com.R;
import com.teltenor.com.utils.ConnectionHelper;
import com.teltenor.com.utils.PostHelper;
import com.teltenor.com.utils.SharedPref;
import com.teltenor.com.utils.UIUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import tcking.github.com.giraffeplayer2.GiraffePlayer;
import tcking.github.com.giraffeplayer2.PlayerListener;
import tcking.github.com.giraffeplayer2.PlayerManager;
import tcking.github.com.giraffeplayer2.VideoView;

import tv.danmaku.ijk.media.player.IjkTimedText;

public class PlayerActivity extends AppCompatActivity implements PlayerListener {
    private static final String TAG = "PlayerActivity";
    private VideoView surface;
    GiraffePlayer player;
    /**
     * Immersive fullscreen flags for hideSystemUI: hides navigation and lets the layout extend
     * under the system bars.
     */
    final int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    private String videoUrl;
    private String subtitle;
    private int currentResolution = 0;
    /**
     * Position in milliseconds that seekToOldPositionAfterConfigChange returns to. Zero means "no
     * stored position", so no seek happens.
     */
    private int playPosition = 0;
    private AlertDialog.Builder builder;
    /**
     * Built once in onCreate with only a title; showResolutionDialog reuses this instance rather
     * than creating a new one.
     */
    private AlertDialog resolutionDialog;
    /**
     * Set by onCompletion. It makes onPause(GiraffePlayer) report completion instead of a
     * position.
     */
    private boolean isVideoEnded = false;
    /**
     * Holds only the delayed loadVideo retry from onResume; onPause removes everything queued on
     * it.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_player);

        // Without extras, videoUrl stays null, and onResume then never retries loading.
        if (getIntent() != null) {
            videoUrl = getIntent().getStringExtra("video_URL");
            subtitle = getIntent().getStringExtra("video_subtitle");
        }

        ViewGroup container = findViewById(R.id.container);


        // The player surface is created in code, fills the container, and sends its callbacks to
        // this activity through setPlayerListener.
        surface = new VideoView(this, subtitle);
        container.addView(surface);
        surface.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        surface.setPlayerListener(this);
        builder = new AlertDialog.Builder(PlayerActivity.this);
        builder.setTitle("Choose Resolution");
        resolutionDialog = builder.create();
        loadVideo();

        findViewById(R.id.resolutionBtn).setVisibility(View.VISIBLE);
        findViewById(R.id.resolutionBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showResolutionDialog();
            }
        });

    }

    private void showResolutionDialog() {
        if (!resolutionDialog.isShowing()) {
            resolutionDialog.show();
        }
    }

    private void seekToOldPositionAfterConfigChange() {
        if (playPosition != 0) {
            player.seekTo(playPosition);
        }
    }

    private void storeCurrentPositionBeforeConfigChange() {
        playPosition = player.getCurrentPosition();
    }

    /**
     * Swaps the source and seeks back to playPosition, which
     * storeCurrentPositionBeforeConfigChange must have captured first.
     */
    private void loadNewVideo(String videoUrl) {
        this.videoUrl = videoUrl;
        loadVideo();
        seekToOldPositionAfterConfigChange();
    }

    /**
     * Sets the path, applies display model 1 and starts playback, then takes the PlayerManager
     * singleton's current player so that later pause, seek and release calls reach the same
     * instance. Bottom controls stay hidden until the onStart callback shows them.
     */
    private void loadVideo() {
        if (surface != null) {
            surface.setVideoPath(videoUrl)
                    .getPlayer()
                    .setDisplayModel(1)
                    .start();


            player = PlayerManager.getInstance().getCurrentPlayer();
        }

        showBottomControl(false);

    }

    private void hideSystemUI() {
        getSupportActionBar().hide();
        getWindow().getDecorView().setSystemUiVisibility(
                flags
        );
    }

    private void showSystemUI() {
        getSupportActionBar().show();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.v(TAG, "onStop()...");

    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.v(TAG, "onStart()...");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.v(TAG, "onResume()...");
        // Posting with no delay runs start after the current main-thread work, once the surface is
        // back.
        if (player != null) {
            surface.postDelayed(new Runnable() {
                @Override
                public void run() {
                    player.start();
                }
            }, 0);
        }
        // No player yet but a known address: loading is retried after one second; onPause cancels
        // this if the screen leaves first.
        if (videoUrl != null && player == null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadVideo();
                }
            }, 1000);
        }

    }

    @Override
    protected void onPause() {
        Log.v(TAG, "onPause()...");
        // Drops any pending loadVideo retry, so it cannot start playback while the screen is
        // paused.
        handler.removeCallbacksAndMessages(null);
        if (player != null) {
            // The position is read before pausing and sent as milliseconds, which
            // continueWatchingStorePos converts to h:m:s text.
            continueWatchingStorePos(player.getCurrentPosition());
            player.pause();
        }
        super.onPause();
    }

    /**
     * Posts the id, token and "video_id" extra to ppv_end; the reply is only logged.
     */
    private void makeACall() {
        AsyncTask<JSONObject, JSONObject, JSONObject> task = new AsyncTask<JSONObject, JSONObject, JSONObject>() {
            @Override
            protected JSONObject doInBackground(JSONObject... jsonObjects) {
                JSONObject json = new JSONObject();
                try {
                    json.put("id", SharedPref.getKey(PlayerActivity.this, "ID"));
                    json.put("token", SharedPref.getKey(PlayerActivity.this, "TOKEN"));
                    json.put("admin_video_id", getIntent().getStringExtra("video_id"));
                    return new PostHelper(PlayerActivity.this).Post("https://securepanel.video.example/userApi/ppv_end", json.toString());
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                Log.d(TAG, "onPostExecute: " + jsonObject);

            }
        };
        task.execute();
    }

    public void continueWatchingStorePos(int pos) {
        // Converted on the calling thread, so the task sends the position as it was at the moment
        // of the call.
        String hms = UIUtils.millisToHms(pos);
        AsyncTask<JSONObject, JSONObject, JSONObject> task = new AsyncTask<JSONObject, JSONObject, JSONObject>() {
            @Override
            protected JSONObject doInBackground(JSONObject... jsonObjects) {
                JSONObject json = new JSONObject();
                try {
                    json.put("id", SharedPref.getKey(PlayerActivity.this, "ID"));
                    json.put("token", SharedPref.getKey(PlayerActivity.this, "TOKEN"));
                    json.put("sub_profile_id", SharedPref.getKey(PlayerActivity.this, "SUB_PROFILE"));
                    json.put("admin_video_id", getIntent().getStringExtra("video_id"));
                    json.put("duration", hms);
                    Log.d(TAG, "doInBackground: " + json.toString());
                    return new PostHelper(PlayerActivity.this).Post("https://securepanel.video.example/userApi/save/watching/video", json.toString());
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
        task.execute();
    }

    /**
     * Same request shape as continueWatchingStorePos but without a duration, sent to the
     * oncomplete endpoint.
     */
    public void continueWatchingEnded() {
        AsyncTask<JSONObject, JSONObject, JSONObject> task = new AsyncTask<JSONObject, JSONObject, JSONObject>() {
            @Override
            protected JSONObject doInBackground(JSONObject... jsonObjects) {
                JSONObject json = new JSONObject();
                try {
                    json.put("id", SharedPref.getKey(PlayerActivity.this, "ID"));
                    json.put("token", SharedPref.getKey(PlayerActivity.this, "TOKEN"));
                    json.put("sub_profile_id", SharedPref.getKey(PlayerActivity.this, "SUB_PROFILE"));
                    json.put("admin_video_id", getIntent().getStringExtra("video_id"));
                    Log.d(TAG, "doInBackground: " + json.toString());
                    return new PostHelper(PlayerActivity.this).Post("https://securepanel.video.example/userApi/oncomplete/video", json.toString());
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                Log.d(TAG, "onPostExecute: " + jsonObject);

            }
        };
        task.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "onDestroy()...");
        if (player != null) {
            // Releases the manager's current player first, then stops the player held here.
            PlayerManager.getInstance().releaseCurrent();
            player.stop();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any orientation other than landscape brings the action bar and system bars back.
        if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            showSystemUI();
        }
        if (player != null) {
            player.onConfigurationChanged(newConfig);
            // Controls are hidden again after the player reacts to the new configuration.
            showBottomControl(false);
        }
    }

    /**
     * Adds the finished video to the user's history. A null reply shows the connection-timeout
     * toast. For failures, error code 3000 and the codes 133, 103, 104, 905 and 111 all clear
     * login_type and restart Login in a fresh task; any other code only shows the server's
     * error_messages.
     */
    private void addHistory(final String admin_video_id) {
        AsyncTask<JSONObject, JSONObject, JSONObject> task = new AsyncTask<JSONObject, JSONObject, JSONObject>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected JSONObject doInBackground(JSONObject... jsonObjects) {
                JSONObject json = new JSONObject();
                try {
                    json.put("id", SharedPref.getKey(PlayerActivity.this, "ID"));
                    json.put("token", SharedPref.getKey(PlayerActivity.this, "TOKEN"));
                    json.put("sub_profile_id", SharedPref.getKey(PlayerActivity.this, "SUB_PROFILE"));
                    json.put("admin_video_id", admin_video_id);
                    Log.e("addHistoryList", "" + json);
                    return new PostHelper(PlayerActivity.this).Post("https://securepanel.video.example/userApi/addHistory", json.toString());
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                if (jsonObject != null) {
                    Log.e("addWishList", "" + jsonObject);
                    if (!jsonObject.optString("success").equalsIgnoreCase("true")) {
                        UIUtils.showToastMsg(PlayerActivity.this, jsonObject.optString("error_messages"));

                        if (jsonObject.optInt("error_code") == 3000) {
                            Intent intent = new Intent(PlayerActivity.this, Login.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            SharedPref.putKey(PlayerActivity.this, "login_type", "");
                            startActivity(intent);
                            finish();
                        } else if (jsonObject.optInt("error_code") == 133 || jsonObject.optInt("error_code") == 103
                                || jsonObject.optInt("error_code") == 104 || jsonObject.optInt("error_code") == 905
                                || jsonObject.optInt("error_code") == 111) {
                            Intent intent = new Intent(PlayerActivity.this, Login.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            SharedPref.putKey(PlayerActivity.this, "login_type", "");
                            startActivity(intent);
                            finish();
                        }

                    }
                } else {
                    UIUtils.showToast(PlayerActivity.this, R.string.con_timeout);
                }
            }
        };
        task.execute();


    }


    protected void showBottomControl(boolean show) {
        findViewById(R.id.app_video_bottom_box).setVisibility(show ? View.VISIBLE : View.GONE);
    }


    // PlayerListener callbacks
    @Override
    public void onPrepared(GiraffePlayer giraffePlayer) {
        // Resumes from the "elapsed" extra, converted from h:m:s text to milliseconds, as soon as
        // the player is ready.
        giraffePlayer.seekTo(UIUtils.hmsToMillis(getIntent().getStringExtra("elapsed")));
    }

    @Override
    public void onBackPressed() {
        // Calls through to the default Back, which finishes the activity; onCompletion relies on
        // this to leave.
        super.onBackPressed();
    }

    /**
     * The empty callbacks below satisfy PlayerListener and add no behaviour.
     */
    @Override
    public void onBufferingUpdate(GiraffePlayer giraffePlayer, int percent) {

    }

    @Override
    public boolean onInfo(GiraffePlayer giraffePlayer, int what, int extra) {
        return false;
    }

    @Override
    public void onRelease(GiraffePlayer giraffePlayer) {

    }

    /**
     * Bottom controls appear only once playback has actually started.
     */
    @Override
    public void onStart(GiraffePlayer giraffePlayer) {
        showBottomControl(true);
    }


    @Override
    public void onPreparing(GiraffePlayer giraffePlayer) {

    }

    @Override
    public void onTimedText(GiraffePlayer giraffePlayer, IjkTimedText text) {

    }

    @Override
    public void onSeekComplete(GiraffePlayer giraffePlayer) {

    }


    @Override
    public void onCompletion(GiraffePlayer giraffePlayer) {
        // Set before anything else, so the pause report triggered while leaving sends completion
        // rather than a position.
        isVideoEnded = true;
        // The literal text "null", in any case, skips the history and ppv_end calls. A missing
        // extra is not guarded here.
        if (!getIntent().getStringExtra("video_id").equalsIgnoreCase("null")) {
            addHistory(getIntent().getStringExtra("video_id"));
            makeACall();
        }
        onBackPressed();
    }


    @Override
    public boolean onError(GiraffePlayer giraffePlayer, int what, int extra) {
        // Online, the error is treated as unplayable media: a dialog closes the screen on OK.
        // Offline, only the network alert is shown. Returning true marks the error as handled.
        if (ConnectionHelper.isConnectingToInternet(this)) {
            new AlertDialog.Builder(this, R.style.AppTheme_Dialog).setMessage(getString(R.string.cant_play_video)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    finish();
                }
            }).create().show();
        } else {
            UIUtils.showNetworkAlert(this, R.string.check_network);
        }
        return true;
    }

    /**
     * Reports completion once the video has ended, and otherwise saves the player's current
     * position.
     */
    @Override
    public void onPause(GiraffePlayer giraffePlayer) {
        if (isVideoEnded) {
            continueWatchingEnded();
        } else {
            continueWatchingStorePos(giraffePlayer.getCurrentPosition());
        }
    }

    @Override
    public void onTargetStateChange(int oldState, int newState) {

    }

    @Override
    public void onCurrentStateChange(int oldState, int newState) {

    }

    @Override
    public void onDisplayModelChange(int oldModel, int newModel) {

    }


}
