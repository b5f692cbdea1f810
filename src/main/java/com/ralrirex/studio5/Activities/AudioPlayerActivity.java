/*
 * Streams one audio item chosen by the caller and shows its title, like and view counts and
 * duration. It lets the user seek, pause, like or unlike the item, and step through related items
 * fetched from the server. onCreate reads the item from the intent, and setViews binds the views
 * and sends a view-count request. loadAudio then resets the single MediaPlayer and prepareMedia
 * starts an asynchronous prepare; onPrepared starts playback, the visualizer and a one-second
 * progress timer. audioItem is the item playing now, originalAudioItem the item the related list
 * was fetched for, and the static nextPrevCount indexes audioList, with -1 meaning the original
 * item.
 */
package com.ralrirex.studio5.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralrirex.studio5.Adapters.AudioGridViewAdapter;
import com.ralrirex.studio5.AppController;
import com.ralrirex.studio5.R;
import com.ralrirex.studio5.Utils.AudioItem;
import com.ralrirex.studio5.Utils.Constants;
import com.ralrirex.studio5.Utils.JsonResponseParser;
import com.ralrirex.studio5.Utils.VisualizerView;

import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the player's buffering and prepared listener and as the seek bar's change
 * listener, so those callbacks are driven by prepareMedia and loadAudio.
 */
public class AudioPlayerActivity extends AppCompatActivity implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener, SeekBar.OnSeekBarChangeListener{

