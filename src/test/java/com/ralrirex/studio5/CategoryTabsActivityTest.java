/*
 * Exercises the category tabs screen opened from each of the home screen's four labels, and the
 * artist screen reached from it. The Host rule's server records request URIs, which show which
 * category pages were asked for. Helpers open the tabs activity from the intent a label starts,
 * wait for a page's grid to fill, swipe and check tab styling. The tests cover tab selection and
 * styles, paging on scroll, the player intents each grid sends, an artist's two grids, and how
 * missing categories, empty answers and remade page views are handled.
 */
package com.ralrirex.studio5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrirex.studio5.Activities.ArtistActivity;
import com.ralrirex.studio5.Activities.AudioPlayerActivity;
import com.ralrirex.studio5.Activities.CategoryTabsActivity;
import com.ralrirex.studio5.Activities.MainActivity;
import com.ralrirex.studio5.Activities.VideoPlayerActivity;
import com.ralrirex.studio5.Adapters.TabsPagerAdapter;
import com.ralrirex.studio5.Utils.ArtistItem;
import com.ralrirex.studio5.Utils.AudioItem;
import com.ralrirex.studio5.Utils.VideoItem;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CategoryTabsActivityTest {
    @Rule
    public Host host = new Host();

    private static Intent next() {
        // Robolectric records a started activity without launching it; this pops the most recent
        // one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the category screen the way the home label with this id does. */
    private static CategoryTabsActivity openFromHome(int label) throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for the banner adapter lets the home screen's startup answers arrive before the
        // label is clicked.
        Host.await(() -> ((ViewPager) home.findViewById(R.id.banner_pager)).getAdapter() != null);
        home.findViewById(label).performClick();
        return Robolectric.buildActivity(CategoryTabsActivity.class, next()).setup().get();
    }

    /** The grid of the page, once it holds at least n items. */
    private static GridView grid(Activity activity, int page, int n) throws Exception {
        ViewPager pager = activity.findViewById(R.id.tabview_pager);
        // The fragment's view must already exist here, otherwise getView() returns null.
        GridView grid = ((TabsPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.tabs_grid);
        // n is a lower bound, since the grid may still grow as further pages arrive.
        Host.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() >= n);
        return grid;
    }

    /**
     * Presses 10 px from the right edge, moves 25 px left every 10 ms for ten steps and lifts 250
     * px from the start point, 110 ms after the press.
     */
    private static void swipeLeft(View view) {
        long t = SystemClock.uptimeMillis();
        int y = view.getHeight() / 2;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() - 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, view.getWidth() - 10 - 25 * i, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, view.getWidth() - 260, y, 0));
        // A second of looper time lets any settle or fling animation end before the current page
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    private static void assertSelected(TabLayout.Tab tab, boolean selected) {
        View view = tab.getCustomView();
        TextView title = view.findViewById(R.id.tab_title);
        if (selected) {
            assertEquals(R.drawable.selected_tab_bg, shadowOf(view.getBackground()).getCreatedFromResId());
        } else {
            // An unselected tab has a plain colour background, so its colour is compared rather
            // than a resource id.
            assertEquals(view.getResources().getColor(R.color.gray_4), ((ColorDrawable) view.getBackground()).getColor());
        }
        assertEquals(view.getResources().getColor(selected ? R.color.yellow_1 : R.color.white_1), title.getCurrentTextColor());
        // Bold marks the selected tab; a null typeface counts as not bold.
        assertEquals(selected, title.getTypeface() != null && title.getTypeface().getStyle() == Typeface.BOLD);
    }

    @Test
    public void eachHomeLabelOpensItsTabAndTabsRestyleAndUpCloses() throws Exception {
        // Labels and titles follow the tab positions, so label i must open and select tab i.
        int[] labels = {R.id.audio, R.id.video, R.id.artist, R.id.trend};
        String[] titles = {"Audio", "Video", "Artist", "Popular"};
        for (int i = 0; i < 4; i++) {
            CategoryTabsActivity activity = openFromHome(labels[i]);
            TabLayout tabs = activity.findViewById(R.id.tabs);
            assertEquals(i, ((ViewPager) activity.findViewById(R.id.tabview_pager)).getCurrentItem());
            assertEquals(titles[i], ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tab_title)).getText().toString());
            assertSelected(tabs.getTabAt(i), true);
        }

        CategoryTabsActivity activity = openFromHome(R.id.audio);
        ViewPager pager = activity.findViewById(R.id.tabview_pager);
        swipeLeft(pager);
        // The pager is expected to stay on the first page after this swipe.
        assertEquals(0, pager.getCurrentItem());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        tabs.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertSelected(tabs.getTabAt(2), true);
        assertSelected(tabs.getTabAt(0), false);
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.tabview_pager)).getCurrentItem());

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void audioTabPagesOnScrollAndOpensTheAudioPlayer() throws Exception {
        CategoryTabsActivity activity = openFromHome(R.id.audio);
        GridView grid = grid(activity, 0, 10);
        // Ten items need more than the first answer, so page 2 must already have been requested.
        assertTrue(host.server.requests().toString().contains("/project_categories/46?user_id=1&page=2"));
        assertEquals("Naat 210", ((AudioItem) grid.getAdapter().getItem(9)).title.substring(0, 8));

        // Scrolling to the last item asks for page 3; scrolling away and back must not ask again
        // (no page 4), and the count stays at ten.
        grid.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        Host.settle();
        grid.setSelection(0);
        grid.setSelection(9);
        Host.settle();
        String requests = host.server.requests().toString();
        assertTrue(requests.contains("/project_categories/46?user_id=1&page=3"));
        assertFalse(requests.contains("&page=4"));
        assertEquals(10, grid.getAdapter().getCount());

        grid.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // After scrolling back to the top, child 1 is position 1, whose intent must carry item
        // 202.
        grid.getChildAt(1).findViewById(R.id.play_btn).performClick();
        Intent player = next();
        assertEquals(AudioPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("202", ((AudioItem) player.getExtras().getSerializable("audioItem")).id);
    }

    @Test
    public void videoAndPopularTabsShowTheirCategoriesAndOpenTheVideoPlayer() throws Exception {
        CategoryTabsActivity activity = openFromHome(R.id.video);
        String[] firstIds = {"121", "111"};
        // Tab positions 1 and 3 are the Video and Popular pages; firstIds holds the id each page's
        // first cell must send.
        int[] pages = {1, 3};
        for (int i = 0; i < 2; i++) {
            ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(pages[i]).select();
            GridView grid = grid(activity, pages[i], 10);
            shadowOf(Looper.getMainLooper()).idle();
            grid.getChildAt(0).findViewById(R.id.thumbnail).performClick();
            Intent player = next();
            assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
            assertEquals(firstIds[i], ((VideoItem) player.getExtras().getSerializable("videoItem")).id);
        }
        String requests = host.server.requests().toString();
        // Both video categories ask for a second page when ten items are wanted.
        assertTrue(requests.contains("/project_categories/45?user_id=1&page=2"));
        assertTrue(requests.contains("/project_categories/44?user_id=1&page=2"));
    }

    @Test
    public void artistTabShowsArtistsAndOpensTheirScreens() throws Exception {
        CategoryTabsActivity activity = openFromHome(R.id.artist);
        GridView grid = grid(activity, 2, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, grid.getAdapter().getCount());
        // Waits for the first artist's picture, so the row is fully bound before its name is read.
        Host.await(() -> ((ImageView) grid.getChildAt(0).findViewById(R.id.artist_pic)).getDrawable() != null);
        String name = ((TextView) grid.getChildAt(0).findViewById(R.id.artist_name)).getText().toString();

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ArtistActivity artist = Robolectric.buildActivity(ArtistActivity.class, next()).setup().get();
        assertEquals(name, ((TextView) artist.findViewById(R.id.toolbar_title)).getText().toString());
        // The artist screen reuses the grid helper: page 0 shows the audio items and page 1 the
        // videos.
        assertEquals(3, grid(artist, 0, 3).getAdapter().getCount());
        assertEquals(2, grid(artist, 1, 2).getAdapter().getCount());
        String requests = host.server.requests().toString();
        assertTrue(requests.contains("/project_categories/48?user_id=1"));
        assertTrue(requests.contains("/project_categories/49?user_id=1"));
    }

    @Test
    public void artistWithoutVideosGetsTheMessageAndNoRequest() throws Exception {
        ArtistItem item = new ArtistItem();
        item.name = "Second";
        item.audioCategoryID = "50";
        // The text "null" stands for no video category: the screen shows the toast and makes no
        // request for it.
        item.videoCategoryID = "null";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArtistActivity.class).putExtra("artistItem", item);
        ArtistActivity artist = Robolectric.buildActivity(ArtistActivity.class, intent).setup().get();
        assertEquals(2, grid(artist, 0, 2).getAdapter().getCount());
        assertTrue(ShadowToast.showedToast("No Videos available for this artis"));
        assertFalse(host.server.requests().toString().contains("/project_categories/null"));
    }

    @Test
    public void aPageWhoseViewIsMadeAgainAsksForTheSameFirstPage() throws Exception {
        CategoryTabsActivity activity = openFromHome(R.id.audio);
        FragmentManager fm = activity.getSupportFragmentManager();
        for (int page = 0; page < 2; page++) {
            grid(activity, page, 8);
            // As a pager does with a page that goes out of its reach and comes back.
            Fragment f = ((TabsPagerAdapter) ((ViewPager) activity.findViewById(R.id.tabview_pager)).getAdapter()).getItem(page);
            // Detaching and reattaching destroys and remakes the fragment's view while the
            // fragment itself stays.
            fm.beginTransaction().detach(f).commitNow();
            fm.beginTransaction().attach(f).commitNow();
            grid(activity, page, 8);
        }
        int audio = 0, video = 0;
        for (String uri : host.server.requests()) {
            audio += uri.endsWith("/project_categories/46?user_id=1") ? 1 : 0;
            video += uri.endsWith("/project_categories/45?user_id=1") ? 1 : 0;
        }
        // Two requests for each first page, one for each time the view was made: the remade view
        // asks for page one again.
        assertEquals(2, audio);
        assertEquals(2, video);
    }

    @Test
    public void anAnswerWithoutItemsClosesTheLoadingDialogs() throws Exception {
        // Answers every request with an empty JSON object; the content length 2 is the byte count
        // of "{}".
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        empty.start();
        // Moves the app's proxy to this server, so the artist screen's requests get the empty
        // answer instead of Host's catalogue.
        System.setProperty("http.proxyPort", String.valueOf(empty.getAddress().getPort()));
        ArtistItem item = new ArtistItem();
        item.name = "First";
        item.audioCategoryID = "48";
        item.videoCategoryID = "49";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArtistActivity.class).putExtra("artistItem", item);
        Robolectric.buildActivity(ArtistActivity.class, intent).setup();
        // One loading dialog for each of the artist's two grids.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        try {
            Host.await(() -> !ShadowDialog.getShownDialogs().get(0).isShowing() && !ShadowDialog.getShownDialogs().get(1).isShowing());
        } finally {
            empty.stop(0);
        }
    }
}
