/*
 * Plays one video from a remote stream on a SurfaceView through MediaPlayer, and shows its title,
 * like and view counts, duration, a quality picker and a grid of related videos. onCreate reads
 * the VideoItem from the intent; setViews wires the views and calls loadVideo, which picks a
 * stream URI in set_video_content, resets the player and prepares it asynchronously, and
 * onPrepared then seeks to playerPosition and starts. The activity is also the MediaPlayerControl
 * that CustomVideoController drives, so the controller's buttons call back into start, pause,
 * seekTo and toggleFullScreen here. Volley requests update the view and like counts and fetch
 * related videos, and tapping a related video replaces videoItem and runs the load path again.
 * player, contentUri, playerPosition, isPrepared and the static Constants.video_quality_selected
 * are shared by all of these paths.
 */
package com.ralrirex.studio5.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralrirex.studio5.Adapters.QualityListAdapter;
import com.ralrirex.studio5.Adapters.VideoGridViewAdapter;
import com.ralrirex.studio5.AppController;
import com.ralrirex.studio5.R;
import com.ralrirex.studio5.Utils.Constants;
import com.ralrirex.studio5.Utils.CustomVideoController;
import com.ralrirex.studio5.Utils.JsonResponseParser;
import com.ralrirex.studio5.Utils.VideoItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the surface callback to learn when a drawing surface exists, the prepared listener to
 * start playback, the control interface so the custom controller can drive the player, and the
 * buffering listener to record how much of the stream is loaded.
 */
public class VideoPlayerActivity extends AppCompatActivity implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, CustomVideoController.MediaPlayerControl,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener {

    AlertDialog actions;
    Intent intent;
    VideoItem videoItem;
    List<VideoItem> videosList;
    SharedPreferences sharedPreferences;
    LinearLayout toolbar;
    GridView gridView;
    public ProgressDialog progressDialog;
    QualityListAdapter qualityAdapter;
    List<String> qualityList, allQualities;
    public ImageView settings;
    VideoGridViewAdapter adapter;
    ImageButton likeBtn, share, play;
    Animation zoomIn;
    TextView videoTitle, likes, views, duration;
    SurfaceView videoSurface;
    /**
     * Stays null until surfaceCreated runs. preparePlayer attaches it only when it is set, and
     * surfaceCreated attaches it to a player that already exists, so whichever of the two runs
     * later connects the display.
     */
    SurfaceHolder holder = null;
    public RelativeLayout controls_root;
    /**
     * Counts consecutive calls to set_video_content in one fallback chain. It goes back to 0 when
     * a stream is found or when the count passes 10.
     */
    public int recursive_quality_set = 0;
    /**
     * The stream chosen by set_video_content. When it is null, preparePlayer returns before giving
     * the player a data source.
     */
    public Uri contentUri;
    public ProgressBar loading_icon, relatedVideosLoading;
    /**
     * Set in onPrepared and cleared in releasePlayer. It gates getDuration, getCurrentPosition and
     * toggleControlsVisibility, so none of them touches the player before the first prepare
     * finishes.
     */
    public boolean isPrepared = false;
    /**
     * Playback position in milliseconds. pause and changeQuality save it, loadVideo sets it to 0,
     * and onPrepared and the overlay play button seek to it.
     */
    private int playerPosition;
    /**
     * Base for the view-count request; the video id and "/update_view" are appended to it.
     */
    public String UPDATE_VIEWS_URL = "http://video-service.example/videos/";
    CustomVideoController controller;
    MediaPlayer player;
    /**
     * Last buffering percentage, 0 to 100, reported by MediaPlayer and handed to the controller
     * through getBufferPercentage.
     */
    public int percent = 0;
    RelativeLayout videoSurfaceRoot;
    /**
     * True only when onPause stopped a player that was playing, so onResume restarts playback only
     * in that case.
     */
    boolean temperary_pause = false;
    ListView quality_listview;
    /**
     * Auto-hide timer for the controls. It is non-null while the controls are shown and a hide is
     * still pending, and null otherwise.
     */
    Timer updateTimer;
    private int AnimationDuration;

