/*
 * Builds the artists tab. When the view is created, the grid's tap handler is wired and a GET for
 * the artists category is sent with the stored user id. When the answer arrives, the parsed list
 * backs a new grid adapter. artistItemList is filled only by that response, and taps read from it.
 * A failed request leaves the grid without an adapter and shows a toast.
 */
package com.ralrirex.studio5.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralrirex.studio5.Activities.ArtistActivity;
import com.ralrirex.studio5.Adapters.ArtistListViewAdapter;
import com.ralrirex.studio5.AppController;
import com.ralrirex.studio5.R;
import com.ralrirex.studio5.Utils.ArtistItem;
import com.ralrirex.studio5.Utils.Constants;
import com.ralrirex.studio5.Utils.JsonResponseParser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Artist tab: a grid of the artists category, 47. A tap opens that artist's screen.
 */
public class ArtistFragment extends Fragment {
    SharedPreferences sharedPreferences;
    GridView gridView;
    List<ArtistItem> artistItemList;
    ArtistListViewAdapter gridViewAdapter;
    /**
     * The category id is fixed into this address, and getArtistResponse adds the user query to it.
     */
    String url = Constants.url + "/project_categories/" + 47;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This must be read before the request below, since getArtistResponse takes the user id
        // from these preferences.
        sharedPreferences = getActivity().getSharedPreferences("studi5UserPrefrences", Context.MODE_PRIVATE);
        View view = inflater.inflate(R.layout.grid_view_for_tabs, null);
        gridView = (GridView) view.findViewById(R.id.tabs_grid);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getActivity(), ArtistActivity.class);
                // position is the grid index, which matches artistItemList because the adapter is
                // built from that same list.
                Bundle bdl = new Bundle(1);
                // ArtistActivity reads the item under "artistItem".
                bdl.putSerializable("artistItem", artistItemList.get(position));
                i.putExtras(bdl);
                startActivity(i);
            }
        });
        getArtistResponse();
        return view;
    }

    public void getArtistResponse() {
        // With no stored id, the query carries the literal text "null", as in ?user_id=null.
        String artistsUrl = url + "?user_id=" + sharedPreferences.getString("userID", "null");
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                artistsUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray obj = response.getJSONArray("data");
                    // The parser skips items it cannot read, so the list may be shorter than the
                    // data array.
                    artistItemList = JsonResponseParser.parseArtistResponse(obj, obj.length());
                    gridViewAdapter = new ArtistListViewAdapter(getActivity(), artistItemList);
                    gridView.setAdapter(gridViewAdapter);
                } catch (Exception e) {
                    // A missing data array or any other failure is only printed, and the grid
                    // keeps no adapter.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error volley", "" + error.toString());
                // showNetworkError returns without a toast when getActivity() is null, as it is
                // once the fragment is detached.
                Constants.showNetworkError(error, getActivity());
            }
        });
        AppController.getInstance().addToRequestQueue(jsonObjReq, Constants.TAG_JSON_OBJECT);
    }
}
