/*
 * Supplies rows for a list or grid of artists, each showing the artist's name and a thumbnail
 * fetched through the app-wide Volley ImageLoader. getView inflates the artist_gridview layout
 * only when no recycled view is passed in. It caches the row's two child views in a ListViewHolder
 * stored as the view's tag. On every call it then rebinds that holder to the item at the given
 * position. The holder also keeps the pending image request, so a reused row can cancel it before
 * starting the next one.
 */
package com.ralrirex.studio5.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LayoutAnimationController;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ralrirex.studio5.AppController;
import com.ralrirex.studio5.R;
import com.ralrirex.studio5.Utils.ArtistItem;

import java.util.List;

public class ArtistListViewAdapter extends BaseAdapter {
    Context context;
    private LayoutInflater mLayoutInflater;

    /**
     * Only the two-argument constructor sets this list, and getCount, getItem and getView all read
     * it, so the list must be set before the adapter is attached to a view.
     */
    List<ArtistItem> artistItemList;

    LayoutAnimationController horizontalListViewAnimation;

    public ArtistListViewAdapter(Context context) {

        this.context = context;
        mLayoutInflater = (LayoutInflater) this.context.getSystemService(this.context.LAYOUT_INFLATER_SERVICE);
    }


    public ArtistListViewAdapter(Context context, List<ArtistItem> artistItemList) {

        this.context = context;
        this.artistItemList = artistItemList;
        mLayoutInflater = (LayoutInflater) this.context.getSystemService(this.context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return artistItemList.size();
    }

    @Override
    public Object getItem(int i) {
        return artistItemList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, so an item's id changes if the list is reordered.
        return i;
    }


    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {


        final ListViewHolder viewHolder;
        if (view == null) {

            view = mLayoutInflater.inflate(R.layout.artist_gridview, null);
            viewHolder = new ListViewHolder();


            viewHolder.title = (TextView) view.findViewById(R.id.artist_name);
            viewHolder.img = (ImageView) view.findViewById(R.id.artist_pic);


            view.setTag(viewHolder);


        } else {
            viewHolder = (ListViewHolder) view.getTag();

        }
        // The "thumb" entry of the item's thumbs map is the image source, while the video and
        // audio adapters ask for the "medium" entry instead.
        String url = artistItemList.get(position).thumbs.get("thumb");
        ImageLoader imageLoader = AppController.getInstance().getImageLoader();
        // A recycled row drops its earlier item's picture, and the request still loading it.
        if (viewHolder.thumbnailRequest != null) {
            viewHolder.thumbnailRequest.cancelRequest();
        }
        viewHolder.img.setImageDrawable(null);
        viewHolder.thumbnailRequest = imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley can call onResponse at once with a null bitmap while the image is still
                // downloading, then again when it arrives, so only a real bitmap replaces the
                // cleared image.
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

        viewHolder.title.setText(artistItemList.get(position).name);


        return view;
    }

    /**
     * Lets a recycled row skip findViewById; thumbnailRequest holds the latest image request for
     * this row so the next bind can cancel it.
     */
    static class ListViewHolder {

        TextView title;
        ImageView img;
        ImageLoader.ImageContainer thumbnailRequest;

    }
}
