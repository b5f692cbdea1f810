/*
 * Binds a list of audio items to grid cells showing the title, view count, duration, like count
 * and a medium-size thumbnail loaded through the shared Volley ImageLoader. getView reuses a
 * recycled cell when one is passed in and looks up its child views once into a ListViewHolder kept
 * as the view's tag. It then rebinds the text and image, and calls setPlayButton and showDetail to
 * attach click handlers for the current position. Tapping the play button or thumbnail opens
 * AudioPlayerActivity with the item as a Serializable extra, unless the adapter was built for a
 * related-items pager. Tapping the detail button reveals a detail panel for three seconds.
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
import com.ralrirex.studio5.Activities.AudioPlayerActivity;
import com.ralrirex.studio5.AppController;
import com.ralrirex.studio5.R;
import com.ralrirex.studio5.Utils.AudioItem;

import java.util.List;

public class AudioGridViewAdapter extends BaseAdapter {
    Context context;
    private LayoutInflater mLayoutInflater;

    /**
     * Only the three-argument constructor sets this list, and getCount, getItem and getView all
     * read it.
     */
    List<AudioItem> audioItemList;

    /**
     * Only the three-argument constructor sets this flag. When it is true, cells are display-only
     * and setPlayButton attaches no handlers. setPlayButton unboxes it, so it needs a non-null
     * value.
     */
    Boolean isRelated;

    /**
     * Loaded from R.anim.layout_animator_list, and replaced by showDetail on every detail tap.
     */
    LayoutAnimationController horizontalListViewAnimation;

    public AudioGridViewAdapter(Context context) {

        this.context = context;
        mLayoutInflater = (LayoutInflater) this.context.getSystemService(this.context.LAYOUT_INFLATER_SERVICE);
    }


    public AudioGridViewAdapter(Context context, List<AudioItem> audioItemList, Boolean isRelatedViewPager) {

        this.context = context;
        this.audioItemList = audioItemList;
        mLayoutInflater = (LayoutInflater) this.context.getSystemService(this.context.LAYOUT_INFLATER_SERVICE);
        this.isRelated = isRelatedViewPager;
        horizontalListViewAnimation = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animator_list);
    }

    @Override
    public int getCount() {
        return audioItemList.size();
    }

    @Override
    public Object getItem(int i) {
        return audioItemList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it is not stable across reordering.
        return i;
    }


    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {


        final ListViewHolder viewHolder;
        if (view == null) {

            view = mLayoutInflater.inflate(R.layout.grid_video_item, null);
            viewHolder = new ListViewHolder();


            viewHolder.title = (TextView) view.findViewById(R.id.video_title);
            viewHolder.likes = (TextView) view.findViewById(R.id.no_of_likes);
            viewHolder.seen = (TextView) view.findViewById(R.id.no_of_views);
            viewHolder.duration = (TextView) view.findViewById(R.id.video_time);
            viewHolder.img = (ImageView) view.findViewById(R.id.thumbnail);
            viewHolder.playBtn = (ImageView) view.findViewById(R.id.play_btn);
            viewHolder.detail = (ImageView) view.findViewById(R.id.detail_btn);
            viewHolder.view = view.findViewById(R.id.video_detial);


            view.setTag(viewHolder);


        } else {
            viewHolder = (ListViewHolder) view.getTag();

        }
        // The item's "medium" thumbnail entry is the URL requested for this cell.
        String url = audioItemList.get(position).thumbs.get("medium");
        ImageLoader imageLoader = AppController.getInstance().getImageLoader();
        // A recycled row drops its earlier item's picture, and the request still loading it.
        if (viewHolder.thumbnailRequest != null) {
            viewHolder.thumbnailRequest.cancelRequest();
        }
        viewHolder.img.setImageDrawable(null);
        viewHolder.thumbnailRequest = imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley may deliver a null bitmap immediately while loading and the real one
                // later, so only a non-null bitmap is set.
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

        viewHolder.title.setText(audioItemList.get(position).title);
        viewHolder.seen.setText(audioItemList.get(position).views);
        viewHolder.duration.setText(audioItemList.get(position).duration);
        viewHolder.likes.setText(audioItemList.get(position).likes);


        // Handlers are reattached on every bind because a recycled cell still carries listeners
        // that captured its previous position.
        setPlayButton(viewHolder, position);

        showDetail(viewHolder);

        return view;
    }

    private void setPlayButton(final ListViewHolder viewHolder, final int position) {

        // When isRelated is true, neither the play button nor the thumbnail gets a click handler
        // here.
        if (!isRelated) {

            viewHolder.playBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each click builds a fresh Intent carrying a one-entry Bundle under the
                    // "audioItem" key, taking the item at the position captured when the cell was
                    // last bound.
                    Intent i = new Intent(context, AudioPlayerActivity.class);
                    Bundle bdl = new Bundle(1);
                    bdl.putSerializable("audioItem", audioItemList.get(position));
                    i.putExtras(bdl);
                    context.startActivity(i);
                }
            });

            // The thumbnail opens the same player with the same extra as the play button.
            viewHolder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(context, AudioPlayerActivity.class);
                    Bundle bdl = new Bundle(1);
                    bdl.putSerializable("audioItem", audioItemList.get(position));
                    i.putExtras(bdl);
                    context.startActivity(i);
                }
            });
        }
    }

    /**
     * Only the detail button's listener is set here. The panel and button visibility it toggles
     * live on the cell, so a recycled cell keeps whatever state the timer leaves.
     */
    private void showDetail(final ListViewHolder viewHolder) {
        viewHolder.detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The controller is reloaded into the shared field on each tap, and its animation
                // is set on the detail panel before the panel becomes visible.
                horizontalListViewAnimation = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animator_list);
                viewHolder.view.setAnimation(horizontalListViewAnimation.getAnimation());
                viewHolder.view.setVisibility(View.VISIBLE);
                viewHolder.detail.setVisibility(View.INVISIBLE);
                viewHolder.playBtn.setVisibility(View.INVISIBLE);

                // Handler() binds to the clicking thread's looper, so after 3000 ms (three
                // seconds) the reset runs there: the panel is hidden and the detail and play
                // buttons return. A second tap inside that window posts a second reset.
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
     * Caches a cell's child views so findViewById runs only when the cell is first inflated.
     * thumbnailRequest is the latest image request, kept so the next bind can cancel it, and view
     * is the detail panel that showDetail toggles.
     */
    static class ListViewHolder {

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
