package com.ralrirex.studio5.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the sound of a player's audio session. link() attaches a Visualizer to the session, and
 * every spectrum it captures redraws the view. addBarGraphRendererBottom() draws the spectrum as
 * bars rising from the bottom.
 */
public class VisualizerView extends View {

    private static final int BARS = 32;

    private Visualizer mVisualizer;
    private byte[] mFFTBytes;
    private boolean mBarsFromBottom;
    private final Paint mPaint = new Paint();

    public VisualizerView(Context context) {
        this(context, null);
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.rgb(255, 213, 79));
    }

    /**
     * Attaches to an audio session, letting go of the one linked before. Only the spectrum (FFT)
     * is captured.
     */
    public void link(int audioSessionId) {
        release();
        mVisualizer = new Visualizer(audioSessionId);
        mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                mFFTBytes = bytes;
                invalidate();
            }
        }, Visualizer.getMaxCaptureRate() / 2, false, true);
        mVisualizer.setEnabled(true);
    }

    public void addBarGraphRendererBottom() {
        mBarsFromBottom = true;
        invalidate();
    }

    public void release() {
        if (mVisualizer != null) {
            mVisualizer.release();
            mVisualizer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        release();
        super.onDetachedFromWindow();
    }

    /**
     * The FFT holds the real and imaginary parts of each frequency band in byte pairs after the
     * first two bytes. Each bar is one band, as high as its magnitude (at most 128) allows.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mBarsFromBottom || mFFTBytes == null || mFFTBytes.length < 2 * BARS + 2) {
            return;
        }
        float barWidth = getWidth() / (float) BARS;
        int height = getHeight();
        int step = (mFFTBytes.length / 2 - 1) / BARS;
        for (int i = 0; i < BARS; i++) {
            int k = 2 + 2 * i * step;
            float magnitude = (float) Math.hypot(mFFTBytes[k], mFFTBytes[k + 1]);
            float top = height - Math.min(height, magnitude * height / 128f);
            canvas.drawRect(i * barWidth + 1, top, (i + 1) * barWidth - 1, height, mPaint);
        }
    }
}
