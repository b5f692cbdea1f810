/*
 * Shows one video's thumbnail with a play button, using a VideoItem passed through the fragment
 * arguments. newInstance serializes the item into the bundle under EXTRA_MESSAGE, and onCreateView
 * reads it back. The "original" thumbnail is loaded through the app's shared Volley ImageLoader.
 * Tapping play starts VideoPlayerActivity with the same item.
 */
package com.ralrirex.studio5.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ralrirex.studio5.Activities.VideoPlayerActivity;
import com.ralrirex.studio5.AppController;
import com.ralrirex.studio5.R;
import com.ralrirex.studio5.Utils.VideoItem;

public class BannerVideoFragment extends Fragment{

    /**
     * Argument key: newInstance stores the VideoItem under it, and onCreateView reads the item
     * from it.
     */
    public final static String EXTRA_MESSAGE="EXTRA_MESSAGE";


    public static final BannerVideoFragment newInstance(VideoItem videoItem){
        final BannerVideoFragment f = new BannerVideoFragment();
        // Capacity of 1, since the bundle holds only the one item.
        final Bundle bdl = new Bundle(1);
        bdl.putSerializable(EXTRA_MESSAGE, videoItem);
        f.setArguments(bdl);
        return f;
    }
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.banner_video_fragment, container, false);

        // Needs arguments set by newInstance; the item is cast back from its serialized form.
        final VideoItem videoItem = (VideoItem)getArguments().getSerializable(EXTRA_MESSAGE);
        // Uses the URL stored under "original" in the item's thumbs map.
        String url = videoItem.thumbs.get("original");
        final ImageView thumbnailView = (ImageView) v.findViewById(R.id.main_page_video_thumbnail_frame);

        final ImageButton play = (ImageButton)v.findViewById(R.id.play_button);

        ImageLoader imageLoader = AppController.getInstance().getImageLoader();
        imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
                // Volley's ImageLoader may call onResponse at once with no bitmap and again when
                // loading ends, so only a non-null bitmap is set.
                if (imageContainer.getBitmap() != null) {

                    thumbnailView.setImageBitmap(imageContainer.getBitmap());
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {

                // Load failures are only logged, and the image view keeps whatever it had from the
                // layout.
                Log.e("TAG", "Image Load Error: " + volleyError.getMessage());
            }
        });


        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception while launching the player is printed, and the click has no other
                // effect.
                try
                {
                    Intent i = new Intent(getActivity(), VideoPlayerActivity.class);
                    Bundle bdl=new Bundle(1);
                    // The item is passed on under the key "videoItem", not EXTRA_MESSAGE.
                    bdl.putSerializable("videoItem", videoItem);
                    i.putExtras(bdl);
                    startActivity(i);
                }catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        });

        return v;
    }

}
