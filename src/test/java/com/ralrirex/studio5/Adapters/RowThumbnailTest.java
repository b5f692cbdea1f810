/*
 * Checks that four list adapters clear the earlier item's picture when a row view is reused for
 * another position, and show only the item bound last. Each adapter gets two items whose
 * thumbnails have distinct URLs served through the Host rule. The shared helper binds position 1,
 * rebinds the same view to 0 and then back to 1, and compares bitmaps by identity.
 */
package com.ralrirex.studio5.Adapters;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralrirex.studio5.Host;
import com.ralrirex.studio5.R;
import com.ralrirex.studio5.Utils.ArtistItem;
import com.ralrirex.studio5.Utils.AudioItem;
import com.ralrirex.studio5.Utils.VideoItem;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RowThumbnailTest {
    @Rule
    public Host host = new Host();

    /** Every size of the item's thumbnail is one picture that no screen has loaded yet. */
    private static HashMap<String, String> thumbs(String name) {
        // The name makes each item's URL unique, so no two items share a cached picture and a late
        // load would bring a different bitmap; the same URL under both keys makes the check hold
        // whichever size key an adapter reads.
        String url = "http://media-host.example/thumbs/test/" + name + "/medium.png";
        HashMap<String, String> thumbs = new HashMap<String, String>();
        thumbs.put("medium", url);
        thumbs.put("thumb", url);
        return thumbs;
    }

    private static Bitmap bitmap(ImageView img) {
        // Fails with a ClassCastException if the image holds some other drawable, so callers use
        // it only once a picture is expected.
        return ((BitmapDrawable) img.getDrawable()).getBitmap();
    }

    /**
     * A row shows the second item's picture, then is recycled for the first item while that
     * picture still loads, then for the second again, whose picture comes from the cache.
     */
    private static void assertRecycledRowShowsOnlyItsItem(BaseAdapter adapter, int image) throws Exception {
        // A null convert view makes the adapter inflate a new row, which is then reused for the
        // rebinds below.
        View row = adapter.getView(1, null, null);
        ImageView img = row.findViewById(image);
        Host.await(() -> img.getDrawable() != null);
        Bitmap second = bitmap(img);
        adapter.getView(0, row, null);
        // Item 0's picture has not loaded yet, so the rebind must clear the image at once instead
        // of leaving item 1's picture.
        assertNull(img.getDrawable());
        adapter.getView(1, row, null);
        // assertSame, not equals: the cached bitmap object for item 1 must come back at once.
        assertSame(second, bitmap(img));
        // After settling, item 0's load, if it was still on the way, must not replace the picture
        // of the row now bound to item 1.
        Host.settle();
        assertSame(second, bitmap(img));
    }

    private static VideoItem[] videos(String name) {
        VideoItem[] videos = {new VideoItem(), new VideoItem()};
        videos[0].thumbs = thumbs(name + 0);
        videos[1].thumbs = thumbs(name + 1);
        return videos;
    }

    @Test
    public void aRecycledRowDropsTheEarlierItemsPicture() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AudioItem[] audios = {new AudioItem(), new AudioItem()};
        ArtistItem[] artists = {new ArtistItem(), new ArtistItem()};
        for (int i = 0; i < 2; i++) {
            audios[i].thumbs = thumbs("audio" + i);
            artists[i].thumbs = thumbs("artist" + i);
        }
        assertRecycledRowShowsOnlyItsItem(new AudioGridViewAdapter(context, Arrays.asList(audios), false), R.id.thumbnail);
        assertRecycledRowShowsOnlyItsItem(new VideoGridViewAdapter(context, Arrays.asList(videos("grid")), false), R.id.thumbnail);
        assertRecycledRowShowsOnlyItsItem(new HorizontalListViewAdapter(context, LayoutInflater.from(context),
                Arrays.asList(videos("row"))), R.id.thumbnail);
        // The artist adapter shows its picture in artist_pic rather than thumbnail, which is why
        // the helper takes the image id.
        assertRecycledRowShowsOnlyItsItem(new ArtistListViewAdapter(context, Arrays.asList(artists)), R.id.artist_pic);
    }
}
