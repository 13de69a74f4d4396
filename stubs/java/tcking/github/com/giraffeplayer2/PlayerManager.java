// Stand-in for GiraffePlayer2's PlayerManager: keeps the one current player.
package tcking.github.com.giraffeplayer2;

public class PlayerManager {
    private static final PlayerManager INSTANCE = new PlayerManager();
    private GiraffePlayer current;

    private PlayerManager() {
    }

    public static PlayerManager getInstance() {
        return INSTANCE;
    }

    public GiraffePlayer getCurrentPlayer() {
        return current;
    }

    public void releaseCurrent() {
        if (current != null) {
            current.release();
            current = null;
        }
    }

    /** The current player when it belongs to this view and path, otherwise a new current one. */
    GiraffePlayer getPlayer(VideoView view, String path) {
        if (current != null && current.getVideoView() == view && path != null && path.equals(current.getPath())) {
            return current;
        }
        releaseCurrent();
        current = new GiraffePlayer(view, path);
        return current;
    }
}