    /**
     * One player is reused for every item: loadAudio resets it, prepareMedia creates it only when
     * null, and releasePlayer frees it on destroy.
     */
    private MediaPlayer mediaPlayer;
    AudioItem audioItem;
    private static final String TAG = "AudioFxDemo";
    private TextView mCurrentTime, mEndTime;
    private SeekBar mProgress;
    private ImageButton mPauseButton;
    /**
     * True while the user holds the seek bar thumb; setProgress then skips its update so the timer
     * does not pull the thumb from under the finger.
     */
    private boolean mDragging;
    AudioGridViewAdapter adapter;
    ImageButton play, likeBtn;
    VisualizerView visualizerView;
    Formatter mFormatter;
    StringBuilder mFormatBuilder;
    ImageView next, prev;
    Intent intent;
    LinearLayout parent;
    /**
     * Last buffering level reported by the player, 0 to 100; setProgress scales it by 10 to the
     * seek bar range, so 45 becomes 450.
     */
    public int percent = 0;
    /**
     * Set by onPrepared and cleared by loadAudio and releasePlayer; getDuration and
     * getCurrentPosition return 0 while it is false, since MediaPlayer may not be queried before
     * it is prepared.
     */
    public boolean isPrepared = false;
    Animation zoomIn;
    public ProgressBar loading_icon;
    public RelativeLayout audioControls;
    /**
     * Index into audioList of the related item playing, or -1 for originalAudioItem. Being static,
     * it outlives this activity; back, up and grid clicks set it to -1.
     */
    public static int nextPrevCount= -1;
    public ProgressBar relatedAudiosLoading;
    final String UPDATE_VIEWS_URL = "http://media-host.example/audios/";
    /**
     * The item that prev returns to from index 0; replaced when a related item is picked from the
     * grid.
     */
    AudioItem originalAudioItem;
    List<AudioItem> audioList;
    GridView gridView;
    SharedPreferences sharedPreferences;
    Toolbar toolbar;
    TextView videoTitle, likes, views, duration;
    /**
     * Stays false until next is clicked while nextPrevCount is -1; next does not advance before
     * that.
     */
    Boolean goNext=false;
    /**
     * Records that onPause paused a playing player, so onResume restarts playback only in that
     * case and not after the user's own pause.
     */
    boolean temperary_pause= false;
    private Timer updateTimer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_palyer);
        intent = getIntent();
        // The caller must pass a Serializable AudioItem under the key audioItem.
        audioItem = (AudioItem)intent.getExtras().getSerializable("audioItem");
        originalAudioItem = audioItem;
        setViews();
        // The action bar is set up only when the layout has a toolbar; the home-as-up arrow then
        // routes taps to onOptionsItemSelected.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(null);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.arrow_icon);
        }

        // Starts the asynchronous prepare; playback itself begins in onPrepared.
        loadAudio();
        showAudioDetail(audioItem);
        checkIfAudioIsLiked();
        likeUnlikeButtonClicked();
        // The related list arrives later, so next has no effect until then.
        showRelatedAudios();
        nextPreviousButtonClicked();
    }

    /**
     * Wires next and prev to move nextPrevCount one step through audioList, each move reloading
     * the player, counting a view and refreshing the details and like button. With three related
     * items, next goes -1, 0, 1, 2 and stops; prev goes 2, 1, 0, then back to the original item at
     * -1.
     */
    public void nextPreviousButtonClicked(){
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The first next click made from the original item unlocks stepping.
                if (nextPrevCount==-1){
                    goNext = true;
                }

                Log.e("next count", nextPrevCount+"");
                // Advances only while another item exists after the current index. With 3 related
                // items the count stops at 2. Until the related list has arrived there is none.
                if (audioList != null && audioList.size() > nextPrevCount+1 && goNext)
                {
                    nextPrevCount = nextPrevCount + 1;
                    audioItem = audioList.get(nextPrevCount);
                    Log.e("next count", nextPrevCount+"");
                    // The new item is loaded and a view is counted for it, as setViews does for
                    // the first item.
                    loadAudio();
                    likedUnlikedAndViewsServerCall(UPDATE_VIEWS_URL + audioItem.id + "/update_view", "views");
                    showAudioDetail(audioItem);
                    checkIfAudioIsLiked();
                }
            }
        });
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The 0 case is tested first and leaves the count at -1, so the following test
                // fails and one click moves exactly one step. At -1 neither branch runs, so prev
                // does nothing on the original item.
                if (nextPrevCount == 0) {
                    audioItem = originalAudioItem;
                    loadAudio();
                    likedUnlikedAndViewsServerCall(UPDATE_VIEWS_URL + audioItem.id + "/update_view", "views");
                    showAudioDetail(audioItem);
                    checkIfAudioIsLiked();
                    nextPrevCount--;
                }
                if (nextPrevCount > 0) {
                    nextPrevCount = nextPrevCount - 1;
                    audioItem = audioList.get(nextPrevCount);
                    loadAudio();
                    likedUnlikedAndViewsServerCall(UPDATE_VIEWS_URL + audioItem.id + "/update_view", "views");
                    showAudioDetail(audioItem);
                    checkIfAudioIsLiked();
                }

            }
        });

    }


    /**
     * Fetches the related items for audioItem with the stored user ID, or the text null when none
     * is stored, and shows them in the grid.
     */
    private void showRelatedAudios(){

        String relatedURL = "http://media-host.example/api/project/API_KEY_PLACEHOLDER/2/related/audio/"+audioItem.id+"?user_id="+sharedPreferences.getString("userID", "null");

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(relatedURL, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Replaces the list that next and prev walk through; the parser is given the array
                // length as its count.
                audioList = JsonResponseParser.parseAudioResponse(response, response.length());
                adapter = new AudioGridViewAdapter(AudioPlayerActivity.this,audioList, true);
                gridView.setAdapter(adapter);
                gridView.setVisibility(View.VISIBLE);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // A picked item becomes the new original and restarts the index at -1,
                        // then its own related list is requested.
                        nextPrevCount = -1;
                        audioItem = audioList.get(position);
                        originalAudioItem = audioItem;
                        // The grid stays hidden and the spinner shown until the new list arrives
                        // and this response handler reverses both.
                        gridView.setVisibility(View.GONE);
                        relatedAudiosLoading.setVisibility(View.VISIBLE);
                        showRelatedAudios();
                        loadAudio();
                        likedUnlikedAndViewsServerCall(UPDATE_VIEWS_URL + audioItem.id + "/update_view", "views");
                        // audioList still holds the old list here, since the new request has only
                        // been queued, so this is the picked item.
                        showAudioDetail(audioList.get(position));
                        checkIfAudioIsLiked();
                    }
                });
                relatedAudiosLoading.setVisibility(View.GONE);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the grid and spinner are left as they were and audioList keeps its
                // previous value.
                Log.e("Error volley", error.toString() + "");
                Constants.showNetworkError(error, AudioPlayerActivity.this);

            }
        });

        // Volley runs the request off the main thread and delivers both listeners on it.
        AppController.getInstance().addToRequestQueue(jsonArrayRequest, Constants.TAG_JSON_ARRAY);

    }

    /**
     * Copies the item's text fields into the detail views; likes and views are held as strings, as
     * the server replies store them.
     */
    private void showAudioDetail(AudioItem item) {
        videoTitle.setText(item.title);
        likes.setText(item.likes);
        views.setText(item.views);
        duration.setText(item.duration);
    }

    /**
     * Binds every view, builds the time formatter and sends the view-count request for the
     * starting item.
     */
    void setViews(){
        // Sent before the views are bound; Volley delivers the reply on the main thread only after
        // onCreate returns, by which time the views field is set.
        likedUnlikedAndViewsServerCall(UPDATE_VIEWS_URL + audioItem.id + "/update_view", "views");
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        next = (ImageView) findViewById(R.id.next);

        prev = (ImageView) findViewById(R.id.previous);

        relatedAudiosLoading = (ProgressBar) findViewById(R.id.rel_audio_loading_progressBar);

        // Holds the userID used in the like, unlike and related URLs.
        sharedPreferences = getSharedPreferences("studi5UserPrefrences", Context.MODE_PRIVATE);
        loading_icon = (ProgressBar) findViewById(R.id.video_loading_progressBar);
        audioControls = (RelativeLayout) findViewById(R.id.audio_controls_bottom);
        mFormatBuilder = new StringBuilder();
        // The formatter appends into mFormatBuilder, which stringForTime clears before each use.
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        visualizerView = (VisualizerView) findViewById(R.id.visualizer_view);
        mEndTime = (TextView) findViewById(R.id.time);
        mCurrentTime = (TextView) findViewById(R.id.time_current);
        mProgress = (SeekBar) findViewById(R.id.mediacontroller_progress);
        mPauseButton = (ImageButton) findViewById(R.id.pause);
        likeBtn = (ImageButton) findViewById(R.id.like_btn);

        if (mPauseButton != null) {
            mPauseButton.requestFocus();
        }

        videoTitle = (TextView) findViewById(R.id.video_title);
        likes = (TextView) findViewById(R.id.no_of_likes);
        views = (TextView) findViewById(R.id.no_of_views);
        duration = (TextView) findViewById(R.id.video_time);
        gridView = (GridView) findViewById(R.id.grid_view);
        // Looked up within audioControls; its clicks toggle playback through doPauseResume.
        play  = (ImageButton) audioControls.findViewById(R.id.pause);
        zoomIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPauseResume();
            }
        });

    }


    /**
     * Sets the like button's image and tag from audioItem.isLiked; the tag is what the click
     * handler reads to choose between like and unlike.
     */
    public void checkIfAudioIsLiked(){
        // Only "true" or "false" change the button. Any other value leaves its look and tag as
        // they were.
        if (audioItem.isLiked.equals("true")){
            likeBtn.setBackgroundResource(R.drawable.like_button);
            likeBtn.setTag(getString(R.string.like));
        }
        else if (audioItem.isLiked.equals("false")){
            likeBtn.setBackgroundResource(R.drawable.dislike_button);
            likeBtn.setTag(getString(R.string.unlike));
        }
    }

    /**
     * A button tagged like sends an unlike request, and one tagged unlike sends a like request.
     * The image and tag flip at once, before any reply, and the reply's likes count then updates
     * the label.
     */
    private void likeUnlikeButtonClicked(){

        likeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the state set by checkIfAudioIsLiked or by the previous click; a tag that
                // is neither word leaves the click without effect.
                String textTag = (String) v.getTag();
                if (textTag.equals("like")){
                    String unlikedURL = "http://media-host.example/api/project/API_KEY_PLACEHOLDER/2/project_categories/46/unlike/audio/"+audioItem.id+"/"+sharedPreferences.getString("userID","null");
                    // Both directions pass op like, since either reply carries the new likes
                    // count.
                    likedUnlikedAndViewsServerCall(unlikedURL, "like");
                    v.setTag(getString(R.string.unlike));
                    likeBtn.startAnimation(zoomIn);
                    likeBtn.setBackgroundResource(R.drawable.dislike_button);
                }
                else if (textTag.equals("unlike")){
                    String likedURL = "http://media-host.example/api/project/API_KEY_PLACEHOLDER/2/project_categories/46/like/audio/"+audioItem.id+"/"+sharedPreferences.getString("userID","null");
                    likedUnlikedAndViewsServerCall(likedURL, "like");
                    v.setTag(getString(R.string.like));
                    likeBtn.startAnimation(zoomIn);
                    likeBtn.setBackgroundResource(R.drawable.like_button);
                }
            }
        });
    }

    /**
     * Sends a GET to url and, by op, copies the reply's likes or views count into audioItem and
     * its label; any other op ignores the reply. A reply lacking the key throws JSONException,
     * which is printed and leaves the label unchanged.
     */
    private void likedUnlikedAndViewsServerCall(String url, final String op){
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,url , null,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    if (op.equals("like")) {
                        audioItem.likes = response.getString("likes");
                        likes.setText(audioItem.likes);
                    }

                    if (op.equals("views")) {
                        audioItem.views = response.getString("views");
                        views.setText(audioItem.views);
                    }
                }
                catch (JSONException e){
                    e.printStackTrace();
                }

            }
        }
                ,new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Constants.showNetworkError(error, AudioPlayerActivity.this);

            }
        });

        // Queued with the JSON object tag, apart from the array tag used for the related list.
        AppController.getInstance().addToRequestQueue(jsonObjReq, Constants.TAG_JSON_OBJECT);

    }

    /**
     * Toggles playback and refreshes the icon; with no player it does nothing.
     */
    private void doPauseResume() {
        if (mediaPlayer != null){
            if (mediaPlayer.isPlaying()){
                mediaPlayer.pause();
            }
            else {
                mediaPlayer.start();
            }

            updatePausePlay();
        }
    }

    /**
     * Shows the pause icon while playing and the play icon otherwise.
     */
    public void updatePausePlay() {
        if (mPauseButton == null || mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()){
            mPauseButton.setImageResource(R.drawable.ic_media_pause);
        }
        else{
            mPauseButton.setImageResource(R.drawable.ic_media_play);
        }
    }

    /**
     * Readies the player and seek bar for audioItem and starts preparing it; used for the first
     * item and on every switch.
     */
    public void loadAudio() {
        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // An existing player is reset to the idle state so a new data source can be set on it. It
        // counts as unprepared until onPrepared.
        isPrepared = false;
        if (mediaPlayer != null)
            mediaPlayer.reset();

        if (mProgress != null) {
            mProgress.setOnSeekBarChangeListener(this);
            // Progress is kept in thousandths of the duration, so 30 s into a 120 s track reads
            // 250.
            mProgress.setMax(1000);
        }

        mProgress.setEnabled(true);
        prepareMedia();
    }


    /**
     * Hides the controls, creates the player on first use, registers the callbacks and starts an
     * asynchronous prepare of audioItem.url, after which onPrepared runs. Any exception, such as a
     * bad URL or a player in the wrong state, is printed and the controls stay hidden.
     */
    public void prepareMedia(){

        try {
            audioControls.setVisibility(View.GONE);
            if (mediaPlayer == null)
                mediaPlayer = new MediaPlayer();

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnPreparedListener(this);
            // The error listener only logs the what and extra codes.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {

                    Log.d("Media error", "OnError - Error code: " + what + " Extra code: "
                            + extra);
                    switch (what) {
                        case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                            Log.d("Streaming Media", "MEDIA_ERROR_UNSUPPORTED");
                            break;
                        case MediaPlayer.MEDIA_ERROR_MALFORMED:
                            Log.d("Streaming Media", "MEDIA_ERROR_MALFORMED");
                            break;
                        case MediaPlayer.MEDIA_ERROR_IO:
                            Log.d("Streaming Media", "MEDIA_ERROR_IO");
                            break;
                        case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                            Log.d("Streaming Media", "MEDIA_ERROR_TIMED_OUT");
                            break;
                        case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                            Log.d("Streaming Media", "MEDIA_ERROR_UNKNOWN");
                            break;
                        case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                            Log.d("Streaming Media", "MEDIA_ERROR_SERVER_DIED");
                            break;
                        case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                            Log.d("Streaming Media", "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
                            break;
                    }

                    switch (extra) {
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
                        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                            Log.d("Streaming Media", "MEDIA_INFO_BUFFERING_END");
                            break;
                        case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                            Log.d("Streaming Media", "MEDIA_INFO_BAD_INTERLEAVING");
                            break;
                        case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                            Log.d("Streaming Media", "MEDIA_INFO_NOT_SEEKABLE");
                            break;
                        case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                            Log.d("Streaming Media", "MEDIA_INFO_METADATA_UPDATE");
                            break;
                    }
                    // Returning false reports the error as unhandled, so MediaPlayer goes on to
                    // call its completion listener, which this class does not set.
                    return false;
                }
            });
            // setDataSource is valid only in the idle state, which is why loadAudio resets a used
            // player first.
            mediaPlayer.setDataSource(audioItem.url);
            mediaPlayer.prepareAsync();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Attaches the visualizer to this player's audio session; it needs an existing player, so it
     * is called from onPrepared.
     */
    public void setMusicVisualizer() {
        visualizerView.link(mediaPlayer.getAudioSessionId());

        //add bar graph renderer
        visualizerView.addBarGraphRendererBottom();
    }


    /**
     * Ticks every 1000 ms, starting at once. The timer runs on its own thread, so the view updates
     * are posted to the UI thread. It replaces the timer of the item played before.
     */
    public void updateMediaProgress(){
        if (updateTimer != null)
            updateTimer.cancel();
        // A cancelled Timer cannot be scheduled again, so each call builds a new one.
        updateTimer = new Timer("progress Updater");
        updateTimer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable(){
                    public void run(){
                        // Update the controller progress
                        setProgress();
                    }
                });
            }
        },0, 1000);
    }


    /**
     * Moves the seek bar and time labels to the player's position and returns it in milliseconds,
     * or 0 while dragging or without a player. Example: 45,000 ms of 180,000 ms gives 1000 * 45000
     * / 180000 = 250.
     */
    public int setProgress() {
        if (mediaPlayer == null || mDragging) {
            return 0;
        }
        int position = getCurrentPosition();
        int duration = getDuration();
        if (mProgress != null) {
            // Before prepare the duration is 0, so the primary progress is left alone rather than
            // dividing by zero.
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                mProgress.setProgress( (int) pos);
            }
            int percent = getBufferPercentage();
            mProgress.setSecondaryProgress(percent * 10);
        }

        if (mEndTime != null)
            mEndTime.setText(stringForTime(duration));
        if (mCurrentTime != null)
            mCurrentTime.setText(stringForTime(position));

        return position;
    }

    public int getBufferPercentage() {

        return percent;
    }

    /**
     * Formats milliseconds for the time labels: 65,000 gives 01:05 and 3,725,000 gives 1:02:05.
     * Minutes wrap at 60 because hours are shown separately.
     */
    private String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours   = totalSeconds / 3600;

        // Clears the shared builder, since the formatter appends to it.
        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }
    /**
     * Returns the length in milliseconds, or 0 with no player or before onPrepared.
     */
    public int getDuration() {
        if (mediaPlayer != null && isPrepared) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    public int getCurrentPosition() {
        if (mediaPlayer != null && isPrepared) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Seeks to the fraction of the duration the bar shows: progress 250 on a 180,000 ms track
     * seeks to 45,000 ms.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (mediaPlayer == null || !fromUser) {
            // We're not interested in programmatically generated changes to
            // the progress bar's position.
            return;
        }

        long duration = getDuration();
        // The long product keeps long tracks from overflowing: a one-hour track gives 3,600,000 *
        // 1000, beyond the int range.
        long newposition = (duration * progress) / 1000L;
        mediaPlayer.seekTo( (int) newposition);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

        mDragging = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        mDragging = false;
        // Redraws at once on release instead of waiting for the next tick.
        setProgress();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

        this.percent = percent;
    }

    /**
     * With no player, a new one is prepared for the current item. Otherwise playback restarts only
     * if onPause paused it and it is not already playing.
     */
    @Override
    public void onResume(){
        super.onResume();

        if (mediaPlayer == null){
            prepareMedia();
        }
        else if (temperary_pause) {
            if (!mediaPlayer.isPlaying()) {
                temperary_pause = false;
                mediaPlayer.start();
            }
        }
    }

    @Override
    public void onPause(){
        super.onPause();

        // A player the user had paused is recorded as not paused here, so onResume leaves it
        // stopped.
        if (mediaPlayer!= null){
            if (mediaPlayer.isPlaying()) {
                temperary_pause = true;
                // Only a playing player is paused; one still preparing would fail.
                mediaPlayer.pause();
            }
            else temperary_pause = false;
        }
    }

    @Override
    public void onDestroy(){

        // The timer is cancelled first so no further tick is posted to the UI thread once the
        // player is released.
        if (updateTimer != null)
            updateTimer.cancel();
        releasePlayer();
        mediaPlayer = null;
        super.onDestroy();
    }


    /**
     * Clears isPrepared before freeing the player so the position and duration getters return 0
     * afterwards.
     */
    private void releasePlayer() {

        isPrepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // From here on, the getters read the real position and duration.
        isPrepared = true;
        loading_icon.setVisibility(View.GONE);
        mediaPlayer.start();
        // The next item plays even when the user paused the last one, so the icon follows.
        updatePausePlay();
        setMusicVisualizer();
        // Starts the one-second refresh for this item, replacing any timer left from the last
        // item.
        updateMediaProgress();
        // Controls hidden by prepareMedia reappear only once playback has started.
        audioControls.setVisibility(View.VISIBLE);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Resets the shared index so the next opened item starts at its original.
        nextPrevCount = -1;
        if (mediaPlayer.isPlaying())
            mediaPlayer.pause();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the toolbar's up arrow, closes the screen and resets the index.
        finish();
        nextPrevCount = -1;
        return true;
    }
}
