/*
 * Draws video controls over a player and keeps them in step with it. setAnchorView must run first:
 * it inflates the layout, wires the buttons and seek bar, and adds the hidden controls to the
 * anchor. show() does nothing before that. show() makes the controls visible and starts a refresh
 * loop through MessageHandler, which ends once fade_out() clears mShowing. The seek bar works in
 * thousandths of the duration, and mDragging holds off refreshes while the user drags.
 */
package com.ralrirex.studio5.Utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralrirex.studio5.R;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

/**
 * The video player's controls: play/pause, a seek bar with the current and total time, and a
 * full-screen button. They act on the player through mPlayer, and do nothing while it is null.
 */
public class CustomVideoController extends FrameLayout {

    /** What the controls need from the player. */
    public interface MediaPlayerControl {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();

        int getBufferPercentage();

        boolean canPause();

        boolean canSeekBackward();

        boolean canSeekForward();

        boolean isFullScreen();

        void toggleFullScreen();
    }

    private static final int SHOW_PROGRESS = 1;

    /**
     * This is set through setMediaPlayer, and each action and refresh below returns early while it
     * is null.
     */
    public MediaPlayerControl mPlayer;
    private ViewGroup mAnchor;
    private SeekBar mProgress;
    private TextView mEndTime, mCurrentTime;
    private ImageButton mPauseButton, mFullscreenButton;
    /**
     * mShowing is true from show() until fade_out(). Both the refresh loop and the end of the fade
     * check it.
     */
    private boolean mShowing;
    /**
     * mDragging is true while the user holds the seek bar thumb, so refreshes do not move the
     * thumb under the finger.
     */
    private boolean mDragging;
    /**
     * The formatter writes into this builder. stringForTime empties the builder before each use,
     * so texts do not pile up.
     */
    private StringBuilder mFormatBuilder = new StringBuilder();
    private Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
    private Handler mHandler = new MessageHandler(this);

    /** The activity is the player screen whose views the controls are put into. */
    public CustomVideoController(Context context, Activity activity) {
        super(context);
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
        // The icons are refreshed at once, so they match the player even before the controls are
        // first shown. Before setAnchorView they are skipped.
        updatePausePlay();
        updateFullScreen();
    }

