package com.ralrirex.studio5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralrirex.studio5.Activities.CategoryTabsActivity;
import com.ralrirex.studio5.Activities.MainActivity;
import com.ralrirex.studio5.Activities.VideoPlayerActivity;
import com.ralrirex.studio5.Fragments.VideoFragment;
import com.ralrirex.studio5.Utils.Constants;
import com.ralrirex.studio5.Utils.VideoItem;

import com.ralrirex.studio5.Utils.VideoQuality;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    private static final String STREAMS = "http://media-host.example/streams/video/";

    @Rule
    public Host host = new Host();
    /**
     * Set by open and used by tests that pause and resume the same activity.
     */
    private ActivityController<VideoPlayerActivity> screen;

    @Test
    public void playsSelectedQualityAndCountsView() throws Exception {
        // Video 121 starts on its 360 stream but plays only after looper time passes; the view
        // update then reports 1401, one more than its stored count.
        VideoPlayerActivity a = open(0);
        assertStream("121/360.mp4", a);
        assertFalse(player(a).isPlaying());
        idle(100);
        assertTrue(player(a).isPlaying());
        Host.await(() -> "1401".equals(text(a, R.id.no_of_views)));
    }

    @Test
    public void touchShowsControlsThatFadeAfterFiveSeconds() throws Exception {
        // After the first touch and 400 ms, both the root and the controller bar are gone; a
        // second touch shows them again.
        VideoPlayerActivity a = open(0);
        idle(100);
        View root = a.findViewById(R.id.controls_root);
        // The controller bar is the pause button's grandparent.
        View controller = (View) a.findViewById(R.id.pause).getParent().getParent();
        touch(a);
        idle(400);
        assertEquals(View.GONE, root.getVisibility());
        assertEquals(View.GONE, controller.getVisibility());
        long start = System.currentTimeMillis();
        touch(a);
        assertEquals(View.VISIBLE, root.getVisibility());
        assertEquals(View.VISIBLE, controller.getVisibility());
        // Each round advances both looper time and wall time by 50 ms, for at most 200 rounds, and
        // stops once the controls hide; the checks then require at least 5000 ms of wall time and
        // hidden controls.
        for (int i = 0; i < 200 && root.getVisibility() == View.VISIBLE; i++) {
            idle(50);
            Thread.sleep(50);
        }
        assertTrue(System.currentTimeMillis() - start >= 5000);
        assertEquals(View.GONE, root.getVisibility());
        assertEquals(View.GONE, controller.getVisibility());
    }

    @Test
    public void controllerPausesSeeksGoesFullScreenAndPlayButtonResumes() throws Exception {
        VideoPlayerActivity a = open(0);
        idle(100);
        // Plays for 10 s so the paused position is well past zero.
        idle(10000);
        int paused = player(a).getCurrentPosition();
        a.findViewById(R.id.pause).performClick();
        assertFalse(player(a).isPlaying());
        View play = a.findViewById(R.id.play_button);
        assertEquals(View.VISIBLE, play.getVisibility());
        // While paused, the pause button shows the play icon, and 3000 ms later the large play
        // button is still shown.
        assertEquals(R.drawable.ic_media_play, drawable((ImageView) a.findViewById(R.id.pause)));
        idle(3000);
        // Resuming must continue within 100 ms of where playback paused.
        play.performClick();
        idle(0);
        assertEquals(View.GONE, play.getVisibility());
        assertTrue(player(a).isPlaying());
        assertEquals(paused, player(a).getCurrentPosition(), 100);
        idle(1000);
        assertEquals(R.drawable.ic_media_pause, drawable((ImageView) a.findViewById(R.id.pause)));

        SeekBar bar = a.findViewById(R.id.mediacontroller_progress);
        // Dragging to 500 must seek to 120000 ms, within 100 ms, and a second later the bar reads
        // between 500 and 510 as playback moves on.
        drag(bar, 500);
        idle(0);
        assertEquals(120000, player(a).getCurrentPosition(), 100);
        idle(1000);
        assertTrue(bar.getProgress() >= 500 && bar.getProgress() <= 510);

        // The full-screen button first only requests landscape; the exit icon appears after the
        // display reports a 90-degree rotation and the looper runs.
        a.findViewById(R.id.fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        shadowOf(a.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        idle(1000);
        assertEquals(R.drawable.fullscreen_exit, drawable((ImageView) a.findViewById(R.id.fullscreen)));
    }

    @Test
    public void qualityListMarksPlayingAndSwitchesAtSamePosition() throws Exception {
        VideoPlayerActivity a = open(0);
        idle(100);
        idle(20000);
        ListView list = a.findViewById(R.id.quality_listview);
        // The settings button opens a quality list of five rows, with row 2, the playing 360
        // stream, marked.
        a.findViewById(R.id.setting_btn).performClick();
        idle(300);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(5, list.getAdapter().getCount());
        assertEquals(2, marked(list));
        int pos = player(a).getCurrentPosition();
        // Row 0 is the 720 stream; switching must resume at the old position, hide the list within
        // 200 ms and record 720 in Constants.video_quality_selected.
        list.performItemClick(null, 0, 0);
        assertPlaysFrom(pos, a);
        idle(200);
        assertEquals(View.GONE, list.getVisibility());
        assertStream("121/720.mp4", a);
        assertEquals("720", Constants.video_quality_selected);
    }

    @Test
    public void controllerIgnoresInputWhileQualityChanges() throws Exception {
        VideoPlayerActivity a = open(0);
        idle(100);
        idle(20000);
        // Picking row 3 starts a switch to 240. The pause, full-screen and seek inputs that follow
        // at once must have no effect: the play button stays gone, no orientation is requested and
        // playback resumes at the old position.
        int pos = player(a).getCurrentPosition();
        ((ListView) a.findViewById(R.id.quality_listview)).performItemClick(null, 3, 3);
        a.findViewById(R.id.pause).performClick();
        a.findViewById(R.id.fullscreen).performClick();
        drag(a.findViewById(R.id.mediacontroller_progress), 900);
        assertEquals(View.GONE, a.findViewById(R.id.play_button).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, a.getRequestedOrientation());
        assertPlaysFrom(pos, a);
        assertStream("121/240.mp4", a);
    }

    @Test
    public void missingQualityFallsBackAlongTheChain() throws Exception {
        // Video 124 (card 3) plays 240 with row 0 marked and sets the static selection to 240;
        // video 125 (card 4) then plays 720 from its start, again with row 0 marked.
        VideoPlayerActivity a = open(3);
        assertStream("124/240.mp4", a);
        assertEquals(0, marked(a.findViewById(R.id.quality_listview)));
        assertEquals("240", Constants.video_quality_selected);
        VideoPlayerActivity b = open(4);
        assertStream("125/720.mp4", b);
        assertEquals(0, marked(b.findViewById(R.id.quality_listview)));
        assertPlaysFrom(0, b);
    }

    @Test
    public void likeAndUnlikeForStoredUser() throws Exception {
        // Starting MainActivity first stores a userID, which the like and unlike requests carry as
        // the last path segment.
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.await(() -> prefs().getString("userID", null) != null);
        String user = prefs().getString("userID", null);
        VideoPlayerActivity a = open(0);
        View like = a.findViewById(R.id.like_btn);
        // The like button's tag holds its state, with unlike meaning not yet liked. Each click
        // flips the tag and background at once, and the count follows the server: 25 plus one
        // liker gives 26, and unliking gives 25 again.
        assertEquals("unlike", like.getTag());
        like.performClick();
        assertEquals("like", like.getTag());
        assertEquals(R.drawable.like_button, shadowOf(like.getBackground()).getCreatedFromResId());
        Host.await(() -> "26".equals(text(a, R.id.no_of_likes)));
        assertTrue(host.server.requests().toString().contains("/like/video/121/" + user));
        like.performClick();
        assertEquals("unlike", like.getTag());
        assertEquals(R.drawable.dislike_button, shadowOf(like.getBackground()).getCreatedFromResId());
        Host.await(() -> "25".equals(text(a, R.id.no_of_likes)));
        assertTrue(host.server.requests().toString().contains("/unlike/video/121/" + user));
    }

    @Test
    public void relatedVideoTapPlaysItWithItsDetailsAndReloadsList() throws Exception {
        VideoPlayerActivity a = open(0);
        GridView grid = a.findViewById(R.id.grid_view);
        // The grid lists the other nine videos of 121's category, since the server's related route
        // leaves out the video itself.
        Host.await(() -> grid.getAdapter() != null && "1401".equals(text(a, R.id.no_of_views)));
        assertEquals(9, grid.getAdapter().getCount());
        idle(100);
        View like = a.findViewById(R.id.like_btn);
        like.performClick();
        Host.await(() -> "26".equals(text(a, R.id.no_of_likes)));
        // Tapping the first related video switches to 122 on its 360 stream, with 122's own title,
        // likes and unliked state replacing what the earlier like set; its quality list has three
        // rows with row 1 marked.
        grid.performItemClick(null, 0, 0);
        assertStream("122/360.mp4", a);
        assertEquals("Naat 122 - Dar-e-Nabi Par", text(a, R.id.video_title));
        assertEquals("21", text(a, R.id.no_of_likes));
        assertEquals("unlike", like.getTag());
        assertEquals(R.drawable.dislike_button, shadowOf(like.getBackground()).getCreatedFromResId());
        ListView list = a.findViewById(R.id.quality_listview);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(1, marked(list));
        // The related list then reloads for 122, so 121 comes first, and 122's view count goes up
        // to 1251.
        Host.await(() -> "1251".equals(text(a, R.id.no_of_views)) && grid.getVisibility() == View.VISIBLE);
        assertTrue(host.server.requests().toString().contains("/related/video/122"));
        assertEquals("121", ((VideoItem) grid.getAdapter().getItem(0)).id);
        assertPlaysFrom(0, a);
    }

    @Test
    public void aVideoWithNoKnownQualityIsNotFoundAndTheNextVideoPlays() throws Exception {
        // A hand-built item whose only quality is 480, a height the test expects the activity not
        // to recognise: it toasts Video not found!!! but still loads the related grid, whose first
        // entry, 122, plays normally.
        VideoItem item = new VideoItem();
        item.id = "121";
        item.isLiked = "false";
        item.thumbs = new HashMap<String, String>();
        VideoQuality quality = new VideoQuality();
        quality.height = "480";
        quality.url = STREAMS + "121/480.mp4";
        item.qualities = new ArrayList<VideoQuality>();
        item.qualities.add(quality);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class).putExtra("videoItem", item);
        VideoPlayerActivity a = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        assertEquals("Video not found!!!", ShadowToast.getTextOfLatestToast());
        GridView grid = a.findViewById(R.id.grid_view);
        Host.await(() -> grid.getAdapter() != null);
        grid.performItemClick(null, 0, 0);
        assertStream("122/360.mp4", a);
        assertPlaysFrom(0, a);
    }

    @Test
    public void aStreamThatCannotBeOpenedLeavesThePlayerForAnotherQuality() throws Exception {
        // Opening the 720 stream throws IOException in the player shadow. Choosing 720 must leave
        // the player stopped without any call a real player would reject, and choosing 240
        // afterwards must still play.
        ShadowMediaPlayer.addException(DataSource.toDataSource(STREAMS + "121/720.mp4"), new IOException("unreachable"));
        VideoPlayerActivity a = open(0);
        idle(100);
        strict(a);
        ListView list = a.findViewById(R.id.quality_listview);
        list.performItemClick(null, 0, 0);
        idle(100);
        assertFalse(player(a).isPlaying());
        list.performItemClick(null, 3, 3);
        assertStream("121/240.mp4", a);
        idle(100);
        assertTrue(player(a).isPlaying());
    }

    @Test
    public void leavingWhileTheVideoPreparesLetsItPlayOnReturn() throws Exception {
        VideoPlayerActivity a = open(0);
        // Strict checking starts before preparation finishes; pausing and resuming during
        // preparation must still end with playback 100 ms later.
        strict(a);
        screen.pause().resume();
        idle(100);
        assertTrue(player(a).isPlaying());
    }

    /** From here on the player stand-in fails the test on any call that a real player refuses. */
    private static void strict(VideoPlayerActivity a) {
        shadowOf(player(a)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
    }

    /**
     * Clicks the play button of the card at position, after waiting until a VideoFragment's grid
     * has more children than that; position 0 gives video 121, 3 gives 124 and 4 gives 125.
     */
    private VideoPlayerActivity open(int position) throws Exception {
        Intent tabs = new Intent(RuntimeEnvironment.getApplication(), CategoryTabsActivity.class)
                .putExtra("option", "video");
        CategoryTabsActivity t = Robolectric.buildActivity(CategoryTabsActivity.class, tabs).setup().get();
        GridView[] grid = new GridView[1];
        // The fragment and its grid appear asynchronously, so each poll searches the fragments
        // again and keeps the last matching grid in a one-element array the lambda can write to.
        Host.await(() -> {
            for (Fragment f : t.getSupportFragmentManager().getFragments()) {
                if (f instanceof VideoFragment && f.getView() != null) {
                    grid[0] = f.getView().findViewById(R.id.tabs_grid);
                }
            }
            return grid[0] != null && grid[0].getChildCount() > position;
        });
        grid[0].getChildAt(position).findViewById(R.id.play_btn).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The controller is kept in screen for later lifecycle calls.
        screen = Robolectric.buildActivity(VideoPlayerActivity.class, started).setup();
        return screen.get();
    }

    private static void assertStream(String path, VideoPlayerActivity a) {
        assertEquals(DataSource.toDataSource(STREAMS + path), shadowOf(player(a)).getDataSource());
    }

    /**
     * Checks how far playback moves over 100 ms of looper time: the player must be playing, with
     * the position between pos and pos plus the elapsed uptime, so pos 20000 allows 20000 to
     * 20100.
     */
    private static void assertPlaysFrom(int pos, VideoPlayerActivity a) {
        long t = SystemClock.uptimeMillis();
        idle(100);
        int now = player(a).getCurrentPosition();
        assertTrue(player(a).isPlaying());
        assertTrue(now + " from " + pos, now >= pos && now <= pos + SystemClock.uptimeMillis() - t);
    }

    /**
     * Builds each row fresh through the adapter and returns the index of the one showing
     * reso_icon_sel, or -1 if none; a second marked row fails the test.
     */
    private static int marked(ListView list) {
        int marked = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (drawable((ImageView) row.findViewById(R.id.icon_selected)) == R.drawable.reso_icon_sel) {
                assertEquals(-1, marked);
                marked = i;
            }
        }
        return marked;
    }

    /**
     * Reads the activity's private field named player by reflection, so renaming that field breaks
     * every test here.
     */
    private static MediaPlayer player(VideoPlayerActivity a) {
        return ReflectionHelpers.getField(a, "player");
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(VideoPlayerActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int drawable(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    private static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("studi5UserPrefrences", Context.MODE_PRIVATE);
    }

    /**
     * A single ACTION_DOWN at (10, 10) on the surface container, with no matching up event.
     */
    private static void touch(VideoPlayerActivity a) {
        a.findViewById(R.id.videoSurfaceContainer).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    /**
     * Mimics a user drag: setProgress on its own reports fromUser as false, so the listener is
     * also called directly with true between the start and the stop of tracking.
     */
    private static void drag(SeekBar bar, int progress) {
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        l.onProgressChanged(bar, progress, true);
        l.onStopTrackingTouch(bar);
    }
}
