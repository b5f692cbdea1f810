package com.ralrirex.studio5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.ralrirex.studio5.Activities.MainActivity;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public Host api = new Host();

    @Test
    public void firstLaunchStoresIdsAndLoadsBanner() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.await(new Callable<Boolean>() {
            public Boolean call() {
                ViewPager pager = activity.findViewById(R.id.banner_pager);
                return pager.getAdapter() != null
                        && ((LinearLayout) activity.findViewById(R.id.naats_category_list)).getChildCount() == 2;
            }
        });
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.banner_pager)).getAdapter().getCount());
        assertTrue(api.server.requests().toString().contains("/user/" + Host.DEVICE_ID));
    }
}
