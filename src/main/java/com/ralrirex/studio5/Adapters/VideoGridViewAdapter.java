/*
 * Binds a list of video items to grid cells showing the title, view count, duration, like count
 * and a medium thumbnail loaded through the shared Volley ImageLoader. getView inflates
 * grid_video_item only when no recycled cell is passed in, caching its child views in a
 * ListViewHolder stored as the tag. Every call then rebinds text and image, and calls
 * setPlayButton and showDetail for the current position. Unless the adapter serves a related-items
 * pager, tapping the play button or thumbnail starts VideoPlayerActivity with the item under
 * "videoItem". The detail button shows a detail panel for three seconds.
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

public class VideoGridViewAdapter extends BaseAdapter {
    Context context;
    private LayoutInflater mLayoutInflater;

    /**
     * Only the three-argument constructor sets this list, and getCount, getItem and getView need
     * it.
     */
    List<VideoItem> videoItemList;

    /**
     * Only the three-argument constructor sets this flag. When it is true, setPlayButton leaves
     * cells without click handlers. It is unboxed there, so it must not be null.
     */
    Boolean isRelated;

    /**
     * Loaded from R.anim.layout_animator_list and reloaded by showDetail on each detail tap.
     */
    LayoutAnimationController horizontalListViewAnimation;

    public VideoGridViewAdapter(Context context) {

        this.context = context;
        mLayoutInflater = (LayoutInflater) this.context.getSystemService(this.context.LAYOUT_INFLATER_SERVICE);
    }


    public VideoGridViewAdapter(Context context, List<VideoItem> videoItemList, Boolean isRelatedViewPager) {

        this.context = context;
        this.videoItemList = videoItemList;
        this.isRelated = isRelatedViewPager;
        mLayoutInflater = (LayoutInflater) this.context.getSystemService(this.context.LAYOUT_INFLATER_SERVICE);
        horizontalListViewAnimation = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animator_list);
    }

    @Override
    public int getCount() {
        return videoItemList.size();
    }

    @Override
    public Object getItem(int i) {
        return videoItemList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id equals the position, so it shifts when items move.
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
        // The "medium" thumbnail entry of the item is the URL requested.
        String url = videoItemList.get(position).thumbs.get("medium");
        ImageLoader imageLoader = AppController.getInstance().getImageLoader();
        // A recycled row drops its earlier item's picture, and the request still loading it.
        if (viewHolder.thumbnailRequest != null) {
            viewHolder.thumbnailRequest.cancelRequest();
        }
        viewHolder.img.setImageDrawable(null);
        viewHolder.thumbnailRequest = imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley can first report a null bitmap while loading, so only a delivered bitmap
                // is shown.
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

        viewHolder.title.setText(videoItemList.get(position).title);
        viewHolder.seen.setText(videoItemList.get(position).views);
        viewHolder.duration.setText(videoItemList.get(position).duration);
        viewHolder.likes.setText(videoItemList.get(position).likes);


        // Reattaching on each bind keeps a recycled cell's clicks tied to its current position,
        // not the one it showed before.
        setPlayButton(viewHolder, position);

        showDetail(viewHolder);

        return view;
    }

    private void setPlayButton(final ListViewHolder viewHolder, final int position) {

        // Related-pager cells get no handlers on either the play button or the thumbnail.
        if (!isRelated) {

            viewHolder.playBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new Intent per click carries a one-entry Bundle holding the current item
                    // under "videoItem".
                    Intent i = new Intent(context, VideoPlayerActivity.class);
                    Bundle bdl = new Bundle(1);
                    bdl.putSerializable("videoItem", videoItemList.get(position));
                    i.putExtras(bdl);
                    context.startActivity(i);
                }
            });

            // The thumbnail launches the player exactly as the play button does.
            viewHolder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(context, VideoPlayerActivity.class);
                    Bundle bdl = new Bundle(1);
                    bdl.putSerializable("videoItem", videoItemList.get(position));
                    i.putExtras(bdl);
                    context.startActivity(i);
                }
            });
        }
    }

    /**
     * Only the detail button's listener is set; the visibility changes it makes stay on the cell
     * until the timer resets them.
     */
    private void showDetail(final ListViewHolder viewHolder) {
        viewHolder.detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reloading the controller replaces the shared field, and its animation is applied
                // to the panel before it is shown.
                horizontalListViewAnimation = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animator_list);
                viewHolder.view.setAnimation(horizontalListViewAnimation.getAnimation());
                viewHolder.view.setVisibility(View.VISIBLE);
                viewHolder.detail.setVisibility(View.INVISIBLE);
                viewHolder.playBtn.setVisibility(View.INVISIBLE);

                // The Handler runs on the clicking thread's looper, so after 3000 ms (three
                // seconds) the panel hides and the detail and play buttons reappear. Repeated taps
                // each post their own reset.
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
     * Caches a cell's views so findViewById runs once per inflated cell. It also keeps the latest
     * thumbnail request for cancelling and the detail panel (view) used by showDetail.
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
