/*
 * Feeds a horizontally scrolling row of video items, each cell showing the title, views, duration,
 * likes and a medium thumbnail loaded through the shared Volley ImageLoader. getView reuses a
 * recycled cell when given one, caching its child views in a ListViewHolder stored as the tag. It
 * then rebinds text and image, sets the layout animation on the cell, and attaches play and detail
 * handlers for the current position. Play and thumbnail clicks all go through one Intent built in
 * the constructor, which is refilled with the chosen item before each launch.
 */
package com.ralrirex.studio5.Adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ralrirex.studio5.Activities.VideoPlayerActivity;
import com.ralrirex.studio5.AppController;
import com.ralrirex.studio5.R;
import com.ralrirex.studio5.Utils.VideoItem;

import java.util.List;

public class HorizontalListViewAdapter extends BaseAdapter {
    Context context;
    View temp;
    /**
     * Stored by reference from the constructor, so later changes to the caller's list appear once
     * the adapter is notified.
     */
    List<VideoItem> videosList;
    LayoutInflater inflater;
    /**
     * One Intent for VideoPlayerActivity serves every click. Each click puts a new Bundle into it,
     * which replaces the earlier value under "videoItem" before the activity starts.
     */
    Intent i;

    /**
     * Loaded in the constructor and reloaded by showDetail, so getView uses the most recently
     * loaded controller.
     */
    LayoutAnimationController horizontalListViewAnimation;


    /**
     * The caller supplies the inflater, so it must come from a context able to inflate
     * R.layout.video_item.
     */
    public HorizontalListViewAdapter(Context c, LayoutInflater in, List<VideoItem> videosList) {
        context = c;
        inflater = in;
        this.videosList = videosList;
        i = new Intent(context, VideoPlayerActivity.class);
        horizontalListViewAnimation = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animator_list);


    }

    /**
     * Leaves every field null, so an instance made this way cannot answer getCount or build views
     * until fields are filled in.
     */
    public HorizontalListViewAdapter() {

    }


    @Override
    public int getCount() {
        return videosList.size();
    }

    @Override
    public Object getItem(int i) {
        return videosList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Position serves as the id.
        return i;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ListViewHolder viewHolder;
        if (convertView == null) {


            convertView = inflater.inflate(R.layout.video_item, null);
            viewHolder = new ListViewHolder();


            viewHolder.title = (TextView) convertView.findViewById(R.id.video_title);
            viewHolder.likes = (TextView) convertView.findViewById(R.id.no_of_likes);
            viewHolder.seen = (TextView) convertView.findViewById(R.id.no_of_views);
            viewHolder.duration = (TextView) convertView.findViewById(R.id.video_time);
            viewHolder.img = (ImageView) convertView.findViewById(R.id.thumbnail);
            viewHolder.playBtn = (ImageView) convertView.findViewById(R.id.play_btn);
            viewHolder.detail = (ImageView) convertView.findViewById(R.id.detail_btn);
            viewHolder.view = convertView.findViewById(R.id.video_detial);

            convertView.setTag(viewHolder);


        } else {
            viewHolder = (ListViewHolder) convertView.getTag();

        }
        // The URL comes from the item's "medium" thumbnail entry.
        String url = videosList.get(position).thumbs.get("medium");
        ImageLoader imageLoader = AppController.getInstance().getImageLoader();
        // A recycled row drops its earlier item's picture, and the request still loading it.
        if (viewHolder.thumbnailRequest != null) {
            viewHolder.thumbnailRequest.cancelRequest();
        }
        viewHolder.img.setImageDrawable(null);
        viewHolder.thumbnailRequest = imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // A null bitmap arrives while Volley is still loading, so only a real bitmap
                // replaces the cleared image.
                if (response.getBitmap() != null) {
                    // load image into imageview
                    viewHolder.img.setImageBitmap(response.getBitmap());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", "Image Load Error: " + error.getMessage());
                Toast.makeText(context, "Error in image loading", Toast.LENGTH_LONG).show();
            }

        });

        viewHolder.title.setText(videosList.get(position).title);
        viewHolder.seen.setText(videosList.get(position).views);
        viewHolder.duration.setText(videosList.get(position).duration);
        viewHolder.likes.setText(videosList.get(position).likes);

        // Every bound cell, new or recycled, is given the animation held by the current
        // controller.
        convertView.setAnimation(horizontalListViewAnimation.getAnimation());

        // Listeners are reset on each bind so clicks use this position rather than the one the
        // recycled cell showed before.
        setPlayButton(viewHolder, position);

        showDetail(viewHolder);

        return convertView;
    }

    private void setPlayButton(final ListViewHolder viewHolder, final int position) {

        viewHolder.playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the "videoItem" key is put, so each click overwrites the item from the
                // previous click in the shared Intent.
                Bundle bdl = new Bundle(1);
                bdl.putSerializable("videoItem", videosList.get(position));
                i.putExtras(bdl);
                context.startActivity(i);
            }
        });
        viewHolder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bdl = new Bundle(1);
                bdl.putSerializable("videoItem", videosList.get(position));
                i.putExtras(bdl);
                context.startActivity(i);
            }
        });
    }

    /**
     * Wires the detail button to show the cell's detail panel briefly and hide the play and detail
     * buttons meanwhile.
     */
    private void showDetail(final ListViewHolder viewHolder) {
        viewHolder.detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                horizontalListViewAnimation = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animator_list);
                viewHolder.view.setAnimation(horizontalListViewAnimation.getAnimation());
                viewHolder.view.setVisibility(View.VISIBLE);
                viewHolder.detail.setVisibility(View.INVISIBLE);
                viewHolder.playBtn.setVisibility(View.INVISIBLE);

                // After 3000 ms (three seconds) the Handler, bound to the clicking thread's
                // looper, hides the panel and brings back both buttons.
                new Handler().postDelayed(new Runnable() {
                    public void run() {

                        viewHolder.view.setVisibility(View.INVISIBLE);
                        viewHolder.detail.setVisibility(View.VISIBLE);
                        viewHolder.playBtn.setVisibility(View.VISIBLE);
                    }
                }, 3000L);

            }
        });

    }


    /**
     * Holds one cell's views, its pending thumbnail request for cancelling on rebind, and the
     * detail panel (view) toggled by showDetail.
     */
    public static class ListViewHolder {

        TextView title;
        TextView likes;
        TextView seen;
        TextView duration;
        ImageView img;
        ImageLoader.ImageContainer thumbnailRequest;
        ImageView playBtn;
        ImageView detail;
        View view;


    }
}
