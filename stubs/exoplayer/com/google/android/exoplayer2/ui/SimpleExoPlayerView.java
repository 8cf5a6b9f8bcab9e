// Stand-in for ExoPlayer's SimpleExoPlayerView: a plain frame holding a subtitle view; shows no video.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * Only stores the player given to setPlayer and never attaches it to a surface, to the subtitle
 * view or to a controller, unlike ExoPlayer's view, which connects the player to all three; here
 * only the controller's shown or hidden state is tracked and reported.
 */
public class SimpleExoPlayerView extends FrameLayout {

    /** How long the controller stays shown after showController(). */
    private static final long CONTROLLER_TIMEOUT_MS = 5000;

    private final SubtitleView subtitleView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideController = new Runnable() {
        @Override
        public void run() {
            setControllerVisible(false);
        }
    };
    private SimpleExoPlayer player;
    private PlaybackControlView.VisibilityListener controllerVisibilityListener;
    private boolean controllerVisible;

    public SimpleExoPlayerView(Context context) {
        this(context, null);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        subtitleView = new SubtitleView(context, null);
        addView(subtitleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public SubtitleView getSubtitleView() {
        return subtitleView;
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
    }

    public void setControllerVisibilityListener(PlaybackControlView.VisibilityListener listener) {
        this.controllerVisibilityListener = listener;
    }

    /**
     * Shows the controller. It hides again after five seconds without another call. The listener
     * hears of each change.
     */
    public void showController() {
        setControllerVisible(true);
        handler.removeCallbacks(hideController);
        handler.postDelayed(hideController, CONTROLLER_TIMEOUT_MS);
    }

    private void setControllerVisible(boolean visible) {
        if (controllerVisible == visible) {
            return;
        }
        controllerVisible = visible;
        if (controllerVisibilityListener != null) {
            controllerVisibilityListener.onVisibilityChange(visible ? View.VISIBLE : View.GONE);
        }
    }
}
