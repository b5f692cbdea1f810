/*
 * Home screen that identifies the device, shows a swipeable banner of videos and lists video
 * sections in horizontal rows, each filled from a JSON request sent through the app's shared
 * Volley queue. onCreate counts the launch. Until a user id is stored, it also saves the phone's
 * device id and asks the server for a user id. The banner request carries that id, so it starts at
 * once when one is stored, or from the user id reply otherwise. Section requests are sent
 * together, and four category labels open CategoryTabsActivity on the matching tab.
 */
package com.ralrirex.studio5.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.devsmart.android.ui.HorizontalListView;
import com.ralrirex.studio5.Adapters.BannerPagerAdapter;
import com.ralrirex.studio5.Adapters.HorizontalListViewAdapter;
import com.ralrirex.studio5.AppController;
import com.ralrirex.studio5.Fragments.BannerVideoFragment;
import com.ralrirex.studio5.R;
import com.ralrirex.studio5.Utils.Constants;
import com.ralrirex.studio5.Utils.JsonResponseParser;
import com.ralrirex.studio5.Utils.VideoItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements  View.OnClickListener{

        String bannerURL;
        ViewPager pager;
        BannerPagerAdapter pagerAdapter;
        CircleIndicator indicator;
        /**
         * totalPageItems is overwritten by every banner and section reply; getFragments reads it
         * right after the banner reply sets it, within the same callback.
         */
        int sectionResponseCount,totalPageItems,position;
        Intent intent;
        List<VideoItem> videosList;
        /**
         * Videos from the latest banner reply, each shown as its own pager page.
         */
        public List<VideoItem> allBannerVideos;
        List<Fragment> videoFragments;
        LinearLayout listView;
        ProgressDialog progressDialog;
        HorizontalListView horizontalScrollList;
        LayoutInflater inflater;
        String[] titles;
        TextView audio, video, artist, trending;
        SharedPreferences sharedPreferences;
        String userID;
        /**
         * Because it is static, it is shared by every instance of this activity; getDeviceID
         * reloads it from preferences on each onCreate.
         */
        static int noOfTimesAppOpened;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_main);
                // Created once here and reused by every banner load.
                progressDialog = new ProgressDialog(this);
                intent = getIntent();
                inflater = getLayoutInflater();
                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                setSupportActionBar(toolbar);
                if (toolbar != null) {
                        getSupportActionBar().setTitle(null);
                }
                // Must run first, because it assigns sharedPreferences, which the contains check
                // below and showVideoData both read.
                getDeviceID();
                // Views are looked up before any request is queued, because the banner callback
                // uses pager and indicator.
                setViews();
                bannerURL = Constants.url + "/project_categories/" + 43;
                // Until a user id is stored (the first launch, or a launch whose user id request
                // failed), the banner is loaded later from the getUserID response. Once it is
                // stored, it is used right away.
                if (sharedPreferences.contains("userID")){
                        bannerURL = bannerURL + "?user_id=" + sharedPreferences.getString("userID", "null");
                        setContentToBanner(bannerURL);
                }
                // Section requests go out on every launch, whether or not a user id is stored.
                showVideoData();
        }
         /*This method get videos related to banner images from server and put those videos in the form of
           fragments then these are set in view-Pager banner.*/
        private void setContentToBanner(String bUrl) {
                // The dialog cannot be cancelled, so the screen stays covered until the success or
                // error callback dismisses it.
                progressDialog.setTitle("Loading");
                progressDialog.setMessage("Loading Data...");
                progressDialog.setCancelable(false);
                progressDialog.show();
                // Make new http request to get json data
                JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, bUrl, null,
                        new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                        try  {
                                                // page_size comes as a string and is parsed to an
                                                // int; parseVideosResponse and getFragments both use
                                                // it as the item count.
                                                totalPageItems = Integer.parseInt(response.getString("page_size"));
                                                JSONArray obj = response.getJSONArray("data");
                                                allBannerVideos = JsonResponseParser.parseVideosResponse(obj,totalPageItems);
                                                // Get all fragments to be loaded in viewpager adapter
                                                videoFragments = MainActivity.this.getFragments(allBannerVideos);
                                                // Pass fragments and fragment manager in page adapter
                                                pagerAdapter = new BannerPagerAdapter(getSupportFragmentManager(),
                                                        videoFragments);
                                                // The indicator is bound after the adapter is set,
                                                // so it can read the page count from that adapter.
                                                pager.setAdapter(pagerAdapter);
                                                indicator.setViewPager(pager);
                                        } catch (JSONException e) {
                                                e.printStackTrace();
                                        }

                                        // This sits outside the try, so the dialog also closes
                                        // when parsing fails.
                                        progressDialog.dismiss();
                                }
                        }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                                // The dialog is dismissed first so it does not stay over the error
                                // that is shown next.
                                progressDialog.dismiss();
                                Constants.showNetworkError(error, MainActivity.this);
                        }
                });
                // Adding request to request queue
                AppController.getInstance().addToRequestQueue(jsonObjReq, Constants.TAG_JSON_OBJECT);

        }

        private void setViews() {
                // Get views by id which are defined in XML
                audio = (TextView) findViewById(R.id.audio);
                video = (TextView) findViewById(R.id.video);
                artist = (TextView) findViewById(R.id.artist);
                trending = (TextView) findViewById(R.id.trend);
                listView = (LinearLayout) findViewById(R.id.naats_category_list);
                pager = (ViewPager) findViewById(R.id.banner_pager);
                indicator = (CircleIndicator) findViewById(R.id.indicator);
                //Setting onclick listeners
                audio.setOnClickListener(this);
                video.setOnClickListener(this);
                artist.setOnClickListener(this);
                trending.setOnClickListener(this);
        }

        private void showVideoData() {
                // Titles are matched to sections by index: section 0 gets Trending Naats and
                // section 1 gets Video Naat Sharif. The list_video_sections array must therefore
                // hold no more than two entries, or titles[i] goes out of bounds.
                titles = new String[2];
                titles[1] = "Video Naat Sharif";
                titles[0] = "Trending Naats";


                videosList = new ArrayList<VideoItem>();
                List<String> videoSections = Arrays.asList(getResources().getStringArray(R.array.list_video_sections));
                // Reset before the requests go out; each section reply increments it.
                sectionResponseCount = 0;
                for (int i = 0; i < videoSections.size(); i++) {
                        String sectionUrl = Constants.url + videoSections.get(i);
                        getJSONResponse(sectionUrl, titles[i]);
                }

        }

        private void getJSONResponse(String bUrl, final String title){
                // The stored user id is added as a query parameter; when none is stored yet, as on
                // a first launch, the text null is sent instead, since that is the getString
                // default.
                String s = bUrl + "?user_id=" + sharedPreferences.getString("userID", "null");
                final JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, s, null,
                        new Response.Listener<JSONObject>() {

                                @Override
                                public void onResponse(JSONObject response) {
                                        // Counted before parsing, so a reply that fails to parse
                                        // still counts.
                                        sectionResponseCount++;
                                        try {
                                                totalPageItems = Integer.parseInt(response.getString("page_size"));
                                                JSONArray obj = response.getJSONArray("data");
                                                // videosList is replaced by each reply; the row's
                                                // adapter gets the list passed through
                                                // setContentToListView.
                                                videosList = JsonResponseParser.parseVideosResponse(obj, totalPageItems);
                                                setContentToListView(videosList, title);
                                        } catch (JSONException e) {
                                                e.printStackTrace();
                                        }

                                }

                        }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                                // A failed section request adds no row, while the other sections
                                // still load.
                                Constants.showNetworkError(error, MainActivity.this);
                        }
                }) {
                        // Volley takes higher-priority requests from its queue first, so section
                        // requests go ahead of the banner and user id requests, which keep the
                        // default priority.
                        @Override
                        public Priority getPriority() {
                                return Priority.HIGH;
                        }
                };
                AppController.getInstance().addToRequestQueue(jsonObjReq, Constants.TAG_JSON_OBJECT);
        }

        /*This method set videos related to each category in a horizontal listview of listview*/
        private void setContentToListView(List<VideoItem> list, String t) {
                // Each call inflates a new row and appends it to the vertical container, so rows
                // appear in the order replies arrive, which can differ from the order of the
                // section array.
                View horizontalView = inflater.inflate(R.layout.two_way_list, null);
                TextView title = (TextView) horizontalView.findViewById(R.id.row_title);
                title.setText(t);
                listView.addView(horizontalView);
                // The field keeps only the list view of the most recent row.
                horizontalScrollList = (HorizontalListView) horizontalView.findViewById(R.id.list_videos);
                HorizontalListViewAdapter mAdapter = new HorizontalListViewAdapter(MainActivity.this, inflater, list);
                horizontalScrollList.setAdapter(mAdapter);
        }

        /*This method prepares fragments list that are to set in view-pager banner. Each fragment contains single
          video */
        private List<Fragment> getFragments(List<VideoItem> list){
                // Builds one BannerVideoFragment for each index from 0 to totalPageItems - 1, so
                // the list must hold at least page_size items; for example, a page_size of 5 gives
                // five banner pages.
                List<Fragment> fList = new ArrayList<Fragment>();
                for (int i = 0; i < totalPageItems; i++) {
                        Fragment fragment = BannerVideoFragment.newInstance(list.get(i));
                        fList.add(fragment);
                }
                return fList;
        }

   /*  This method counts app launches and returns the stored device ID. Until a user id is stored it
   also saves the device ID and requests the user id from the server.     */
        public String getDeviceID(){
                // This private preferences file holds count, DeviceID and userID for this
                // activity.
                sharedPreferences = getSharedPreferences("studi5UserPrefrences", Context.MODE_PRIVATE);
                // The default of -1 makes the first launch store 0: -1 becomes 0, then 1 on the
                // next launch, and so on.
                noOfTimesAppOpened = sharedPreferences.getInt("count", -1);
                noOfTimesAppOpened++;
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("count", noOfTimesAppOpened);
                // apply writes to disk in the background, but the in-memory preferences already
                // hold the new count.
                editor.apply();
                // The device id is fetched and saved, and a user id request is queued, on every
                // launch until a server reply stores a user id.
                if (!sharedPreferences.contains("userID")) {
                        TelephonyManager tManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
                        // Reading the device id through TelephonyManager requires the phone-state
                        // permission.
                        String uid = tManager.getDeviceId();
                        editor.putString("DeviceID",uid);
                        editor.apply();
                        // The device id goes into the request URL and is also passed on, so the
                        // reply can be checked against it.
                        getUserID(Constants.USER_ID_URL + uid,uid);
                }
                // Returns the stored DeviceID, or the text null if none was saved; onCreate does
                // not use the returned value.
                return sharedPreferences.getString("DeviceID", "null");
        }

     /*This method perform http request to get user id of devices on which this app open for first time.
       User id get in the form of json object and then this user id is set in shared prefrences.     */
        public void getUserID(String userURL,final String dID){
                JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, userURL, null,
                        new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject jsonObject) {
                                        try {
                                                SharedPreferences.Editor ed = sharedPreferences.edit();
                                                // The id is stored only when the reply's udid
                                                // matches the device id that was sent. On a mismatch
                                                // nothing is saved and no banner loads on this
                                                // launch, so the next launch asks again.
                                                if(jsonObject.getString("udid").equals(dID)){
                                                        userID = jsonObject.getString("id");
                                                        ed.putString("userID", userID);
                                                        ed.apply();
                                                        // bannerURL has no query string yet, because the
                                                        // stored-id branch in onCreate was skipped.
                                                        bannerURL = bannerURL + "?user_id=" + userID;
                                                        setContentToBanner(bannerURL);
                                                }

                                        } catch (JSONException e) {
                                                e.printStackTrace();
                                        }
                                }

                        }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                                Constants.showNetworkError(volleyError, MainActivity.this);
                        }
                });
                AppController.getInstance().addToRequestQueue(jsonObjReq, Constants.TAG_JSON_OBJECT);
        }

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
                // Returns true without inflating a menu, so the options menu has no items.
                return true;
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
                if (item.getItemId() == R.id.action_settings) {
                        return true;
                }
                return super.onOptionsItemSelected(item);
        }

      /*On click view listener to handle click events of(audio, video, artist, trend) textviews*/
        @Override
        public void onClick(View v) {
                // The option extra tells CategoryTabsActivity which tab to open on: audio, video,
                // artist or trend.
                Intent intent = new Intent(this,CategoryTabsActivity.class);
                switch(v.getId()){
                        case R.id.audio:
                                intent.putExtra("option","audio");
                                startActivity(intent);
                                break;
                        case R.id.video:
                                intent.putExtra("option","video");
                                startActivity(intent);
                                break;
                        case R.id.artist:
                                intent.putExtra("option","artist");
                                startActivity(intent);
                                break;
                        case R.id.trend:
                                intent.putExtra("option","trend");
                                startActivity(intent);
                                break;
                }
        }

}
