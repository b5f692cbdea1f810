/*
 * Drives an anonymous EndlessScrollListener through onScroll(view, first visible, visible count,
 * total) calls and records each onLoadMore request, checking when the next page is asked for and
 * that it is asked once until the total grows. The view argument is null throughout, so these
 * checks need no Android runtime.
 */
package com.ralrirex.studio5.Utils;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class EndlessScrollListenerTest {

    @Test
    public void asksOnceForEachNextPageAndAgainOnlyAfterMoreItemsArrived() {
        final List<String> asked = new ArrayList<String>();
        EndlessScrollListener listener = new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                asked.add(page + "/" + totalItemsCount);
                return true;
            }
        };
        // An empty list and a list at its top ask for nothing.
        listener.onScroll(null, 0, 0, 0);
        listener.onScroll(null, 0, 4, 8);
        assertEquals(0, asked.size());
        // Reaching first item 2 of 8 with 4 visible asks for page 2 with total 8; scrolling
        // further while the total is still 8 asks nothing more.
        listener.onScroll(null, 2, 4, 8);
        listener.onScroll(null, 4, 4, 8);
        assertEquals("[2/8]", asked.toString());
        // Once the total grows to 16, the three scrolls send exactly one more request, for page 3.
        listener.onScroll(null, 4, 4, 16);
        listener.onScroll(null, 10, 4, 16);
        listener.onScroll(null, 12, 4, 16);
        assertEquals("[2/8, 3/16]", asked.toString());
    }

    @Test
    public void asksAgainWhenALoadWasNotStarted() {
        final List<Integer> asked = new ArrayList<Integer>();
        EndlessScrollListener listener = new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                asked.add(page);
                // Returns false on the first call, meaning no load was started, and true after
                // that.
                return asked.size() > 1;
            }
        };
        // Three identical scrolls: the first request is refused, so the second scroll asks again
        // for page 2; that one is accepted, so the third asks nothing.
        listener.onScroll(null, 4, 4, 8);
        listener.onScroll(null, 4, 4, 8);
        listener.onScroll(null, 4, 4, 8);
        assertEquals("[2, 2]", asked.toString());
    }
}
