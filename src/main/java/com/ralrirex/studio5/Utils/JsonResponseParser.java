/*
 * Copies named fields from each JSON item into VideoItem, AudioItem or ArtistItem, and parseThumbs
 * builds the thumbnail map for all three. Fields are read with getString, so numbers and booleans
 * arrive as text, for example 120 as "120" and true as "true".
 */
package com.ralrirex.studio5.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Turns the items of a category page or a related list into item objects. Each method reads the
 * first n items and returns them in a list that callers may append to. An item that cannot be
 * read is left out and logged, so no checked exception reaches the callers.
 */
public class JsonResponseParser {

    public static List<VideoItem> parseVideosResponse(JSONArray array, int n) {
        List<VideoItem> list = new ArrayList<VideoItem>();
        // n is used as given. An n above the array's length makes each extra index throw and be
        // logged, and an n of zero or less gives an empty list.
        for (int i = 0; i < n; i++) {
            try {
                JSONObject object = array.getJSONObject(i);
                VideoItem item = new VideoItem();
                // Any missing key throws here, before the item is added, so no half-filled item
                // reaches the list.
                item.id = object.getString("id");
                item.title = object.getString("title");
                item.likes = object.getString("likes");
                item.views = object.getString("views");
                item.duration = object.getString("duration");
                item.isLiked = object.getString("is_liked");
                item.thumbs = parseThumbs(object.getJSONObject("thumbs"));
                // The qualities keep the server's order, and each is_selected is left false here.
                item.qualities = new ArrayList<VideoQuality>();
                JSONArray qualities = object.getJSONArray("qualities");
                // A bad entry in qualities drops the whole video, not just that one stream.
                for (int j = 0; j < qualities.length(); j++) {
                    VideoQuality quality = new VideoQuality();
                    quality.height = qualities.getJSONObject(j).getString("height");
                    quality.url = qualities.getJSONObject(j).getString("url");
                    item.qualities.add(quality);
                }
                list.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public static List<AudioItem> parseAudioResponse(JSONArray array, int n) {
        List<AudioItem> list = new ArrayList<AudioItem>();
        for (int i = 0; i < n; i++) {
            try {
                JSONObject object = array.getJSONObject(i);
                AudioItem item = new AudioItem();
                item.id = object.getString("id");
                item.title = object.getString("title");
                item.likes = object.getString("likes");
                item.views = object.getString("views");
                item.duration = object.getString("duration");
                item.isLiked = object.getString("is_liked");
                item.thumbs = parseThumbs(object.getJSONObject("thumbs"));
                // Unlike a video, an audio item has a single stream url instead of a list of
                // qualities.
                item.url = object.getString("url");
                list.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * An artist without an audio or a video category has null there; it becomes the string
     * "null", which ArtistAudioFragment and ArtistVideoFragment read as nothing to load.
     */
    public static List<ArtistItem> parseArtistResponse(JSONArray array, int n) {
        List<ArtistItem> list = new ArrayList<ArtistItem>();
        for (int i = 0; i < n; i++) {
            try {
                JSONObject object = array.getJSONObject(i);
                ArtistItem item = new ArtistItem();
                item.name = object.getString("name");
                // isNull is true for a missing key as well as for a JSON null, so both become
                // "null". Any other value, a number included, becomes its text.
                item.audioCategoryID = object.isNull("audio_category_id") ? "null" : object.getString("audio_category_id");
                item.videoCategoryID = object.isNull("video_category_id") ? "null" : object.getString("video_category_id");
                // The thumbs object is required, so an artist without it is dropped.
                item.thumbs = parseThumbs(object.getJSONObject("thumbs"));
                list.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Copies every key the object holds, not only original, medium and thumb, and an empty object
     * gives an empty map. Keys are unique within a JSONObject, so no entry is overwritten.
     */
    private static HashMap<String, String> parseThumbs(JSONObject object) throws JSONException {
        HashMap<String, String> thumbs = new HashMap<String, String>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            thumbs.put(key, object.getString(key));
        }
        return thumbs;
    }
}
