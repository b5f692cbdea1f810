/*
 * Checks that Constants.showNetworkError turns each Volley error type into its own toast text,
 * read back through ShadowToast.
 */
package com.ralrirex.studio5.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.NetworkResponse;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConstantsTest {

    private static String shown(VolleyError error) {
        Constants.showNetworkError(error, RuntimeEnvironment.getApplication());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void networkErrorTellsWhatKindOfFailureItWas() {
        // A null context shows nothing: no toast exists yet, so the latest toast text stays null.
        Constants.showNetworkError(new TimeoutError(), null);
        assertNull(ShadowToast.getTextOfLatestToast());
        // In Volley NoConnectionError is a subclass of NetworkError, so these two lines together
        // require the more specific message for it.
        assertEquals("No internet connection. Please check your connection.", shown(new NoConnectionError()));
        assertEquals("Network error. Please try again.", shown(new NetworkError()));
        assertEquals("The server took too long to answer. Please try again.", shown(new TimeoutError()));
        // A 500 response with an empty body and no headers is enough to build the ServerError; a
        // plain VolleyError then gets the catch-all text.
        assertEquals("Server error. Please try again later.",
                shown(new ServerError(new NetworkResponse(500, new byte[0], false, 0, null))));
        assertEquals("Something went wrong. Please try again.", shown(new VolleyError()));
    }
}
