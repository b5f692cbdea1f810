package com.ralrirex.studio5.Fragments;

import android.os.Bundle;

/**
 * The Audio tab: the paged grid of ArtistAudioFragment for the audio category, 46.
 */
public class AudioFragment extends ArtistAudioFragment {

    public AudioFragment() {
        Bundle args = new Bundle();
        args.putString("id", "46");
        setArguments(args);
    }
}
