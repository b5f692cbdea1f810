package com.ralrirex.studio5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrirex.studio5.Activities.MainActivity;
import com.ralrirex.studio5.Activities.VideoPlayerActivity;
import com.ralrirex.studio5.Adapters.BannerPagerAdapter;
import com.ralrirex.studio5.Utils.VideoItem;

import java.time.Duration;

import me.relex.circleindicator.CircleIndicator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public Host host = new Host();

    /**
     * Builds and sets up a fresh MainActivity and returns it only once the banner pager has an
     * adapter and the home list holds both of its rows, so callers can read either without racing
     * the network replies.
     */
    private MainActivity launch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.await(() -> ((ViewPager) activity.findViewById(R.id.banner_pager)).getAdapter() != null
                && ((LinearLayout) activity.findViewById(R.id.naats_category_list)).getChildCount() == 2);
        return activity;
    }

    /**
     * Counts recorded request URIs that contain text as a plain substring, so a longer URI with
     * more parameters after the given part still counts; callers pass enough of the path and query
     * to be specific.
     */
    private int count(String text) {
        int n = 0;
        for (String uri : host.server.requests()) {
            n += uri.contains(text) ? 1 : 0;
        }
        return n;
    }

    /**
     * Robolectric removes the intent it hands back here from its queue, so two calls in a row see
     * two different starts; the call fails unless that intent targets VideoPlayerActivity, and it
     * returns the videoItem extra.
     */
    private VideoItem openedVideo() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), next.getComponent().getClassName());
        return (VideoItem) next.getExtras().getSerializable("videoItem");
    }

    @Test
    public void firstLaunchStoresIdsAndLaterLaunchUsesStoredUserId() throws Exception {
        launch();
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("studi5UserPrefrences", Context.MODE_PRIVATE);
        // Both the device id that was sent and the id the server returned are kept under these
        // keys in the studi5UserPrefrences file.
        assertEquals(Host.DEVICE_ID, prefs.getString("DeviceID", null));
        assertEquals("1", prefs.getString("userID", null));
        assertEquals(1, count("/project_categories/43?user_id=1"));

        // The second launch reuses the stored userID: over both launches /user/ is requested once,
        // while category 43 is fetched once per launch. Host.settle runs before the counts because
        // launch waits only for the banner and rows, not for every request.
        launch();
        Host.settle();
        assertEquals(1, count("/user/"));
        assertEquals(2, count("/project_categories/43?user_id=1"));
        assertEquals(1, count("/project_categories/44?user_id=1"));
    }

    @Test
    public void aFirstLaunchWithoutAUserIdAsksForItAgainOnTheNextLaunch() throws Exception {
        // After Host.unreachable the first launch can only end in a toast, so no userID is stored.
        Host.unreachable();
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.await(() -> ShadowToast.getTextOfLatestToast() != null);
        System.setProperty("http.proxyPort", String.valueOf(host.server.port()));

        launch();
        assertEquals("1", RuntimeEnvironment.getApplication()
                .getSharedPreferences("studi5UserPrefrences", Context.MODE_PRIVATE).getString("userID", null));
        assertEquals(1, count("/project_categories/43?user_id=1"));
    }

    @Test
    public void bannerShowsCategory43AndItsPlayButtonOpensThePlayer() throws Exception {
        // Category 43 gives three pager pages and three indicator dots. Page 1 is selected and the
        // looper idled so its fragment has a view before its play button is clicked, which must
        // open video 102.
        MainActivity activity = launch();
        ViewPager pager = activity.findViewById(R.id.banner_pager);
        BannerPagerAdapter adapter = (BannerPagerAdapter) pager.getAdapter();
        assertEquals(3, adapter.getCount());
        assertEquals(3, ((CircleIndicator) activity.findViewById(R.id.indicator)).getChildCount());

        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        adapter.getItem(1).getView().findViewById(R.id.play_button).performClick();
        assertEquals("102", openedVideo().id);
    }

    @Test
    public void homeRowsShowTitledVideoCardsThatOpenThePlayer() throws Exception {
        MainActivity activity = launch();
        LinearLayout rows = activity.findViewById(R.id.naats_category_list);
        View trending = null;
        StringBuilder titles = new StringBuilder();
        // The test does not fix the row order, so each of the two rows is checked by title; titles
        // joins them with ';' for the failure message and trending keeps the row titled Trending
        // Naats.
        for (int i = 0; i < 2; i++) {
            String title = ((TextView) rows.getChildAt(i).findViewById(R.id.row_title)).getText().toString();
            titles.append(title).append(';');
            trending = title.equals("Trending Naats") ? rows.getChildAt(i) : trending;
        }
        assertTrue(titles.toString(), titles.toString().contains("Video Naat Sharif;"));
        ViewGroup cards = (ViewGroup) ((ViewGroup) trending.findViewById(R.id.list_videos)).getChildAt(0);
        assertEquals(8, cards.getChildCount());
        View card = cards.getChildAt(0);
        // Card texts are the server's strings shown as they are: title, views, likes and duration.
        assertEquals("Naat 111 - Ya Nabi Salam Alaika", ((TextView) card.findViewById(R.id.video_title)).getText().toString());
        assertEquals("5400", ((TextView) card.findViewById(R.id.no_of_views)).getText().toString());
        assertEquals("95", ((TextView) card.findViewById(R.id.no_of_likes)).getText().toString());
        assertEquals("07:21", ((TextView) card.findViewById(R.id.video_time)).getText().toString());
        // Thumbnails arrive asynchronously as PNGs served for the thumbs paths, so the test waits
        // for the drawable.
        Host.await(() -> ((ImageView) card.findViewById(R.id.thumbnail)).getDrawable() != null);

        // The play button and the thumbnail both open the player; the third card carries video
        // 113.
        card.findViewById(R.id.play_btn).performClick();
        assertEquals("111", openedVideo().id);
        cards.getChildAt(2).findViewById(R.id.thumbnail).performClick();
        assertEquals("113", openedVideo().id);

        // Details replace the play button until 3000 ms of looper time pass, after which the card
        // shows the play button again.
        card.findViewById(R.id.detail_btn).performClick();
        assertEquals(View.VISIBLE, card.findViewById(R.id.video_detial).getVisibility());
        assertEquals(View.INVISIBLE, card.findViewById(R.id.play_btn).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(View.INVISIBLE, card.findViewById(R.id.video_detial).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.play_btn).getVisibility());
    }

    @Test
    public void failedRequestShowsTheNetworkError() throws Exception {
        Host.unreachable();
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No internet connection. Please check your connection.", ShadowToast.getTextOfLatestToast());
        assertTrue(host.server.requests().isEmpty());
    }
}