    /**
     * The order matters here: play must be assigned before setViews, because setViews ends in
     * loadVideo, which touches play.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player);

        allQualities = Arrays.asList("720", "500", "360", "240", "144");

        controller = new CustomVideoController(this, this);
        controller.setAnchorView((RelativeLayout) findViewById(R.id.main_controls));
        controller.setEnabled(true);

        intent = getIntent();
        // The intent must carry a Serializable "videoItem" extra. Every later step reads this
        // field, so it has to be set before setViews runs.
        videoItem = (VideoItem) intent.getExtras().getSerializable("videoItem");
        play = (ImageButton) findViewById(R.id.play_button);
        // The overlay play button resumes from the position that pause saved. Starting the player
        // first and then seeking keeps that position.
        play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                play.setVisibility(View.GONE);
                player.start();
                player.seekTo(playerPosition);
            }
        });
        qualityList = new ArrayList<>();
        // Assigns toolbar, likeBtn, videoSurface and the other views, so it must run before any of
        // the calls below.
        setViews();

        // The action bar is installed only when the layout in use contains the inner toolbar.
        if (toolbar.findViewById(R.id.toolbar) != null) {
            Toolbar t = (Toolbar) toolbar.findViewById(R.id.toolbar);
            setSupportActionBar(t);
            getSupportActionBar().setTitle(null);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.arrow_icon);
        }

        // Relies on likeBtn, which setViews has just assigned.
        checkIfVideoIsLiked();
        showRelatedVideos();

        SurfaceHolder videoHolder = videoSurface.getHolder();

        videoHolder.addCallback(this);
        // This surface type is needed on older Android versions for MediaPlayer output; later
        // versions set it automatically and ignore the call.
        videoHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        likeUnlikeButtonClicked();
        showVideoDetail(videoItem);
        // When the activity opens while the display is rotated sideways, the video container fills
        // the whole screen.
        if (getScreenOrientation() == 1) {
            LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            videoSurfaceRoot.setLayoutParams(parms);
        }
        AnimationDuration = getResources().getInteger(android.R.integer.config_mediumAnimTime);
    }


    /**
     * loadVideo in onCreate normally creates the player already, so preparePlayer is reached here
     * only when player is null at resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (player == null)
            preparePlayer();
        else if (temperary_pause) {
            // we were in playback, but minimized
            if (!player.isPlaying()) {
                temperary_pause = false;
                player.start();
            }
        }
    }

    /**
     * Records whether playback was running, so that onResume restarts only a video the user had
     * not paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            if (player.isPlaying()) {
                temperary_pause = true;
                // A player still preparing can't be paused.
                player.pause();
            } else
                temperary_pause = false;
        }

    }

    /**
     * Cancelling the timer first stops its pending hide task from touching views after the
     * activity is gone. Release then frees the native player.
     */
    @Override
    public void onDestroy() {
        if (updateTimer != null)
            updateTimer.cancel();
        releasePlayer();
        player = null;
        super.onDestroy();
    }

    /**
     * isLiked is the text "true" or "false", and any other value leaves the button as it is. The
     * click handler compares this tag with the literals "like" and "unlike", so these string
     * resources must hold exactly those texts for the toggle to work.
     */
    public void checkIfVideoIsLiked() {
        if (videoItem.isLiked.equals("true")) {
            likeBtn.setBackgroundResource(R.drawable.like_button);
            likeBtn.setTag(getString(R.string.like));
        } else if (videoItem.isLiked.equals("false")) {
            likeBtn.setBackgroundResource(R.drawable.dislike_button);
            likeBtn.setTag(getString(R.string.unlike));
        }
    }

