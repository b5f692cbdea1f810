package com.ralrirex.studio5.Utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * One video of a category. Counts and duration are kept as the strings the server sends, and
 * isLiked is "true" or "false" for the stored user.
 */
public class VideoItem implements Serializable {
    public String id;
    public String title;
    public String likes;
    public String views;
    public String duration;
    public String isLiked;
    /** Thumbnail urls by size: "original", "medium" and "thumb". */
    public HashMap<String, String> thumbs;
    /** The streams, one per height. */
    public List<VideoQuality> qualities;
}
