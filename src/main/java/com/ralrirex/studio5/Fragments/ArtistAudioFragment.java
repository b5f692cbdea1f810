/*
 * Shows an artist's audio items in a grid, loaded page by page from a JSON endpoint through the
 * app's shared Volley queue. onCreateView reads the id argument and the stored user id, shows a
 * blocking progress dialog and builds the base URL. onViewCreated then attaches an endless-scroll
 * listener and sends the first request. The first response sets audioItemList and binds a new
 * adapter to it. Later pages are parsed and appended to that same list, and the adapter is then
 * told to redraw. An id equal to the text "null" cancels the dialog, shows a toast and skips all
 * loading.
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
import com.ralrirex.studio5.Adapters.AudioGridViewAdapter;
import com.ralrirex.studio5.AppController;
import com.ralrirex.studio5.R;
import com.ralrirex.studio5.Utils.AudioItem;
import com.ralrirex.studio5.Utils.Constants;
import com.ralrirex.studio5.Utils.EndlessScrollListener;
import com.ralrirex.studio5.Utils.JsonResponseParser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArtistAudioFragment extends Fragment {
    /**
     * Private preferences file holding the user id, read once to build url.
     */
    SharedPreferences sharedPreferences;
    GridView gridView;
    /**
     * Category id from the arguments; the literal text "null" marks an artist with nothing to
     * load.
     */
    String id;
    /**
     * Backing list shared with the adapter: the first response assigns it, and later pages are
     * added to it in place.
     */
    List<AudioItem> audioItemList;
    /**
     * Holds only the latest parsed page until it is appended.
     */
    List<AudioItem> audioItemListToBeAppended;
    AudioGridViewAdapter gridViewAdapter;
    ProgressDialog progressDialog;
    /**
     * Base endpoint including the user_id query; scroll requests add "&page=N" to it.
     */
    String url;

    /**
     * Stores the id in the arguments bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static ArtistAudioFragment newInstance(String audioId) {
        Bundle args = new Bundle();
        args.putString("id", audioId);
        ArtistAudioFragment fragment = new ArtistAudioFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // If no userID is stored, the text "null" goes into the query string.
        sharedPreferences = getActivity().getSharedPreferences("studi5UserPrefrences", Context.MODE_PRIVATE);
        this.id = getArguments().getString("id");

        // Indeterminate dialog. It is cancelled by the "null" id branch, a parsed first response,
        // a parse failure or a network error.
        progressDialog = ProgressDialog.show(getActivity(), "", "Loading,Please wait...", true);
        // This compares against the text "null", not a null reference, so id must be non-null
        // here.
        if (id.equals("null")) {
            progressDialog.cancel();
            Toast.makeText(getActivity(), "No audios available for this artis", Toast.LENGTH_LONG).show();
        }
        // Built even for the "null" id, but onViewCreated then sends no request.
        url = "http://api.example/api/project/YOUR_PROJECT_KEY/2/project_categories/" + id + "?user_id=" + sharedPreferences.getString("userID", "null");
        View view = inflater.inflate(R.layout.grid_view_for_tabs, null);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Same sentinel check; for "null" the grid gets no adapter and no scroll listener.
        if (!id.equals("null")) {
            gridView = (GridView) view.findViewById(R.id.tabs_grid);
            gridView.setOnScrollListener(new EndlessScrollListener() {
                @Override
                public boolean onLoadMore(int page, int totalItemsCount) {
                    // The page number supplied by the scroll listener is passed straight through
                    // as the page query value.
                    ArtistAudioFragment.this.customLoadMoreDataFromApi(page);
                    return true;
                }
            });
            showAudiosInList();
        }
    }

    /**
     * Despite the parameter name, the value is used as a page number, not an item offset.
     */
    public void customLoadMoreDataFromApi(int offset) {
        getDataOnScroll(offset);
    }

    void showAudiosInList() {
        getAudioResponse();
    }


    public void getDataOnScroll(int offset) {
        // Example: page 2 with url ending "?user_id=7" requests "...?user_id=7&page=2".
        final String onScrollUrl = url + "&page=" + offset;
        final JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                onScrollUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                try {
                    JSONArray obj = response.getJSONArray("data");
                    ArtistAudioFragment.this.audioItemListToBeAppended = JsonResponseParser.parseAudioResponse(obj, obj.length());
                    // Appends into the list the adapter already holds, so notifyDataSetChanged is
                    // enough. The first response must already have set audioItemList and
                    // gridViewAdapter.
                    ArtistAudioFragment.this.audioItemList.addAll(audioItemListToBeAppended);
                    gridViewAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    // A missing "data" key or a parse error is only logged, and the grid keeps its
                    // current items.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error volley", "" + error.toString());
                // The dialog is not touched here, only the error notice is shown.
                Constants.showNetworkError(error, getActivity());
            }
        });

        AppController.getInstance().addToRequestQueue(jsonObjReq, Constants.TAG_JSON_OBJECT);
    }

    /**
     * First page, requested with the base url and no page parameter.
     */
    public void getAudioResponse() {
        final JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                try {
                    JSONArray obj = response.getJSONArray("data");
                    // Replaces the list reference, so showAudio must run next to bind a new
                    // adapter to it.
                    ArtistAudioFragment.this.audioItemList = JsonResponseParser.parseAudioResponse(obj, obj.length());
                    showAudio();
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

    public void showAudio() {
        // Each call builds a fresh adapter over the current list and replaces the one on the grid.
        gridViewAdapter = new AudioGridViewAdapter(getActivity(), audioItemList, false);
        gridView.setAdapter(gridViewAdapter);
    }
}
