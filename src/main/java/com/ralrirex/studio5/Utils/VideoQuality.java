package com.ralrirex.studio5.Utils;

import java.io.Serializable;

/**
 * One stream of a video. height is the quality name set_video_content looks for ("720", "360",
 * ...), and is_selected marks the one playing.
 */
public class VideoQuality implements Serializable {
    public String height;
    public String url;
    public boolean is_selected;
}
