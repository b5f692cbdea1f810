/*
 * Feeds hand-written JSON arrays to JsonResponseParser and checks the artist, video and audio
 * lists it builds. The second argument is how many leading array entries are read, and entries
 * that lack required fields are dropped without failing the rest of the parse.
 */
package com.ralrirex.studio5.Utils;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonResponseParserTest {
    /**
     * Shared thumbs object; the parsed thumbs map is keyed by size name.
     */
    private static final String THUMBS = "\"thumbs\":{\"medium\":\"m.png\"}";

    @Test
    public void artistWithoutACategoryGetsTheStringNull() throws Exception {
        List<ArtistItem> artists = JsonResponseParser.parseArtistResponse(new JSONArray("[{\"name\":\"A\","
                + "\"audio_category_id\":\"48\",\"video_category_id\":null," + THUMBS + "}]"), 1);
        assertEquals("48", artists.get(0).audioCategoryID);
        assertEquals("null", artists.get(0).videoCategoryID);
        assertEquals("m.png", artists.get(0).thumbs.get("medium"));
    }

    @Test
    public void readsTheFirstNItemsLeavesOutBrokenOnesAndCanBeAppendedTo() throws Exception {
        String video = "{\"id\":\"%s\",\"title\":\"t\",\"likes\":3,\"views\":\"9\",\"duration\":\"01:00\","
                + "\"is_liked\":\"false\"," + THUMBS + ",\"qualities\":[{\"height\":\"360\",\"url\":\"u360\"}]}";
        // Entries 1, 3 and 4 are complete and entry 2 has only an id; reading the first 3 keeps 1
        // and 3 and never reaches 4.
        JSONArray array = new JSONArray("[" + String.format(video, "1") + ",{\"id\":\"2\"},"
                + String.format(video, "3") + "," + String.format(video, "4") + "]");
        List<VideoItem> videos = JsonResponseParser.parseVideosResponse(array, 3);
        assertEquals(2, videos.size());
        assertEquals("3", videos.get(1).id);
        // The numeric likes value 3 is stored as the string 3.
        assertEquals("3", videos.get(0).likes);
        assertEquals("u360", videos.get(0).qualities.get(0).url);
        // The returned list can be added to; parsing again with count 1 appends a second copy of
        // item 1, giving 3.
        videos.addAll(JsonResponseParser.parseVideosResponse(array, 1));
        assertEquals(3, videos.size());

        // The second audio entry has no url or other fields, so only the first survives.
        List<AudioItem> audios = JsonResponseParser.parseAudioResponse(new JSONArray("[{\"id\":\"7\",\"title\":\"t\","
                + "\"likes\":\"1\",\"views\":\"2\",\"duration\":\"03:00\",\"is_liked\":\"true\"," + THUMBS
                + ",\"url\":\"a.mp3\"},{\"id\":\"8\",\"title\":\"no url\"}]"), 2);
        assertEquals(1, audios.size());
        assertEquals("a.mp3", audios.get(0).url);
    }
}
