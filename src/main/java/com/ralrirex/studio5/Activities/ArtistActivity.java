/*
 * Shows one artist's screen: a toolbar with the artist's name and two tabs, Audio and Video, over
 * a pager that cannot be swiped, whose fragments are built from the artist's audio and video
 * category IDs. onCreate reads the serialized ArtistItem from the launching intent, fills the
 * pager, links the TabLayout to it, then gives each tab a custom view in the unselected style. The
 * first tab is styled as selected by hand before the activity registers as tab listener; after
 * that, tab changes restyle the tabs and move the pager.
 */
package com.ralrirex.studio5.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ralrirex.studio5.Adapters.TabsPagerAdapter;
import com.ralrirex.studio5.Fragments.ArtistAudioFragment;
import com.ralrirex.studio5.Fragments.ArtistVideoFragment;
import com.ralrirex.studio5.R;
import com.ralrirex.studio5.Utils.ArtistItem;
import com.ralrirex.studio5.Utils.NonSwipeableViewPager;

public class ArtistActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener {
    private Toolbar toolbar;
    private NonSwipeableViewPager viewPager;
    private TabLayout tabLayout;
    Intent intent;
    TextView title;
    ArtistItem artistItem;

    public String option;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.artist_layout);
        intent = getIntent();
        // The launching intent must carry extras with a Serializable under "artistItem"; the name,
        // title and both category IDs all come from it.
        artistItem = (ArtistItem) intent.getExtras().getSerializable("artistItem");
        title=(TextView) findViewById(R.id.toolbar_title);
        title.setText(artistItem.name);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(toolbar != null) {
            // Clearing the action bar title leaves the custom toolbar_title view as the only place
            // the artist name shows.
            getSupportActionBar().setTitle(null);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.arrow_icon);


        }

        viewPager = (NonSwipeableViewPager) findViewById(R.id.tabview_pager);
        setupViewPager(viewPager);


        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // This creates the tabs from the adapter's pages, so setCustomTabViews, which fetches tabs
        // 0 and 1 by index, has to run after it.
        tabLayout.setupWithViewPager(viewPager);



        setCustomTabViews();

        View firstTabView = tabLayout.getTabAt(0).getCustomView();
        viewPager.setCurrentItem(0, true);
        setViewForFirstTimeSelected(firstTabView);

        // The listener is attached only after the first tab is styled directly, so that first
        // styling does not go through onTabSelected.
        tabLayout.setOnTabSelectedListener(this);


    }// end oncreate method


    public void setViewForFirstTimeSelected(View v) {
        // The 6 dp top padding becomes pixels, for example 6 × 480 / 160 = 18 px on a 480 dpi
        // screen, truncated to int.
        int paddingPx = (int) convertDpToPixel(6, this);

        v.setBackgroundResource(R.drawable.selected_tab_bg);
        TextView tabTitle = (TextView) v.findViewById(R.id.tab_title);
        tabTitle.setTextColor(getResources().getColor(R.color.yellow_1));
        tabTitle.setTypeface(null, Typeface.BOLD);
        tabTitle.setPadding(0, paddingPx, 0, 0);
    }
    // Setup viewPager items
    private void setupViewPager(ViewPager viewPager) {
        TabsPagerAdapter adapter = new TabsPagerAdapter(getSupportFragmentManager());
        // Page order here fixes the tab indices: 0 is Audio and 1 is Video, matching the labels in
        // setCustomTabViews and the switch in onTabSelected.
        adapter.addFragment(ArtistAudioFragment.newInstance(artistItem.audioCategoryID), "Audio");
        adapter.addFragment(ArtistVideoFragment.newInstance(artistItem.videoCategoryID), "Video");


        viewPager.setAdapter(adapter);
    }//end method
    //create custom View for all tabs and set it

    public void setCustomTabViews() {
        // The bound of 2 matches the two pages added in setupViewPager; each tab gets its own
        // freshly inflated view.
        for (int i = 0; i < 2; i++) {
            View v = getCustomTabView();

            TextView tabTitle = (TextView) v.findViewById(R.id.tab_title);
            if (i == 0) {
                tabTitle.setText("Audio");
            } else if (i == 1) {
                tabTitle.setText("Video");
            }



            tabLayout.getTabAt(i).setCustomView(v);
        }
    }
    //create custom View for a tab in its unselected style

    public View getCustomTabView() {
        // Inflated with no parent, so the tab that later receives it through setCustomView holds
        // it.
        View view = getLayoutInflater().inflate(R.layout.selected_tab_bg, null);

        view.setBackgroundColor(getResources().getColor(R.color.gray_4));
        TextView tabTitle = (TextView) view.findViewById(R.id.tab_title);
        tabTitle.setTextColor(getResources().getColor(R.color.white_1));
        tabTitle.setPadding(0, 0, 0, 0);

        return view;
    }


    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int paddingPx = (int) convertDpToPixel(6, this);
        View selectedTabView = tab.getCustomView();
        if (selectedTabView != null) {

            selectedTabView.setBackgroundResource(R.drawable.selected_tab_bg);
            final int position = tab.getPosition();
            TextView tabTitle = (TextView) selectedTabView.findViewById(R.id.tab_title);
            tabTitle.setTextColor(getResources().getColor(R.color.yellow_1));
            tabTitle.setTypeface(null, Typeface.BOLD);
            tabTitle.setPadding(0, paddingPx, 0, 0);

            // Both cases move the pager to the tapped tab's index, so the pager follows the tab
            // strip.
            switch (position) {
                case 0:

                    viewPager.setCurrentItem(position);


                    break;
                case 1:

                    viewPager.setCurrentItem(position);


                    break;
            }//end switch

        }//end if
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        int position = tab.getPosition();

        // A negative value gives a negative top padding, for example -4 × 480 / 160 = -12 px,
        // unlike the 0 padding set in getCustomTabView, so a tab left after selection sits
        // differently from one never selected.
        int paddingPx = (int) convertDpToPixel(-4, this);
        View unSelectedTabView = tab.getCustomView();
        if (unSelectedTabView != null) {


            unSelectedTabView.setBackgroundColor(getResources().getColor(R.color.gray_4));
            TextView tabTitle = (TextView) unSelectedTabView.findViewById(R.id.tab_title);
            tabTitle.setTextColor(getResources().getColor(R.color.white_1));
            tabTitle.setTypeface(null, Typeface.NORMAL);
            tabTitle.setPadding(0, paddingPx, 0, 0);
        }
        // Sets the pager to the index of the tab being left.
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    //Toolbar back button closes the screen
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the home-as-up arrow, closes the screen and reports the event
        // as handled.
        finish();
        return true;
    }



    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The float cast keeps the density ratio fractional: 240 / 160.0 gives 1.5, while integer
        // division would give 1.
        return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }
}
