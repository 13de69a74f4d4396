// Stand-in for ijkplayer's IjkTimedText (a subtitle cue); the app only names the type, so it has no members.
package tv.danmaku.ijk.media.player;

public class IjkTimedText {
}
