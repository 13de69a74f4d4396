// Stand-in for GiraffePlayer2's VideoView: a FrameLayout holding the bottom control bar; nothing is rendered.
package tcking.github.com.giraffeplayer2;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Renders no video; its only child is a bottom bar carrying the app's app_video_bottom_box id, or
 * 0 when no such id exists.
 */
public class VideoView extends FrameLayout {
    private PlayerListener playerListener;
    private String videoPath;

    /** The subtitle is accepted and not drawn. */
    public VideoView(Context context, String subtitle) {
        super(context);
        LinearLayout bottomBox = new LinearLayout(context);
        bottomBox.setId(context.getResources().getIdentifier("app_video_bottom_box", "id", context.getPackageName()));
        addView(bottomBox, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public VideoView setPlayerListener(PlayerListener playerListener) {
        this.playerListener = playerListener;
        return this;
    }

    PlayerListener getPlayerListener() {
        return playerListener;
    }

    public VideoView setVideoPath(String videoPath) {
        this.videoPath = videoPath;
        return this;
    }

    public GiraffePlayer getPlayer() {
        return PlayerManager.getInstance().getPlayer(this, videoPath);
    }
}
