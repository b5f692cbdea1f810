/*
 * Shows an artist's videos in a grid, loaded page by page from a JSON endpoint through the app's
 * shared Volley queue. onCreateView takes the id argument and the stored user id, opens a progress
 * dialog and builds the base URL. onViewCreated then attaches an endless-scroll listener and sends
 * the first request. That response fills videoItemList and binds a new adapter to it. Each later
 * page is appended to the same list before the adapter is told to redraw. An id of the text "null"
 * closes the dialog, shows a toast and skips all loading.
 */
package com.ralrirex.studio5.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralrirex.studio5.Adapters.VideoGridViewAdapter;
import com.ralrirex.studio5.AppController;
import com.ralrirex.studio5.R;
import com.ralrirex.studio5.Utils.Constants;
import com.ralrirex.studio5.Utils.EndlessScrollListener;
import com.ralrirex.studio5.Utils.JsonResponseParser;
import com.ralrirex.studio5.Utils.VideoItem;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArtistVideoFragment extends Fragment {
    /**
     * Private preferences file supplying the userID used in url.
     */
    SharedPreferences sharedPreferences;
    GridView gridView;
    /**
     * Category id argument; the text "null" means there are no videos to fetch.
     */
    String id;
    /**
     * List the adapter displays; set by the first response and grown in place by each scrolled
     * page.
     */
    public List<VideoItem> videoItemList;
    /**
     * Temporary holder for the latest parsed page before it joins videoItemList.
     */
    List<VideoItem> videoItemListToBeAppended;
    VideoGridViewAdapter gridViewAdapter;
    ProgressDialog progressDialog;
    /**
     * Base endpoint carrying user_id; paging adds "&page=N".
     */
    String url;

    /**
     * Puts the id into the arguments bundle so it is kept when the framework recreates the
     * fragment.
     */
    public static ArtistVideoFragment newInstance(String videoId) {
        Bundle args = new Bundle();
        args.putString("id", videoId);
        ArtistVideoFragment fragment = new ArtistVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A missing userID becomes the text "null" in the URL.
        sharedPreferences = getActivity().getSharedPreferences("studi5UserPrefrences", Context.MODE_PRIVATE);
        this.id = getArguments().getString("id");
        // Blocking dialog, closed by the "null" branch, the first response, a parse failure or a
        // network error.
        progressDialog = ProgressDialog.show(getActivity(), "", "Loading,Please wait...", true);
        // String comparison with "null", so id must not be a null reference.
        if (id.equals("null")) {
            progressDialog.cancel();
            Toast.makeText(getActivity(), "No Videos available for this artis", Toast.LENGTH_LONG).show();
        }
        // Built even when id is "null", though no request is then sent.
        url = "http://api.example/api/project/YOUR_PROJECT_KEY/2/project_categories/" + id + "?user_id=" + sharedPreferences.getString("userID", "null");
        View view = inflater.inflate(R.layout.grid_view_for_tabs, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // For the "null" id the grid is left without an adapter or scroll listener.
        if (!id.equals("null")) {
            gridView = (GridView) view.findViewById(R.id.tabs_grid);
            gridView.setOnScrollListener(new EndlessScrollListener() {
                @Override
                public boolean onLoadMore(int page, int totalItemsCount) {
                    // Passes the listener's page number on as the page query value.
                    ArtistVideoFragment.this.customLoadMoreDataFromApi(page);
                    return true;
                }
            });
            showVideosInList();
        }
    }

    /**
     * The value is a page number for the page parameter, not an item offset.
     */
    public void customLoadMoreDataFromApi(int offset) {
        getDataOnScroll(offset);
    }

    public void getDataOnScroll(int offset) {
        // Example: page 3 turns "...?user_id=7" into "...?user_id=7&page=3".
        final String onScrollUrl = url + "&page=" + offset;
        final JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                onScrollUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                try {
                    final JSONArray obj = response.getJSONArray("data");
                    ArtistVideoFragment.this.videoItemListToBeAppended = JsonResponseParser.parseVideosResponse(obj, obj.length());
                    // Adds into the list the adapter already holds, so notifyDataSetChanged shows
                    // the new items. This needs videoItemList and gridViewAdapter to exist from
                    // the first response.
                    ArtistVideoFragment.this.videoItemList.addAll(videoItemListToBeAppended);
                    gridViewAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    // On any parse failure the page is dropped with a logged trace, and the grid
                    // is left as it was.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error volley", "" + error.toString());
                // Only the error notice is shown; the dialog is not touched on this path.
                Constants.showNetworkError(error, getActivity());
            }
        });

        AppController.getInstance().addToRequestQueue(jsonObjReq, Constants.TAG_JSON_OBJECT);
    }

    void showVideosInList() {
        getVideoResponse();
    }

    /**
     * First page, requested with url and no page parameter.
     */
    public void getVideoResponse() {
        final JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                try {
                    JSONArray obj = response.getJSONArray("data");
                    // Replaces the list reference; showVideo then binds a new adapter to this
                    // list.
                    ArtistVideoFragment.this.videoItemList = JsonResponseParser.parseVideosResponse(obj, obj.length());
                    showVideo();
                    progressDialog.cancel();

                } catch (Exception e) {
                    e.printStackTrace();
                    // An answer without items closes the dialog too, so the screen is not stuck.
                    progressDialog.cancel();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error volley", "" + error.toString());
                progressDialog.cancel();
                Constants.showNetworkError(error, getActivity());
            }
        });
        AppController.getInstance().addToRequestQueue(jsonObjReq, Constants.TAG_JSON_OBJECT);

    }

    public void showVideo() {
        // Builds a fresh adapter over the current list and replaces whatever the grid had.
        gridViewAdapter = new VideoGridViewAdapter(getActivity(), videoItemList, false);
        gridView.setAdapter(gridViewAdapter);

    }
}
