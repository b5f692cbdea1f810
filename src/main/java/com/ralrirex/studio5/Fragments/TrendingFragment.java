package com.ralrirex.studio5.Fragments;

import android.os.Bundle;

/**
 * The Popular tab: the paged grid of ArtistVideoFragment for the trending category, 44.
 */
public class TrendingFragment extends ArtistVideoFragment {

    public TrendingFragment() {
        Bundle args = new Bundle();
        args.putString("id", "44");
        setArguments(args);
    }
}