    /**
     * Puts the controls into the given view group, filling its width at its bottom.
     */
    public void setAnchorView(ViewGroup view) {
        mAnchor = view;
        // Drops any views this frame already holds before a fresh layout is inflated into it.
        removeAllViews();
        // The layout is inflated with attachToRoot false, so the root is added by hand below,
        // after its views are wired.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.video_controller, this, false);
        mPauseButton = (ImageButton) root.findViewById(R.id.pause);
        mFullscreenButton = (ImageButton) root.findViewById(R.id.fullscreen);
        mProgress = (SeekBar) root.findViewById(R.id.mediacontroller_progress);
        mEndTime = (TextView) root.findViewById(R.id.time);
        mCurrentTime = (TextView) root.findViewById(R.id.time_current);
        mPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doPauseResume();
                show();
            }
        });
        mFullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer == null) {
                    return;
                }
                mPlayer.toggleFullScreen();
                updateFullScreen();
            }
        });
        // The bar counts from 0 to 1000, in thousandths of the duration, so seeking and progress
        // do not depend on the video's length.
        mProgress.setMax(1000);
        mProgress.setOnSeekBarChangeListener(mSeekListener);
        addView(root);
        setVisibility(GONE);
        mAnchor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the controls and keeps the seek bar and times current once a second while they show.
     */
    public void show() {
        if (mAnchor == null) {
            return;
        }
        // A running fade is stopped before the controls become visible, so the end of that fade
        // cannot hide them afterwards.
        clearAnimation();
        setVisibility(VISIBLE);
        mShowing = true;
        setProgress();
        updatePausePlay();
        updateFullScreen();
        // Any pending refresh is dropped before one is sent now, so repeated calls keep a single
        // loop rather than several.
        mHandler.removeMessages(SHOW_PROGRESS);
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
    }

    /** Fades the controls away and stops updating them. */
    public void fade_out() {
        mShowing = false;
        // The refresh loop ends at once, though the controls stay drawn while they fade.
        mHandler.removeMessages(SHOW_PROGRESS);
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(300);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // If show() runs during the fade, mShowing is set again and the controls stay
                // visible.
                if (!mShowing) {
                    setVisibility(GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(anim);
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (mPauseButton != null) {
            mPauseButton.setEnabled(enabled);
        }
        if (mFullscreenButton != null) {
            mFullscreenButton.setEnabled(enabled);
        }
        if (mProgress != null) {
            mProgress.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    private int setProgress() {
        // Returns 0 when there is no player or a drag is under way, which leaves the bar where the
        // user holds it.
        if (mPlayer == null || mDragging) {
            return 0;
        }
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        // With an unknown or zero duration the bar is left as it was, which also avoids dividing
        // by zero. For example, 90,000 ms into a 360,000 ms video gives 250.
        if (duration > 0) {
            // use long to avoid overflow
            mProgress.setProgress((int) (1000L * position / duration));
        }
        // The buffer percentage, 0 to 100, is scaled by ten to the bar's range of 0 to 1000, so 45
        // percent shows as 450.
        mProgress.setSecondaryProgress(mPlayer.getBufferPercentage() * 10);
        mEndTime.setText(stringForTime(duration));
        mCurrentTime.setText(stringForTime(position));
        return position;
    }

    private String stringForTime(int timeMs) {
        // Milliseconds below a second are dropped. For example, 3,725,000 ms gives 1:02:05, and
        // 65,000 ms gives 01:05.
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    private void updatePausePlay() {
        if (mPauseButton == null || mPlayer == null) {
            return;
        }
        mPauseButton.setImageResource(mPlayer.isPlaying() ? R.drawable.ic_media_pause : R.drawable.ic_media_play);
    }

    private void updateFullScreen() {
        if (mFullscreenButton == null || mPlayer == null) {
            return;
        }
        mFullscreenButton.setImageResource(mPlayer.isFullScreen() ? R.drawable.fullscreen_exit : R.drawable.fullscreen);
    }

    private void doPauseResume() {
        if (mPlayer == null) {
            return;
        }
        if (mPlayer.isPlaying()) {
            // A player that cannot pause keeps playing, but the icon is still refreshed below.
            if (mPlayer.canPause()) {
                mPlayer.pause();
            }
        } else {
            mPlayer.start();
        }
        updatePausePlay();
    }

    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            mDragging = true;
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            // Changes made by setProgress do not come from the user and are ignored, so refreshes
            // never cause a seek.
            if (mPlayer == null || !fromuser) {
                return;
            }
            // Progress is turned back into milliseconds in long arithmetic. For example, progress
            // 250 on a 360,000 ms video seeks to 90,000 ms.
            long newposition = (mPlayer.getDuration() * (long) progress) / 1000L;
            int current = mPlayer.getCurrentPosition();
            // A seek happens only in a direction the player allows. Otherwise the move is ignored,
            // and the bar is set back from the player when the drag ends.
            if ((newposition < current && mPlayer.canSeekBackward())
                    || (newposition >= current && mPlayer.canSeekForward())) {
                mPlayer.seekTo((int) newposition);
                mCurrentTime.setText(stringForTime((int) newposition));
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // The flag is cleared before refreshing, or setProgress would return without updating
            // anything.
            mDragging = false;
            setProgress();
            updatePausePlay();
        }
    };

    /**
     * Refreshes the controls once a second while they show: the seek bar, the times and both
     * icons, which the player's own play button and a turn of the screen change. It holds the
     * controller weakly, so a pending message does not keep a closed screen alive.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<CustomVideoController> mView;

        MessageHandler(CustomVideoController view) {
            mView = new WeakReference<CustomVideoController>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            CustomVideoController view = mView.get();
            // A cleared controller, a missing player or hidden controls end the loop, because no
            // further message is sent.
            if (view == null || view.mPlayer == null || !view.mShowing) {
                return;
            }
            if (msg.what == SHOW_PROGRESS) {
                int pos = view.setProgress();
                view.updatePausePlay();
                view.updateFullScreen();
                // The delay lands the next refresh near the next whole second of playback. For
                // example, at 4,300 ms it waits 700 ms.
                sendMessageDelayed(obtainMessage(SHOW_PROGRESS), 1000 - (pos % 1000));
            }
        }
    }
}
