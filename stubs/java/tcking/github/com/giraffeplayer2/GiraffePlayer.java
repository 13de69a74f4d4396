// Stand-in for GiraffePlayer2's GiraffePlayer: keeps a position and a state on Robolectric's clock and calls the PlayerListener.
package tcking.github.com.giraffeplayer2;

import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Decodes and shows nothing; it only keeps time with a main-looper Handler and SystemClock.
 * start() reports preparing at once, then on the next looper turn reports prepared and, unless
 * pause() came first, starts playing. Playing posts completion DURATION minus position
 * milliseconds ahead. Each event and state change goes straight to the view's current listener,
 * and stop() drops every pending callback.
 */
public class GiraffePlayer {
    /** Nothing is decoded, so every media lasts a fixed 60 seconds. */
    static final int DURATION = 60000;

    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;
    private static final int STATE_RELEASED = 6;

    private final VideoView videoView;
    private final String path;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int state = STATE_IDLE;
    private boolean prepared;
    private int displayModel;
    /** The position at startedAt while playing, the frozen position otherwise. */
    private int position;
    private long startedAt;

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            position = DURATION;
            setState(STATE_COMPLETED);
            PlayerListener listener = videoView.getPlayerListener();
            if (listener != null) {
                listener.onCompletion(GiraffePlayer.this);
            }
        }
    };

    GiraffePlayer(VideoView videoView, String path) {
        this.videoView = videoView;
        this.path = path;
    }

    VideoView getVideoView() {
        return videoView;
    }

    String getPath() {
        return path;
    }

    public GiraffePlayer setDisplayModel(int displayModel) {
        int old = this.displayModel;
        this.displayModel = displayModel;
        PlayerListener listener = videoView.getPlayerListener();
        if (listener != null && old != displayModel) {
            listener.onDisplayModelChange(old, displayModel);
        }
        return this;
    }

    public void start() {
        if (state == STATE_PLAYING || state == STATE_PREPARING || state == STATE_RELEASED) {
            return;
        }
        PlayerListener listener = videoView.getPlayerListener();
        if (!prepared) {
            setState(STATE_PREPARING);
            if (listener != null) {
                listener.onPreparing(this);
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    prepared = true;
                    PlayerListener listener = videoView.getPlayerListener();
                    if (listener != null) {
                        listener.onPrepared(GiraffePlayer.this);
                    }
                    if (state == STATE_PREPARING) {
                        play();
                    }
                }
            });
            return;
        }
        if (state == STATE_COMPLETED) {
            position = 0;
        }
        play();
    }

    private void play() {
        startedAt = SystemClock.uptimeMillis();
        setState(STATE_PLAYING);
        scheduleCompletion();
        PlayerListener listener = videoView.getPlayerListener();
        if (listener != null) {
            listener.onStart(this);
        }
    }

    /** Pausing while preparing keeps the player paused once prepared. */
    public void pause() {
        if (state == STATE_IDLE || state == STATE_PAUSED || state == STATE_RELEASED) {
            return;
        }
        position = getCurrentPosition();
        handler.removeCallbacks(completion);
        setState(STATE_PAUSED);
        PlayerListener listener = videoView.getPlayerListener();
        if (listener != null) {
            listener.onPause(this);
        }
    }

    public void seekTo(int ms) {
        position = Math.max(0, Math.min(ms, DURATION));
        if (state == STATE_PLAYING) {
            startedAt = SystemClock.uptimeMillis();
            scheduleCompletion();
        }
        PlayerListener listener = videoView.getPlayerListener();
        if (listener != null) {
            listener.onSeekComplete(this);
        }
    }

    public int getCurrentPosition() {
        if (state != STATE_PLAYING) {
            return position;
        }
        // While playing, position is derived from uptime: resumed at 20000 ms, it reads 25000 five
        // seconds later, and never more than DURATION.
        return (int) Math.min(DURATION, position + SystemClock.uptimeMillis() - startedAt);
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(completion);
        handler.postDelayed(completion, DURATION - position);
    }

    /** Stops the clock and drops pending callbacks; the listener is not called. */
    public void stop() {
        position = getCurrentPosition();
        handler.removeCallbacksAndMessages(null);
        if (state != STATE_RELEASED) {
            setState(STATE_IDLE);
            prepared = false;
        }
    }

    void release() {
        stop();
        setState(STATE_RELEASED);
        PlayerListener listener = videoView.getPlayerListener();
        if (listener != null) {
            listener.onRelease(this);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    private void setState(int newState) {
        int old = state;
        state = newState;
        PlayerListener listener = videoView.getPlayerListener();
        if (listener != null && old != newState) {
            listener.onTargetStateChange(old, newState);
            listener.onCurrentStateChange(old, newState);
        }
    }
}
