/*
 * Shows four category pages (audio, video, artist, popular) in a tab strip over a pager, and opens
 * on the page named by the "option" string extra. onCreate sets up the toolbar with a back arrow.
 * setTabs then builds the adapter, binds the tabs to the pager, gives each tab an inflated custom
 * view and styles the starting tab. After that, onTabSelected and onTabUnselected restyle tabs and
 * move the pager, and convertDpToPixel turns the dp paddings used by this styling into pixels.
 */
package com.ralrirex.studio5.Activities;

import android.app.ProgressDialog;
import android.content.Context;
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
import com.ralrirex.studio5.Fragments.ArtistFragment;
import com.ralrirex.studio5.Fragments.AudioFragment;
import com.ralrirex.studio5.Fragments.TrendingFragment;
import com.ralrirex.studio5.Fragments.VideoFragment;
import com.ralrirex.studio5.R;
import com.ralrirex.studio5.Utils.NonSwipeableViewPager;

public class CategoryTabsActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener {

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private NonSwipeableViewPager viewPager;
    public String option;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_tabs);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
         /*  change icon of back button and title*/
        if (toolbar != null) {
            // The title is cleared and the up arrow is shown with a custom icon; tapping it
            // reaches onOptionsItemSelected, which closes the screen.
            getSupportActionBar().setTitle(null);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.arrow_icon);
        }
        setTabs();
    }

    public void setTabs(){
            viewPager = (NonSwipeableViewPager) findViewById(R.id.tabview_pager);
        /* Keep up to 3 fragments on each side of the current one in memory, so all 4 tabs stay loaded.*/
            viewPager.setOffscreenPageLimit(3);
            // The adapter must be set before setupWithViewPager, which creates one tab per adapter
            // page, titled with that page's title.
            setupViewPager(viewPager);

            tabLayout = (TabLayout) findViewById(R.id.tabs);
            tabLayout.setupWithViewPager(viewPager);
            // This has to run after setupWithViewPager, because it fetches tabs by index and those
            // tabs exist only once the adapter pages are bound.
            setCustomTabViews();
           /*Show the fragment related to selected tab of previous screen*/
            option = getIntent().getStringExtra("option");
            if (option.equals("audio")) {
                viewPager.setCurrentItem(0, true);
                View v = tabLayout.getTabAt(0).getCustomView();
                // This activity is not registered as the tab listener yet, so the starting tab
                // gets its selected look by hand here.
                setViewForFirstTimeSelected(v);
            } else if (option.equals("video")) {
                viewPager.setCurrentItem(1, true);
                View v = tabLayout.getTabAt(1).getCustomView();
                setViewForFirstTimeSelected(v);
            } else if (option.equals("artist")) {
                viewPager.setCurrentItem(2, true);
                View v = tabLayout.getTabAt(2).getCustomView();
                setViewForFirstTimeSelected(v);
            } else if (option.equals("trend")) {
                viewPager.setCurrentItem(3, true);
                View v = tabLayout.getTabAt(3).getCustomView();
                setViewForFirstTimeSelected(v);
            }

            // It is registered last, so the setCurrentItem calls above do not pass through
            // onTabSelected.
            tabLayout.setOnTabSelectedListener(this);

    }

    /**
     * This applies the same selected look as onTabSelected: the selected background, a yellow bold
     * title and 6 dp of top padding.
     */
    public void setViewForFirstTimeSelected(View v){
        int paddingPx = (int) convertDpToPixel(6, this);
        v.setBackgroundResource(R.drawable.selected_tab_bg);
        TextView tabTitle = (TextView) v.findViewById(R.id.tab_title);
        tabTitle.setTextColor(getResources().getColor(R.color.yellow_1));
        tabTitle.setTypeface(null, Typeface.BOLD);
        tabTitle.setPadding(0, paddingPx, 0, 0);
    }

    /**
     * The order in which pages are added fixes the tab indexes used by setTabs and
     * setCustomTabViews.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabsPagerAdapter adapter = new TabsPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new AudioFragment(), "Audio");
        adapter.addFragment(new VideoFragment(), "Video");
        adapter.addFragment(new ArtistFragment(), "Artist");
        adapter.addFragment(new TrendingFragment(), "Popular");
        viewPager.setAdapter(adapter);
    }

    public  void setCustomTabViews(){
        // The loop covers indexes 0 to 3, and its count and titles must match the four pages added
        // in setupViewPager, since getTabAt returns null for an index with no tab.
        for(int i=0;i<4;i++){
                View tabView = getCustomTabView();
                TextView tabTitle = (TextView)tabView.findViewById(R.id.tab_title);
                if(i==0){
                    tabTitle.setText("Audio");
                }else if(i==1){
                    tabTitle.setText("Video");
                }else if(i==2){
                    tabTitle.setText("Artist");
                }else if(i==3){
                    tabTitle.setText("Popular");
                }
            tabLayout.getTabAt(i).setCustomView(tabView);
        }
    }

    /**
     * Returns a view in the unselected look: gray background, white title and no padding. It is
     * inflated with no parent so the tab can take it as its custom view.
     */
    public View getCustomTabView(){
        View tabView = getLayoutInflater().inflate(R.layout.selected_tab_bg, null);
        tabView.setBackgroundColor(getResources().getColor(R.color.gray_4));
        TextView tabTitle = (TextView)tabView.findViewById(R.id.tab_title);
        tabTitle.setTextColor(getResources().getColor(R.color.white_1));
        tabTitle.setPadding(0, 0, 0, 0);
        return tabView;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        View selectedTabView = tab.getCustomView();
        // For example, on a 320 dpi screen convertDpToPixel turns 6 dp into 12 px.
        int paddingPx =  (int) convertDpToPixel(6, this);
        if(selectedTabView!=null){
            selectedTabView.setBackgroundResource(R.drawable.selected_tab_bg);
            int position  = tab.getPosition();
            TextView tabTitle = (TextView)selectedTabView.findViewById(R.id.tab_title);
            tabTitle.setPadding(0, paddingPx, 0, 0);
            tabTitle.setTextColor(getResources().getColor(R.color.yellow_1));
            tabTitle.setTypeface(null, Typeface.BOLD);
            // Every case moves the pager to the tab's own index, so a tapped tab shows its page.
            switch (position){
                case 0:
                    viewPager.setCurrentItem(position);
                    break;
                case 1:
                    viewPager.setCurrentItem(position);
                    break;
                case 2:
                    viewPager.setCurrentItem(position);
                    break;
                case 3:
                    viewPager.setCurrentItem(position);
                    break;
            }
        }

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        int position = tab.getPosition();
        // The top padding here is -4 dp, for example -8 px at 320 dpi, which differs from the zero
        // padding a tab gets in getCustomTabView.
        int paddingPx =  (int) convertDpToPixel(-4, this);
        View unSelectedTabView = tab.getCustomView();
        if(unSelectedTabView!=null){
            unSelectedTabView.setBackgroundColor(getResources().getColor(R.color.gray_4));
            TextView tabTitle = (TextView)unSelectedTabView.findViewById(R.id.tab_title);
            tabTitle.setPadding(0, paddingPx, 0, 0);
            tabTitle.setTextColor(getResources().getColor(R.color.white_1));
            tabTitle.setTypeface(null, Typeface.NORMAL);
        }
            viewPager.setCurrentItem(position);

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any menu item, including the up arrow, closes this screen and returns to the previous
        // one.
        finish();
        return true;
    }

    /**
     * Scales by densityDpi / 160, the baseline density: 6 dp at 480 dpi gives 6 × 3 = 18 px.
     * Callers cast the float to int, which drops any fraction.
     */
    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

}
