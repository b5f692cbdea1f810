/*
 * Drives the audio player screen along the app's own path. The home screen, the Audio tab and its
 * first play button produce the player intent, which an ActivityController then starts, so tests
 * can pause, resume and destroy the screen. Assertions read the activity's media player field by
 * reflection, together with its Robolectric shadow, which Host sets so that every catalogue stream
 * lasts 240000 ms and prepares after 100 ms. The tests cover playback and seeking, likes sent to
 * the server, walking the related grid with next and previous, and the lifetime of the progress
 * timer thread.
 */
package com.ralrirex.studio5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralrirex.studio5.Activities.AudioPlayerActivity;
import com.ralrirex.studio5.Activities.CategoryTabsActivity;
import com.ralrirex.studio5.Activities.MainActivity;
import com.ralrirex.studio5.Fragments.AudioFragment;
import com.ralrirex.studio5.Utils.AudioItem;

import java.net.URL;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerActivityTest {
    /**
     * Prefix of the like and unlike request URIs that the server records; tests append the kind,
     * the item id and the stored user id.
     */
    private static final String API = "http://media-host.example/api/project/API_KEY_PLACEHOLDER/2/project_categories/46/";
    @Rule
    public Host host = new Host();
    private ActivityController<AudioPlayerActivity> controller;
    private AudioPlayerActivity player;
    /**
     * The user id that the home screen stores in shared preferences; like requests are expected to
     * carry it.
     */
    private String user;

    private void open() throws Exception {
        start(pick());
    }

    /** The player's intent, as the Audio tab's first play button sends it. */
    private Intent pick() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the userID key is written, because the like URIs checked later are built
        // from it.
        Host.await(() -> main.getSharedPreferences("studi5UserPrefrences", Context.MODE_PRIVATE).contains("userID"));
        user = main.getSharedPreferences("studi5UserPrefrences", Context.MODE_PRIVATE).getString("userID", null);
        main.findViewById(R.id.audio).performClick();
        // Robolectric records a started activity without launching it, so the recorded intent is
        // popped here and the tabs screen is built by hand.
        Intent tabsIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CategoryTabsActivity tabs = Robolectric.buildActivity(CategoryTabsActivity.class, tabsIntent).setup().get();
        GridView grid = null;
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (f instanceof AudioFragment) {
                grid = f.getView().findViewById(R.id.tabs_grid);
            }
        }
        // Copied into an effectively final local so that the lambda below can capture it.
        GridView tabGrid = grid;
        Host.await(() -> tabGrid.getChildCount() > 0);
        tabGrid.getChildAt(0).findViewById(R.id.play_btn).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private void start(Intent intent) {
        // The controller is kept so that tests can drive pause, resume, stop and destroy on the
        // same activity.
        controller = Robolectric.buildActivity(AudioPlayerActivity.class, intent).setup();
        player = controller.get();
    }

    private GridView openWithRelated() throws Exception {
        open();
        GridView grid = view(R.id.grid_view);
        // The grid becomes visible once the related list has arrived, and next and previous walk
        // that list.
        Host.await(() -> grid.getVisibility() == View.VISIBLE);
        return grid;
    }

    private <T extends View> T view(int id) {
        return player.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void awaitText(int id, String expected) throws Exception {
        Host.await(() -> text(id).equals(expected));
    }

    private MediaPlayer mediaPlayer() {
        // Reads the activity's private field by name, so renaming that field breaks these tests.
        return ReflectionHelpers.getField(player, "mediaPlayer");
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void assertPlaying(String id, String title) {
        assertEquals(DataSource.toDataSource("http://media-host.example/streams/audio/" + id + ".mp3"),
                shadowOf(mediaPlayer()).getDataSource());
        // 100 ms is the prepare delay set in Host, so after it a started player has prepared and
        // should be playing.
        idleFor(100);
        assertTrue(mediaPlayer().isPlaying());
        assertEquals(title, text(R.id.video_title));
    }

    /** From here on the player stand-in fails the test on any call that a real player refuses. */
    private void strictPlayer() {
        // With ASSERT, the shadow throws on calls that are invalid in the player's current state,
        // such as asking for the position while it prepares.
        shadowOf(mediaPlayer()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
    }

    private static long progressTimers() {
        // Counts live threads with this name across the whole JVM, so callers compare against a
        // count taken before opening the screen.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getName().equals("progress Updater")).count();
    }

    private void assertLiked(boolean liked) {
        ImageButton like = view(R.id.like_btn);
        assertEquals(liked ? "like" : "unlike", like.getTag());
        // getCreatedFromResId checks which drawable resource was set, not the pixels.
        assertEquals(liked ? R.drawable.like_button : R.drawable.dislike_button,
                shadowOf(like.getBackground()).getCreatedFromResId());
    }

    private void assertIcon(int drawable) {
        ImageButton pause = view(R.id.audio_controls_bottom).findViewById(R.id.pause);
        assertEquals(drawable, shadowOf(pause.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void playsTheItemCountsAViewAndFollowsTheControls() throws Exception {
        open();
        assertPlaying("201", "Naat 201 - Qadam Qadam Par");
        assertEquals(View.VISIBLE, view(R.id.audio_controls_bottom).getVisibility());
        Visualizer visualizer = ReflectionHelpers.getField(view(R.id.visualizer_view), "mVisualizer");
        assertTrue(visualizer.getEnabled());
        assertEquals("60", text(R.id.no_of_likes));
        // 05:40 is the item's own duration text, while the seek bar's time later shows 04:00 from
        // the 240000 ms media info.
        assertEquals("05:40", text(R.id.video_time));
        // The view count changes only after the server answers, so it is awaited rather than read
        // at once.
        awaitText(R.id.no_of_views, "2901");

        // Advancing the looper by 60 s moves the shadow player to about one minute in.
        idleFor(60000);
        Host.await(() -> text(R.id.time_current).startsWith("01:0"));
        assertEquals("04:00", text(R.id.time));
        SeekBar bar = view(R.id.mediacontroller_progress);
        assertEquals(1000, bar.getMax());
        // 60000 of 240000 ms is a quarter, so a bar with a maximum of 1000 shows about 250; the
        // tolerance of 10 allows for timer ticks.
        assertEquals(250, bar.getProgress(), 10);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        // Dragging to 500 of 1000 means half of 240000 ms, so the seek is expected to land near
        // 120000.
        drag.onProgressChanged(bar, 500, true);
        drag.onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(120000, mediaPlayer().getCurrentPosition(), 100);
        Host.await(() -> text(R.id.time_current).startsWith("02:0"));
        assertEquals(500, bar.getProgress(), 10);

        assertIcon(R.drawable.ic_media_pause);
        view(R.id.pause).performClick();
        assertFalse(mediaPlayer().isPlaying());
        assertIcon(R.drawable.ic_media_play);
        view(R.id.pause).performClick();
        assertTrue(mediaPlayer().isPlaying());
        assertIcon(R.drawable.ic_media_pause);

        // Leaving and returning pauses and restarts playback, but after the user's own pause (line
        // above the last) a pause and resume must leave it paused.
        controller.pause();
        assertFalse(mediaPlayer().isPlaying());
        controller.resume();
        assertTrue(mediaPlayer().isPlaying());
        view(R.id.pause).performClick();
        controller.pause().resume();
        assertFalse(mediaPlayer().isPlaying());
    }

    @Test
    public void likeAndUnlikeSendTheStoredUserAndShowTheServersCount() throws Exception {
        open();
        ImageButton like = view(R.id.like_btn);
        assertEquals("unlike", like.getTag());
        like.performClick();
        assertEquals("like", like.getTag());
        assertEquals(R.drawable.like_button, shadowOf(like.getBackground()).getCreatedFromResId());
        awaitText(R.id.no_of_likes, "61");
        assertTrue(host.server.requests().contains(API + "like/audio/201/" + user));
        like.performClick();
        assertEquals("unlike", like.getTag());
        assertEquals(R.drawable.dislike_button, shadowOf(like.getBackground()).getCreatedFromResId());
        awaitText(R.id.no_of_likes, "60");
        assertTrue(host.server.requests().contains(API + "unlike/audio/201/" + user));
    }

    @Test
    public void relatedGridPlaysPicksAndNextPreviousWalkIt() throws Exception {
        GridView grid = openWithRelated();
        assertEquals(9, grid.getAdapter().getCount());
        // Ten next clicks over nine items: clicks past the end keep the ninth item, hence
        // Math.min(i, 8).
        for (int i = 0; i < 10; i++) {
            view(R.id.next).performClick();
            AudioItem item = (AudioItem) grid.getAdapter().getItem(Math.min(i, 8));
            assertPlaying(item.id, item.title);
        }
        // Steps back from index 7 to 0; one more previous below returns to the opened item, 201.
        for (int i = 7; i >= 0; i--) {
            view(R.id.previous).performClick();
            AudioItem item = (AudioItem) grid.getAdapter().getItem(i);
            assertPlaying(item.id, item.title);
        }
        view(R.id.previous).performClick();
        assertPlaying("201", "Naat 201 - Qadam Qadam Par");
        // Picking cell 2 plays its item and reloads the grid for it with 201 at position 0, so the
        // next click plays 201.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertPlaying("204", "Naat 204 - Roza-e-Rasool");
        Host.await(() -> grid.getVisibility() == View.VISIBLE && ((AudioItem) grid.getAdapter().getItem(0)).id.equals("201"));
        view(R.id.next).performClick();
        assertPlaying("201", "Naat 201 - Qadam Qadam Par");
    }

    @Test
    public void aNextItemAfterAUserPausePlaysUnderThePauseIcon() throws Exception {
        openWithRelated();
        // Lets the first item prepare so that the pause click acts on a playing player.
        idleFor(100);
        view(R.id.pause).performClick();
        view(R.id.next).performClick();
        assertPlaying("202", "Naat 202 - Naseeb Chamke");
        assertIcon(R.drawable.ic_media_pause);
    }

    @Test
    public void eachItemShowsItsOwnLikedStateWalkingNextAndPrevious() throws Exception {
        Intent intent = pick();
        // Likes item 203 directly on the server before the player starts, so its liked state can
        // only come from the server's answer.
        new URL(API + "like/audio/203/" + user).openStream().close();
        start(intent);
        GridView grid = view(R.id.grid_view);
        Host.await(() -> grid.getVisibility() == View.VISIBLE);
        view(R.id.next).performClick();
        assertLiked(false);
        view(R.id.next).performClick();
        // The second next lands on index 1, which must be item 203 for the liked check to mean
        // anything.
        assertEquals("203", ((AudioItem) grid.getAdapter().getItem(1)).id);
        assertLiked(true);
        view(R.id.previous).performClick();
        assertLiked(false);
    }

    @Test
    public void nextBeforeTheRelatedListHasArrivedKeepsTheItem() throws Exception {
        Intent intent = pick();
        // Every request now fails, so the related list never arrives and next has nothing to move
        // to.
        Host.unreachable();
        start(intent);
        view(R.id.next).performClick();
        assertPlaying("201", "Naat 201 - Qadam Qadam Par");
    }

    @Test
    public void leavingWhileTheItemPreparesLetsItPlayOnReturn() throws Exception {
        open();
        strictPlayer();
        // The player is still preparing here; the strict shadow fails the test if pause or resume
        // calls something a preparing player refuses.
        controller.pause().resume();
        assertPlaying("201", "Naat 201 - Qadam Qadam Par");
    }

    @Test
    public void oneProgressTimerRunsLeavesAPreparingPlayerAloneAndStopsWithTheScreen() throws Exception {
        // Taken before opening, as threads from earlier tests may still be alive.
        long before = progressTimers();
        openWithRelated();
        idleFor(100);
        strictPlayer();
        for (int i = 0; i < 3; i++) {
            view(R.id.next).performClick();
            // A tick of the timer comes while the next item prepares.
            Thread.sleep(1100);
            AudioItem item = (AudioItem) ((GridView) view(R.id.grid_view)).getAdapter().getItem(i);
            assertPlaying(item.id, item.title);
        }
        // Exactly one timer thread must remain after three items, and destroying the screen must
        // end it.
        Host.await(() -> progressTimers() == before + 1);
        controller.pause().stop().destroy();
        Host.await(() -> progressTimers() == before);
    }
}
