package com.ralrirex.studio5.Utils;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * Addresses of the web API, request tags, and the error message every screen shows when a
 * request fails.
 */
public class Constants {

    /** The API base. Category pages are at url + "/project_categories/" + id. */
    public static final String url = "http://api.example/api/project/YOUR_PROJECT_KEY/2";

    /** The device id is appended directly. The answer holds "id" and the echoed "udid". */
    public static final String USER_ID_URL = url + "/user/";

    public static final String TAG_JSON_OBJECT = "json_obj_req";
    public static final String TAG_JSON_ARRAY = "json_array_req";

    /**
     * The quality a video starts in. set_video_content stores the quality it ends up playing here,
     * so the next video starts in the same one.
     */
    public static String video_quality_selected = "360";

    /**
     * Tells the user in a toast what kind of failure it was. NoConnectionError is a NetworkError,
     * so it is tested first.
     */
    public static void showNetworkError(VolleyError error, Context context) {
        if (context == null) {
            return;
        }
        String message;
        if (error instanceof NoConnectionError) {
            message = "No internet connection. Please check your connection.";
        } else if (error instanceof TimeoutError) {
            message = "The server took too long to answer. Please try again.";
        } else if (error instanceof AuthFailureError) {
            message = "The server refused the request.";
        } else if (error instanceof ServerError) {
            message = "Server error. Please try again later.";
        } else if (error instanceof NetworkError) {
            message = "Network error. Please try again.";
        } else if (error instanceof ParseError) {
            message = "The server's answer could not be read.";
        } else {
            message = "Something went wrong. Please try again.";
        }
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
