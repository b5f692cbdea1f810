package com.ralrirex.studio5.Utils;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One audio of a category. Counts and duration are kept as the strings the server sends, and
 * isLiked is "true" or "false" for the stored user.
 */
public class AudioItem implements Serializable {
    public String id;
    public String title;
    public String likes;
    public String views;
    public String duration;
    public String isLiked;
    /** Thumbnail urls by size: "original", "medium" and "thumb". */
    public HashMap<String, String> thumbs;
    /** The stream. */
    public String url;
}
