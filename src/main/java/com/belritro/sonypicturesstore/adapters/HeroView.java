/*
 * Runs a looping cross-zoom on a hero tile's two images while the tile has focus, and freezes the
 * zoom when focus leaves. On focus, playAnimation scales one image from inScale up to 1.25 and the
 * other from outScale down to 1.0, over what is left of a 6500 ms cycle. When the zoom-in ends,
 * the two images trade roles and a fresh cycle is posted. pauseAnimation stores the elapsed time
 * and the current scales in the shared fields and holds both images there, so the next
 * playAnimation carries on from that frame.
 */
package com.belritro.sonypicturesstore.adapters;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belritro.sonypicturesstore.analytics.SoundManager;
import com.belritro.ultra720.R;

public class HeroView extends RelativeLayout {
  private Animation inAnimation;
  private Animation outAnimation;
  /**
   * True gives the zoom-out to movie_image_bg and the zoom-in to movie_image_fg; each finished
   * cycle flips it, so the two images take turns growing.
   */
  private boolean swapped = true;
  /**
   * Start scale of the zoom-in: 1.0 for a fresh cycle, or the scale read at the last pause.
   */
  private float inScale = 1.0f;
  /**
   * Start scale of the zoom-out: 1.25 for a fresh cycle, or the scale read at the last pause.
   */
  private float outScale = 1.25f;
  /**
   * Milliseconds of the current cycle already played, summed over its pauses. Resuming plays only
   * the remainder of the 6500 ms cycle.
   */
  private long elapsed = 0;
  /**
   * Wall-clock time when the current zoom-in reported its start; pauseAnimation subtracts it from
   * the current time to grow elapsed.
   */
  private long startTime = 0;

  public HeroView(Context context) {
    super(context);
    init(context);
  }

