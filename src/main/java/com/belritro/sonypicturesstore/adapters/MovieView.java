/*
 * Movie tile that inflates its own layout and, by default, shows its title and plays a sound when
 * it gains focus. setupFocus switches to a second mode by replacing the focus listener. In that
 * mode, title and quality start hidden, show on focus and leave the layout on focus loss, with no
 * sound.
 */
package com.belritro.sonypicturesstore.adapters;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.belritro.sonypicturesstore.analytics.SoundManager;
import com.belritro.ultra720.R;

public class MovieView extends RelativeLayout {
  
  public MovieView(Context context) {
    super(context);
    init(context);
  }

  public MovieView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public MovieView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  private void init(Context context) {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.view_movie, this, true);
    
    setOnFocusChangeListener(new OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // The sound plays only on gaining focus, while the title is visible and selected only
        // during focus.
        if (hasFocus) SoundManager.getInstance().play(4);
        findViewById(R.id.movie_title).setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.movie_title).setSelected(hasFocus);
      }
    });
  }
  
  /**
   * After this call the listener from init no longer runs, so focus plays no sound.
   */
  public void setupFocus() {
    final View quality = findViewById(R.id.movie_quality);
    final View title = findViewById(R.id.movie_title);
    title.setVisibility(View.INVISIBLE);
    quality.setVisibility(View.INVISIBLE);
    // The tile itself is what a click activates; this clears its container too.
    setActivated(false);
    
    setOnFocusChangeListener(new OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // GONE, unlike the INVISIBLE used at setup, frees the space of title and quality after the
        // first focus loss.
        title.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
        quality.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
      }
    });
  }
}
