package com.ralrirex.studio5.Fragments;

import android.os.Bundle;

/**
 * The Video tab: the paged grid of ArtistVideoFragment for the video category, 45.
 */
public class VideoFragment extends ArtistVideoFragment {

    public VideoFragment() {
        Bundle args = new Bundle();
        args.putString("id", "45");
        setArguments(args);
    }
}
