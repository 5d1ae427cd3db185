package hk.com.belnozo.TDPKit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.*;

import android.media.MediaPlayer;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEngine.class)
public class VideoPlayerTest {
    private static final String URL = "http://127.0.0.1/video.mp4";
    private ActivityController<TDPActivity> controller;
    private AegisMediaManager media;
    private RelativeLayout layout;
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        ShadowEngine.reset();
        // Duration 60000 ms and no preparation delay, so a prepare on this URL completes as soon
        // as the main looper runs.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Collects every MediaPlayer created. Stopping an ExoPlayer and playing it again creates a
        // second one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        controller = Robolectric.buildActivity(TDPActivity.class).setup();
        media = controller.get().getAegisMediaManager();
        layout = controller.get().getRelativeLayout();
    }

    /**
     * Counts from the end: 0 is the child added last.
     */
    private View last(int fromEnd) {
        return layout.getChildAt(layout.getChildCount() - 1 - fromEnd);
    }

    /** The video events the engine got for the handle. */
    private String events(long handle) throws InterruptedException {
        ShadowEngine.drainGL(controller.get());
        StringBuilder names = new StringBuilder();
        for (Object[] call : ShadowEngine.of("nativePostEvent")) {
            AegisVideoPlayerEvent event = (AegisVideoPlayerEvent) call[1];
            // Keeps only events of type 4 for this handle, joined by spaces in the order sent.
            names.append(event.handle == handle && event.type == 4 ? event.eventName + " " : "");
        }
        return names.toString().trim();
    }

    @Test
    public void videoViewPlaysPausesResumesStopsMovesAndCloses() throws Exception {
        int before = layout.getChildCount();
        // Non-zero size gives a windowed player, wrapped in a FrameLayout that is appended to the
        // layout.
        long handle = media.createVideoPlayer("VideoView", "", URL, 10, 20, 300, 200);
        FrameLayout frame = (FrameLayout) last(0);
        ShadowVideoView video = shadowOf((AegisVideoView) frame.getChildAt(0));
        assertEquals(URL, video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        media.setVideoPlayerPlayItem(handle, "/sdcard/next.mp4", "");
        assertEquals("/sdcard/next.mp4", video.getVideoPath());
        media.pauseVideoPlayer(handle);
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        media.resumeVideoPlayer(handle);
        media.stopVideoPlayer(handle);
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
        // Creating the player sends one OnPlay and setting the play item sends another.
        assertEquals("OnPlay OnPlay OnPause OnResume OnStop", events(handle));
        media.setVideoPlayerVisibility(handle, 0);
        assertEquals(View.INVISIBLE, frame.getVisibility());
        // A move with width and height 0 changes only the margins. Toggling back below restores
        // top margin 6 and width 300.
        media.moveVideoPlayer(handle, 5, 6, 0, 0);
        media.toggleVideoPlayer(handle, 1);
        assertEquals(RelativeLayout.LayoutParams.MATCH_PARENT, frame.getLayoutParams().width);
        // An unknown handle is ignored and leaves the real player's state alone.
        media.toggleVideoPlayer(999, 0);
        media.toggleVideoPlayer(handle, 0); // back where and as large as it was
        assertEquals(6, ((RelativeLayout.LayoutParams) frame.getLayoutParams()).topMargin);
        assertEquals(300, frame.getLayoutParams().width);
        media.destroyVideoPlayer(handle);
        assertEquals(before, layout.getChildCount());
    }

    @Test
    public void fullscreenVideoViewKeepsItsPositionOverActivityPauseAndClosesOnBack() throws Exception {
        int before = layout.getChildCount();
        // Zero size means fullscreen: the video view goes straight into the layout and a close
        // control is added after it.
        long handle = media.createVideoPlayer("VideoView", "", URL, 0, 0, 0, 0);
        AegisVideoView video = (AegisVideoView) last(1);
        assertEquals(RelativeLayout.LayoutParams.MATCH_PARENT, video.getLayoutParams().width);
        ReflectionHelpers.setField(video, "mCanSeekForward", true); // as once a seekable stream is prepared
        video.seekTo(5000);
        // The position is kept across the activity's pause, so the seek to 0 while paused is
        // undone by resume.
        controller.pause();
        video.seekTo(0);
        controller.resume();
        assertEquals(5000, video.getCurrentPosition());
        // Clicking the close control removes both the video and the control.
        last(0).performClick();
        assertEquals(before, layout.getChildCount());
        // The activity pause shows as OnPause. Resuming the activity sends no OnResume here, and
        // closing sends OnStop.
        assertEquals("OnPlay OnPause OnStop", events(handle));
    }

    @Test
    public void exoPlayerPlaysPausesResumesStopsAndCloses() throws Exception {
        int before = layout.getChildCount();
        // With an empty URL nothing plays until a play item is set. The surface view is two frames
        // deep.
        long windowed = media.createVideoPlayer("ExoPlayer", "mp4", "", 10, 20, 300, 200);
        // The surface must be there before the play item, or the player has nothing to draw on.
        giveSurface((FrameLayout) ((FrameLayout) last(0)).getChildAt(0));
        media.setVideoPlayerPlayItem(windowed, URL, "mp4");
        // Lets the prepare finish so the player starts.
        ShadowLooper.idleMainLooper();
        ShadowMediaPlayer player = shadowOf(players.get(0));
        assertEquals(STARTED, player.getState());
        media.pauseVideoPlayer(windowed);
        assertEquals(PAUSED, player.getState());
        media.resumeVideoPlayer(windowed);
        // In this test, the activity pausing and resuming pauses and restarts the player and is
        // reported as OnPause and OnResume.
        controller.pause();
        assertEquals(PAUSED, player.getState());
        controller.resume();
        assertEquals(STARTED, player.getState());
        media.stopVideoPlayer(windowed);
        // Stopping releases the player.
        assertEquals(END, player.getState());
        media.playVideoPlayer(windowed); // reopens the url
        ShadowLooper.idleMainLooper();
        assertEquals(STARTED, shadowOf(players.get(1)).getState());
        media.destroyVideoPlayer(windowed);
        assertEquals("OnPlay OnPause OnResume OnPause OnResume OnStop OnPlay OnStop", events(windowed));

        long full = media.createVideoPlayer("ExoPlayer", "mp4", "", 0, 0, 0, 0);
        // The fullscreen frame is the second child from the end, followed by its close control.
        giveSurface((FrameLayout) last(1));
        media.setVideoPlayerPlayItem(full, URL, "mp4");
        last(0).performClick();
        assertEquals(before, layout.getChildCount());
        assertEquals("OnPlay OnStop", events(full));
    }

    /** A device's SurfaceView holder always has a Surface; Robolectric's has none. */
    private static void giveSurface(FrameLayout exoFrame) {
        ReflectionHelpers.setField(shadowOf((SurfaceView) exoFrame.getChildAt(0)), "fakeSurfaceHolder",
                new ShadowSurfaceView.FakeSurfaceHolder() {
                    @Override
                    public Surface getSurface() {
                        return new Surface();
                    }
                });
    }
}