  public HeroView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public HeroView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  private void playAnimation() {
    // The clamp keeps the duration below at 1 ms or more. Example: a pause at elapsed 2000 resumes
    // with 4500 ms left, starting from the paused scales.
    if (elapsed > 6500) elapsed = 6499;
    // Both zooms pivot on the centre, at 0.5 of the parent's width and height, and head to
    // opposite scales, so one image grows while the other shrinks.
    inAnimation = new ScaleAnimation(inScale, 1.25f, inScale, 1.25f, ScaleAnimation.RELATIVE_TO_PARENT, 0.5f, ScaleAnimation.RELATIVE_TO_PARENT, 0.5f);
    outAnimation = new ScaleAnimation(outScale, 1.0f, outScale, 1.0f, ScaleAnimation.RELATIVE_TO_PARENT, 0.5f, ScaleAnimation.RELATIVE_TO_PARENT, 0.5f);
    
    // Every start waits 1000 ms before scaling, and resumes wait too.
    inAnimation.setStartOffset(1000);
    inAnimation.setDuration(6500 - elapsed);
    inAnimation.setInterpolator(new DecelerateInterpolator());

    outAnimation.setStartOffset(1000);
    outAnimation.setDuration(6500 - elapsed);
    outAnimation.setInterpolator(new DecelerateInterpolator());
    
    // Only the zoom-in carries a listener. Both zooms share offset and duration, so its end marks
    // the end of the whole cycle.
    inAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationEnd(Animation animation) {
        // The listener is dropped from this animation object before the next cycle builds fresh
        // animations with their own listener.
        animation.setAnimationListener(null);
        // Swap the zoom direction of the two images and start over
        swapped = !swapped;
        elapsed = 0;
        inScale = 1.0f;
        outScale = 1.25f;
        
        // The restart is posted to the view's queue, so it runs after this callback returns rather
        // than from inside it.
        post(new Runnable() {
          @Override
          public void run() {
            playAnimation();
          }
        });
      }
      
      @Override
      public void onAnimationRepeat(Animation animation) {
      }
      
      @Override
      public void onAnimationStart(Animation animation) {
        // This is the base time that pauseAnimation measures the run against.
        startTime = System.currentTimeMillis();
      }
    });
    
    if (swapped) {
      findViewById(R.id.movie_image_bg).startAnimation(outAnimation);
      findViewById(R.id.movie_image_fg).startAnimation(inAnimation);
    } else {
      findViewById(R.id.movie_image_bg).startAnimation(inAnimation);
      findViewById(R.id.movie_image_fg).startAnimation(outAnimation);
    }
  }
  
  /**
   * Inflates the tile layout into this view and installs the focus listener that drives the zoom.
   * The animations loaded here are replaced by playAnimation once focus first arrives.
   */
  private void init(Context context) {
    inAnimation = AnimationUtils.loadAnimation(context, R.anim.zoom_in);
    outAnimation = AnimationUtils.loadAnimation(context, R.anim.zoom_out);
    
    inAnimation.setStartOffset(1000);
    inAnimation.setInterpolator(new DecelerateInterpolator());

    outAnimation.setStartOffset(1000);
    outAnimation.setInterpolator(new DecelerateInterpolator());

    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.view_hero, this, true);
    
    setOnFocusChangeListener(new OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // The title is visible and selected only while the tile is focused.
        findViewById(R.id.movie_title).setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.movie_title).setSelected(hasFocus);
        // Only the two left heroes resize. The casts need this view to sit in a LinearLayout; the
        // focused hero gets weight 1.0 and the other left hero 0.5, half of it.
        if ((getId() == R.id.hero_bottomleft || getId() == R.id.hero_topleft) && hasFocus) {
          // Enlarge the focused left hero and shrink its neighbour
          LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)getLayoutParams();
          params.weight = 1.00f;
          setLayoutParams(params);
          View neighbour = ((ViewGroup)getParent()).findViewById(getId() == R.id.hero_bottomleft ? R.id.hero_topleft : R.id.hero_bottomleft);
          LinearLayout.LayoutParams neighbourParams = (LinearLayout.LayoutParams)neighbour.getLayoutParams();
          neighbourParams.weight = 0.50f;
          neighbour.setLayoutParams(neighbourParams);
        }
        
        // Gaining focus plays a sound through SoundManager and resumes the cycle; losing focus
        // freezes the current frame.
        if (hasFocus) {
          SoundManager.getInstance().play(4);
          playAnimation();
        } else {
          pauseAnimation();
        }
      }
    });
  }

  /**
   * Adds the time run since startTime to elapsed. It then samples both running animations at the
   * current animation clock and keeps their X scale as the start scales for the next play; each
   * zoom scales X and Y alike.
   */
  private void pauseAnimation() {
    elapsed += System.currentTimeMillis() - startTime;
    
    Transformation inTransform = new Transformation();
    float[] inVals = new float[9];
    inAnimation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), inTransform);
    inTransform.getMatrix().getValues(inVals);
    inScale = inVals[Matrix.MSCALE_X];

    Transformation outTransform = new Transformation();
    float[] outVals = new float[9];
    outAnimation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), outTransform);
    outTransform.getMatrix().getValues(outVals);
    outScale = outVals[Matrix.MSCALE_X];
    
    Log.d("HeroView", "pauseAnimation - time: " + elapsed + ", inScale: " + inScale + ", outScale: " + outScale);
    
    // Hold both images at their current scale until focus returns
    inAnimation = new ScaleAnimation(inScale, inScale, inScale, inScale, ScaleAnimation.RELATIVE_TO_PARENT, 0.5f, ScaleAnimation.RELATIVE_TO_PARENT, 0.5f);
    outAnimation = new ScaleAnimation(outScale, outScale, outScale, outScale, ScaleAnimation.RELATIVE_TO_PARENT, 0.5f, ScaleAnimation.RELATIVE_TO_PARENT, 0.5f);
    
    // From and to scales are equal and the animation repeats forever, so the frame is held until
    // playAnimation replaces it.
    inAnimation.setDuration(6500);
    inAnimation.setRepeatCount(Animation.INFINITE);

    outAnimation.setDuration(6500);
    outAnimation.setRepeatCount(Animation.INFINITE);

    // Uses the same image mapping as playAnimation, so each image is held at its own scale.
    if (swapped) {
      findViewById(R.id.movie_image_bg).startAnimation(outAnimation);
      findViewById(R.id.movie_image_fg).startAnimation(inAnimation);
    } else {
      findViewById(R.id.movie_image_bg).startAnimation(inAnimation);
      findViewById(R.id.movie_image_fg).startAnimation(outAnimation);
    }
  }
}
