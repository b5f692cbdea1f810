package com.ralrirex.studio5.Utils;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One artist, with the ids of the artist's own audio and video categories. The string "null"
 * means the artist has no such category.
 */
public class ArtistItem implements Serializable {
    public String name;
    public String audioCategoryID;
    public String videoCategoryID;
    /** Picture urls by size: "original", "medium" and "thumb". */
    public HashMap<String, String> thumbs;
}