    /**
     * Assigns the views, sends the view-count update and ends with loadVideo. It therefore needs
     * videoItem and play to be set before it is called.
     */
    private void setViews() {
        toolbar = (LinearLayout) findViewById(R.id.bar);
        // These preferences hold the "userID" used in the like and related-video URLs, with "null"
        // as the fallback text.
        sharedPreferences = getSharedPreferences("studi5UserPrefrences", MODE_PRIVATE);
        if (videoItem == null) {
            Log.e("check error", videoItem.duration);
        }
        // Every video that is opened sends this request, and the "views" field of the response
        // replaces the shown count.
        likedUnlikedAndViewsServerCall(UPDATE_VIEWS_URL + videoItem.id + "/update_view", "views");
        gridView = (GridView) findViewById(R.id.grid_view);
        progressDialog = new ProgressDialog(this);
        likeBtn = (ImageButton) findViewById(R.id.like_btn);
        zoomIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);
        videoTitle = (TextView) findViewById(R.id.video_title);
        likes = (TextView) findViewById(R.id.no_of_likes);
        views = (TextView) findViewById(R.id.no_of_views);
        duration = (TextView) findViewById(R.id.video_time);
        videoSurface = (SurfaceView) findViewById(R.id.videoSurface);
        controls_root = (RelativeLayout) findViewById(R.id.controls_root);
        videoSurfaceRoot = (RelativeLayout) findViewById(R.id.videoSurfaceContainer);
        relatedVideosLoading = (ProgressBar) findViewById(R.id.rel_video_loading_progressBar);
        quality_listview = (ListView) findViewById(R.id.quality_listview);
        // Draws the quality dropdown above the video surface, which shares its parent.
        quality_listview.bringToFront();
        loading_icon = (ProgressBar) findViewById(R.id.video_loading_progressBar);
        // A press toggles the controls and a release is reported as a click for accessibility.
        // Returning true consumes every touch on the container.
        videoSurfaceRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    toggleControlsVisibility();
                }
                else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    view.performClick();
                }
                return true;
            }
        });
        // Needs quality_listview, which is assigned just above, and must run before loadVideo,
        // because set_video_content refreshes the adapter.
        setQualityAdapter();
        settings = (ImageView) findViewById(R.id.setting_btn);
        settings.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (quality_listview.getVisibility() == View.VISIBLE) closeQualityDropdown();
                else openQualityDropdown();
            }
        });
        // Runs last, because the load path uses loading_icon and qualityAdapter, which are set up
        // above.
        loadVideo(videoItem);
    }

    /**
     * Builds the dropdown from the current video's quality list. It is called again whenever
     * videoItem is replaced, so the rows always match the video that is playing.
     */
    public void setQualityAdapter() {
        qualityAdapter = new QualityListAdapter(getApplicationContext(), R.layout.item_quality_listview, videoItem.qualities);
        quality_listview.setAdapter(qualityAdapter);
        quality_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped row's height text, for example "360", becomes the requested quality.
                changeQuality(videoItem.qualities.get(i).height);
            }
        });
    }

    /**
     * Saving the position first lets onPrepared resume at the same point in the new stream. The
     * URI is chosen before reset and prepare, because preparePlayer reads contentUri. The reset
     * returns a used MediaPlayer to its idle state, which setDataSource requires.
     */
    private void changeQuality(String quality) {
        if (player != null)
            playerPosition = player.getCurrentPosition();
        closeQualityDropdown();
        set_video_content(quality);
        resetPlayer();
        preparePlayer();
    }

    private void openQualityDropdown() {
        if (quality_listview.getVisibility() != View.VISIBLE) {
            // Scales the height from 0 to full over 200 ms. With the default pivot at the top, the
            // list unrolls downward.
            ScaleAnimation anim = new ScaleAnimation(1, 1, 0, 1);
            anim.setDuration(200);
            quality_listview.startAnimation(anim);
            quality_listview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Setting GONE in onAnimationEnd keeps the list visible while it shrinks; hiding it at once
     * would cut the animation short.
     */
    private void closeQualityDropdown() {
        if (quality_listview.getVisibility() == View.VISIBLE) {
            ScaleAnimation anim = new ScaleAnimation(1, 1, 1, 0);
            anim.setDuration(200);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    quality_listview.setVisibility(View.GONE);
                }
            });
            quality_listview.startAnimation(anim);
        }
    }

    /**
     * Counts and duration are stored as strings and shown unformatted.
     */
    private void showVideoDetail(VideoItem item) {
        videoTitle.setText(item.title);
        likes.setText(item.likes);
        views.setText(item.views);
        duration.setText(item.duration);
    }

    /**
     * A tag of "like" means the video is currently liked, so a tap sends the unlike request, and
     * the other way round. The tag and icon flip at once without waiting for the server. Both
     * requests pass "like" as the operation, so either response's "likes" field replaces the shown
     * count.
     */
    private void likeUnlikeButtonClicked() {
        likeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = (String) v.getTag();
                if (tag.equals("like")) {
                    String unlikedURL = "http://video-service.example/api/project/YOUR_API_KEY/2/project_categories/46/unlike/video/" + videoItem.id + "/" + sharedPreferences.getString("userID", "null");
                    likedUnlikedAndViewsServerCall(unlikedURL, "like");
                    v.setTag(getString(R.string.unlike));
                    likeBtn.startAnimation(zoomIn);
                    likeBtn.setBackgroundResource(R.drawable.dislike_button);

                } else if (tag.equals("unlike")) {
                    String likedURL = "http://video-service.example/api/project/YOUR_API_KEY/2/project_categories/46/like/video/" + videoItem.id + "/" + sharedPreferences.getString("userID", "null");
                    likedUnlikedAndViewsServerCall(likedURL, "like");
                    v.setTag(getString(R.string.like));
                    likeBtn.startAnimation(zoomIn);
                    likeBtn.setBackgroundResource(R.drawable.like_button);
                }
            }
        });
    }

    /**
     * Fetches the related list for the current video and fills the grid. The grid stays hidden and
     * the spinner stays visible until a successful response arrives; on error only the network
     * message is shown.
     */
    private void showRelatedVideos() {
        String relatedURL = "http://video-service.example/api/project/YOUR_API_KEY/2/related/video/" + videoItem.id + "?user_id=" + sharedPreferences.getString("userID", "null");
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(relatedURL,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        videosList = JsonResponseParser.parseVideosResponse(response, response.length());
                        adapter = new VideoGridViewAdapter(VideoPlayerActivity.this, videosList, true);
                        gridView.setAdapter(adapter);
                        gridView.setVisibility(View.VISIBLE);
                        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // set_video_content and setQualityAdapter read the videoItem
                                // field, so it is replaced before they run. The grid is then
                                // hidden and fetched again for the new video.
                                videoItem = videosList.get(position);
                                gridView.setVisibility(View.GONE);
                                relatedVideosLoading.setVisibility(View.VISIBLE);
                                showRelatedVideos();
                                loadVideo(videosList.get(position));
                                likedUnlikedAndViewsServerCall(UPDATE_VIEWS_URL + videoItem.id + "/update_view", "views");
                                showVideoDetail(videosList.get(position));
                                setQualityAdapter();
                                checkIfVideoIsLiked();
                            }
                        });
                        relatedVideosLoading.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error volley", "" + error.toString());
                Constants.showNetworkError(error, VideoPlayerActivity.this);
            }
        });
        AppController.getInstance().addToRequestQueue(jsonArrayRequest, Constants.TAG_JSON_ARRAY);
    }

    /**
     * Sends a GET request, and op chooses which field of the JSON response is copied into
     * videoItem and its TextView. A missing field raises JSONException, which is only printed, so
     * the counts stay as they were. videoItem is read when the response arrives, not when the
     * request was sent.
     */
    private void likedUnlikedAndViewsServerCall(String url, final String op) {
        // Creating volley request obj
        final JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Volley delivers responses on the main thread, so the TextViews can
                            // be set directly.
                            if (op.equals("like")) {
                                videoItem.likes = response.getString("likes");
                                likes.setText(videoItem.likes);
                            }
                            if (op.equals("views")) {
                                videoItem.views = response.getString("views");
                                views.setText(videoItem.views);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Constants.showNetworkError(error, VideoPlayerActivity.this);
            }
        });
        AppController.getInstance().addToRequestQueue(jsonObjReq, Constants.TAG_JSON_OBJECT);
    }

    /**
     * In landscape the video container fills the screen and the toolbar is hidden. In portrait the
     * container goes back to 255 dp high.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            videoSurfaceRoot.setLayoutParams(params);
            toolbar.setVisibility(View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            float scale = getApplicationContext().getResources().getDisplayMetrics().density;
            // dp to pixels, rounded: with density 1.5, 255 * 1.5 + 0.5 = 383.0, which gives 383
            // px.
            int pixels = (int) (255 * scale + 0.5f);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, pixels);
            videoSurfaceRoot.setLayoutParams(params);
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing until the first prepare finishes. When the controls are visible it fades them
     * out and cancels the pending hide. When they are hidden it shows them and schedules a hide
     * after 5000 ms. Both paths close the quality dropdown.
     */
    public void toggleControlsVisibility() {
        if (isPrepared) {
            if (controls_root.getVisibility() == View.VISIBLE) {
                Log.e("toggle to invisible ", "" + controls_root.getVisibility());
                fade_out();
                controller.fade_out();
                if (updateTimer != null) {
                    updateTimer.cancel();
                    updateTimer = null;
                }
            } else {
                controls_root.setVisibility(View.VISIBLE);
                controller.show();
                if (updateTimer == null) {
                    // A new Timer is made each time, because a cancelled Timer cannot schedule
                    // again; that is why the field is set back to null after every cancel.
                    updateTimer = new Timer("");
                    updateTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // TimerTask runs on the timer's own thread, so the view changes are
                            // posted to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    fade_out();
                                    controller.fade_out();
                                    // Cancelling from inside its own task ends the timer thread
                                    // after this run.
                                    if (updateTimer != null)
                                        updateTimer.cancel();
                                    updateTimer = null;
                                }
                            });
                        }
                    }, 5000);
                }
            }
            quality_listview.setVisibility(View.GONE);
        }
    }

    /**
     * Fades the overlay from fully opaque to transparent over 300 ms and sets it to GONE only at
     * the end. The repeat count is 0, so the repeat mode has no effect.
     */
    public void fade_out() {
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(300);
        anim.setRepeatCount(0);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                controls_root.setVisibility(ViewGroup.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        controls_root.startAnimation(anim);
    }

    /**
     * Hides both the overlay and the controller at once, without touching the auto-hide timer.
     */
    public void hide_controls() {
        fade_out();
        controller.fade_out();
    }

    /**
     * Hands the new surface to a player that already exists, and stores it for preparePlayer in
     * case the player is prepared later.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (player != null) {
            player.setDisplay(holder);
        }
        this.holder = holder;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        this.percent = percent;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
    }

    /**
     * Hides the spinner and the play overlay once the stream is ready. isPrepared must be true
     * before toggleControlsVisibility, which does nothing otherwise. Starting from hidden
     * controls, the toggle shows them and starts the 5-second auto-hide.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        loading_icon.setVisibility(View.GONE);
        play.setVisibility(View.GONE);
        // When the display is not sideways, the container is set to 240 dp: with density 3.0, 240
        // * 3.0 + 0.5 = 720.5, which gives 720 px.
        if (getScreenOrientation() == 0) {
            float scale = getApplicationContext().getResources().getDisplayMetrics().density;
            int pixels = (int) (240 * scale + 0.5f);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, pixels);
            videoSurfaceRoot.setLayoutParams(params);
        }

        // The controller is given the player control only after preparation, so it does not query
        // duration or position earlier.
        controller.setMediaPlayer(this);
        isPrepared = true;
        // 0 for a new video; after a quality change, where the last stream was.
        player.seekTo(playerPosition);
        player.start();
        toggleControlsVisibility();
    }

    // 1 when the display is rotated sideways, otherwise 0
    public int getScreenOrientation() {
        int orientation = 0;
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        // Rotation is measured from the display's natural orientation, so on a device whose
        // natural orientation is landscape, ROTATION_0 gives 0 even though the screen is wide.
        switch (display.getRotation()) {
            case Surface.ROTATION_0:
                orientation = 0;
                break;
            case Surface.ROTATION_90:
                orientation = 1;
                break;
            case Surface.ROTATION_180:
                orientation = 0;
                break;
            case Surface.ROTATION_270:
                orientation = 1;
                break;
            default:
                orientation = 1;
                break;
        }
        return orientation;
    }


    /**
     * When the display is sideways, goToPreviousActivity locks it to portrait first. pause stores
     * the position and shows the play overlay before the activity finishes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        goToPreviousActivity();
        if (isPlaying())
            pause();
        finish();
    }

    /**
     * Only acts when the display is sideways. It locks the screen to portrait, then hands rotation
     * back to the sensor after a delay.
     */
    public void goToPreviousActivity() {
        if (getScreenOrientation() == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            set_rotation_normal();
        }
    }

    /**
     * The Handler posts to the thread that creates it, here the main thread. After 3000 ms the
     * sensor controls rotation again, so the lock the caller applied lasts only that long.
     */
    public void set_rotation_normal() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }, 3000);
    }

    /**
     * Each video starts at 0 ms and asks for the quality chosen last, which is kept in a static
     * field across videos. The player is reset before prepare, so a new data source can be set.
     */
    public void loadVideo(VideoItem item) {
        play.setVisibility(View.GONE);
        playerPosition = 0;
        set_video_content(Constants.video_quality_selected);
        resetPlayer();
        preparePlayer();
    }

    // Picks the stream for the requested quality, falling back to the next lower one
    // when it is missing (from 144 round to 720); gives up after more than 10 attempts in a row,
    // leaving no stream to play and the count cleared for the next video.
    private void set_video_content(String quality) {
        // Incremented on every call, including each step of the fallback. For a video with only a
        // 240 stream, a request for "720" tries 720, 500, 360 and then finds 240 on the fourth
        // call, which resets the count. With no streams at all, the chain cycles 720, 500, 360,
        // 240, 144 twice, and the eleventh call passes 10 and clears contentUri.
        recursive_quality_set++;
        if (recursive_quality_set > 10) {
            recursive_quality_set = 0;
            contentUri = null;
            Toast.makeText(getApplicationContext(), "Video not found!!!", Toast.LENGTH_LONG).show();
        } else {
            String q = "";
            String url = "";
            if (quality.equals("720")) {
                for (int k = 0; k < videoItem.qualities.size(); k++) {
                    if (videoItem.qualities.get(k).height.equals("720")) {
                        q = videoItem.qualities.get(k).height;
                        url = videoItem.qualities.get(k).url;
                        break;
                    }
                }
                // q is still empty only when no entry has this height.
                if (q.equals("")) {
                    set_video_content("500");
                } else {
                    recursive_quality_set = 0;

                    contentUri = Uri.parse(url);
                    // Every flag is cleared and then only the chosen row is marked, so the adapter
                    // highlights a single quality.
                    for (int i = 0; i < videoItem.qualities.size(); i++) {
                        videoItem.qualities.get(i).is_selected = false;
                    }
                    // Stored in a static field, so the next loadVideo asks for this quality first.
                    Constants.video_quality_selected = quality;
                    for (int j = 0; j < videoItem.qualities.size(); j++) {
                        if (videoItem.qualities.get(j).height.equals(quality)) {
                            if (videoItem.qualities.get(j).height.equals("720"))
                                videoItem.qualities.get(j).is_selected = true;
                            break;
                        }
                    }
                }
            } else if (quality.equals("500")) {
                for (int k = 0; k < videoItem.qualities.size(); k++) {
                    if (videoItem.qualities.get(k).height.equals("500")) {
                        q = videoItem.qualities.get(k).height;
                        url = videoItem.qualities.get(k).url;
                        break;
                    }
                }
                if (q.equals("")) {
                    set_video_content("360");
                } else {
                    recursive_quality_set = 0;
                    contentUri = Uri.parse(url);
                    for (int i = 0; i < videoItem.qualities.size(); i++) {
                        videoItem.qualities.get(i).is_selected = false;
                    }
                    Constants.video_quality_selected = quality;
                    for (int j = 0; j < videoItem.qualities.size(); j++) {
                        if (videoItem.qualities.get(j).height.equals(quality)) {
                            if (videoItem.qualities.get(j).height.equals("500"))
                                videoItem.qualities.get(j).is_selected = true;
                            break;
                        }
                    }
                }
            } else if (quality.equals("480")) {
                for (int k = 0; k < videoItem.qualities.size(); k++) {
                    if (videoItem.qualities.get(k).height.equals("480")) {
                        q = videoItem.qualities.get(k).height;
                        url = videoItem.qualities.get(k).url;
                        break;
                    }
                }
                if (q.equals("")) {
                    set_video_content("360");
                } else {
                    recursive_quality_set = 0;
                    contentUri = Uri.parse(url);
                    for (int i = 0; i < videoItem.qualities.size(); i++) {
                        videoItem.qualities.get(i).is_selected = false;
                    }
                    Constants.video_quality_selected = quality;
                    for (int j = 0; j < videoItem.qualities.size(); j++) {
                        if (videoItem.qualities.get(j).height.equals(quality)) {
                            if (videoItem.qualities.get(j).height.equals("480"))
                                videoItem.qualities.get(j).is_selected = true;
                            break;
                        }
                    }
                }
            } else if (quality.equals("360")) {
                for (int k = 0; k < videoItem.qualities.size(); k++) {
                    Log.e("height", "" + videoItem.qualities.get(k).height);
                    if (videoItem.qualities.get(k).height.equals("360")) {
                        q = videoItem.qualities.get(k).height;
                        url = videoItem.qualities.get(k).url;
                        break;
                    }
                }
                if (q.equals("")) {
                    set_video_content("240");
                } else {
                    recursive_quality_set = 0;
                    contentUri = Uri.parse(url);
                    for (int i = 0; i < videoItem.qualities.size(); i++) {
                        videoItem.qualities.get(i).is_selected = false;
                    }
                    Constants.video_quality_selected = quality;
                    for (int j = 0; j < videoItem.qualities.size(); j++) {
                        if (videoItem.qualities.get(j).height.equals(quality)) {
                            if (videoItem.qualities.get(j).height.equals("360"))
                                videoItem.qualities.get(j).is_selected = true;
                            break;
                        }
                    }
                }
            } else if (quality.equals("240")) {
                for (int k = 0; k < videoItem.qualities.size(); k++) {
                    Log.e("height", "" + videoItem.qualities.get(k).height);
                    if (videoItem.qualities.get(k).height.equals("240")) {
                        q = videoItem.qualities.get(k).height;
                        url = videoItem.qualities.get(k).url;
                        break;
                    }
                }
                if (q.equals("")) {
                    set_video_content("144");
                } else {
                    recursive_quality_set = 0;
                    contentUri = Uri.parse(url);
                    for (int i = 0; i < videoItem.qualities.size(); i++) {
                        videoItem.qualities.get(i).is_selected = false;
                    }
                    Constants.video_quality_selected = quality;
                    for (int j = 0; j < videoItem.qualities.size(); j++) {
                        if (videoItem.qualities.get(j).height.equals(quality)) {
                            if (videoItem.qualities.get(j).height.equals("240"))
                                videoItem.qualities.get(j).is_selected = true;
                            break;
                        }
                    }
                }
            } else if (quality.equals("144")) {
                for (int k = 0; k < videoItem.qualities.size(); k++) {
                    if (videoItem.qualities.get(k).height.equals("144")) {
                        q = videoItem.qualities.get(k).height;
                        url = videoItem.qualities.get(k).url;
                        break;
                    }
                }
                if (q.equals("")) {
                    set_video_content("720");
                } else {
                    recursive_quality_set = 0;
                    contentUri = Uri.parse(url);
                    for (int i = 0; i < videoItem.qualities.size(); i++) {
                        videoItem.qualities.get(i).is_selected = false;
                    }
                    Constants.video_quality_selected = quality;
                    for (int j = 0; j < videoItem.qualities.size(); j++) {
                        if (videoItem.qualities.get(j).height.equals(quality)) {
                            if (videoItem.qualities.get(j).height.equals("144"))
                                videoItem.qualities.get(j).is_selected = true;
                            break;
                        }
                    }
                }
            } else {
                for (int k = 0; k < videoItem.qualities.size(); k++) {
                    if (videoItem.qualities.get(k).height.equals("240")) {
                        q = videoItem.qualities.get(k).height;
                        url = videoItem.qualities.get(k).url;
                        break;
                    }
                }
                if (q.equals("")) {
                    set_video_content("360");
                } else {
                    recursive_quality_set = 0;
                    contentUri = Uri.parse(url);
                    for (int i = 0; i < videoItem.qualities.size(); i++) {
                        videoItem.qualities.get(i).is_selected = false;
                    }
                    Constants.video_quality_selected = quality;
                    for (int j = 0; j < videoItem.qualities.size(); j++) {
                        if (videoItem.qualities.get(j).height.equals(quality)) {
                            if (videoItem.qualities.get(j).height.equals("240"))
                                videoItem.qualities.get(j).is_selected = true;
                            break;
                        }
                    }
                }
            }
            // Runs at every level of a fallback chain once the recursion returns, so the rows show
            // the new selection flags. It requires qualityAdapter to exist already.
            qualityAdapter.notifyDataSetChanged();
        }

    }


    /**
     * Creates the player on first use only. Callers reset it first, because setDataSource works
     * only on an idle MediaPlayer. The listeners are set again on each call.
     */
    private void preparePlayer() {
        if (player == null) {
            player = new MediaPlayer();
        }
        // No stream was found for this video.
        if (contentUri == null)
            return;
        try {
            player.setDataSource(getApplicationContext(), contentUri);
        } catch (IOException e) {
            e.printStackTrace();
            // Without a data source the player can't be prepared.
            return;
        }
        // The audio is played on the music stream.
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnBufferingUpdateListener(this);
        player.setScreenOnWhilePlaying(true);
        player.setOnCompletionListener(this);
        // Only logs the error and info codes. Returning false means MediaPlayer goes on to call
        // the completion listener, which is empty here.
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {

                Log.d("Media error", "OnError - Error code: " + what + " Extra code: " + extra);
                switch (what) {
                    case MediaPlayer.MEDIA_ERROR_IO:
                        Log.d("Streaming Media", "MEDIA_ERROR_IO");
                        break;
                    case MediaPlayer.MEDIA_ERROR_MALFORMED:
                        Log.d("Streaming Media", "MEDIA_ERROR_MALFORMED");
                        break;
                    case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                        Log.d("Streaming Media", "MEDIA_ERROR_UNSUPPORTED");
                        break;
                    case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                        Log.d("Streaming Media", "MEDIA_ERROR_TIMED_OUT");
                        break;
                    case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                        Log.d("Streaming Media", "MEDIA_ERROR_SERVER_DIED");
                        break;
                    case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                        Log.d("Streaming Media", "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
                        break;
                    case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                        Log.d("Streaming Media", "MEDIA_ERROR_UNKNOWN");
                        break;
                }
                switch (extra) {
                    case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                        Log.d("Streaming Media", "MEDIA_INFO_BAD_INTERLEAVING");
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        Log.d("Streaming Media", "MEDIA_INFO_BUFFERING_END");
                        break;
                    case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                        Log.d("Streaming Media", "MEDIA_INFO_METADATA_UPDATE");
                        break;
                    case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                        Log.d("Streaming Media", "MEDIA_INFO_NOT_SEEKABLE");
                        break;
                    case MediaPlayer.MEDIA_INFO_UNKNOWN:
                        Log.d("Streaming Media", "MEDIA_INFO_UNKNOWN");
                        break;
                    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        Log.d("Streaming Media", "MEDIA_INFO_VIDEO_RENDERING_START");
                        break;
                    case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                        Log.d("Streaming Media", "MEDIA_INFO_VIDEO_TRACK_LAGGING");
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        Log.d("Streaming Media", "MEDIA_INFO_METADATA_UPDATE");
                        break;
                }
                return false;
            }
        });
        // The surface may not exist yet; in that case surfaceCreated attaches it later.
        if (holder != null)
            player.setDisplay(holder);
        // The spinner stays visible until onPrepared hides it. prepareAsync returns at once, and
        // onPrepared is called on the main thread when the stream is ready.
        loading_icon.setVisibility(View.VISIBLE);
        player.prepareAsync();
    }

    /**
     * After release the MediaPlayer cannot be used, so the field is set to null, and a later
     * preparePlayer would create a new one.
     */
    private void releasePlayer() {
        isPrepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Returns the player to its idle state without freeing it. The controller loses its reference
     * until onPrepared hands it this activity again through setMediaPlayer.
     */
    private void resetPlayer() {
        if (player != null) {
            controller.mPlayer = null;
            player.reset();
        }
    }

    /**
     * Called by the controller; it hides the overlay play button so the two don't both show.
     */
    @Override
    public void start() {
        play.setVisibility(View.GONE);
        player.start();
    }

    /**
     * The saved position is what the overlay play button later seeks to.
     */
    @Override
    public void pause() {
        playerPosition = player.getCurrentPosition();
        play.setVisibility(View.VISIBLE);
        player.pause();
    }

    /**
     * Returns 0 until the player is prepared, because MediaPlayer cannot report duration in its
     * idle or preparing state.
     */
    @Override
    public int getDuration() {
        return player != null && isPrepared ? player.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return player != null && isPrepared ? player.getCurrentPosition() : 0;
    }

    /**
     * Goes straight to the player, so the player must exist when the controller seeks.
     */
    @Override
    public void seekTo(int pos) {
        player.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return player != null ? player.isPlaying() : false;
    }

    @Override
    public int getBufferPercentage() {
        return percent;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    /**
     * The display counts as full screen whenever it is rotated sideways.
     */
    @Override
    public boolean isFullScreen() {
        return getScreenOrientation() != 0;
    }

    /**
     * Locks to the opposite orientation, then releases the lock after 3 seconds, so the device can
     * rotate freely again. Each orientation change then goes through onConfigurationChanged to
     * resize the video container.
     */
    @Override
    public void toggleFullScreen() {
        if (getScreenOrientation() == 0)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        set_rotation_normal();
    }

    /**
     * Every menu item, including the up arrow, is treated as leaving the screen, and the method
     * always reports the item as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        goToPreviousActivity();
        if (isPlaying())
            pause();
        finish();
        return true;
    }

}
