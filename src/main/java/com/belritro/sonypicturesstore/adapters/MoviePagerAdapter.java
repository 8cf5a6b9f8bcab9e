/*
 * Feeds a ViewPager of browse pages built from two lists. When hero items exist, the first page
 * shows up to four of them; after that, movies fill pages of 18 tiles in three rows of six.
 * instantiateItem picks the layout for a position, binds images, titles and click handlers, and
 * reports clicks through OnItemClickListener. The listener is also cast to BrowseFragment to reach
 * its main activity, so the first column can pass left focus to the selected sub-navigation item.
 * setHeroes and setMovies swap a list and notify, and getItemPosition then makes the pager rebuild
 * every page.
 */
package com.belritro.sonypicturesstore.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritro.sonypicturesstore.fragments.BrowseFragment;
import com.belritro.sonypicturesstore.model.UltraProduct;
import com.belritro.sonypicturesstore.model.Product;
import com.belritro.sonypicturesstore.analytics.ImageLoader;
import com.belritro.ultra720.R;

import java.util.ArrayList;

public class MoviePagerAdapter extends PagerAdapter {
  /**
   * Receives every tile and hero click. Binding the first page also casts it to BrowseFragment.
   */
  private OnItemClickListener listener;
  /**
   * Hero items for the first page; only indices 0 to 3 are shown.
   */
  private ArrayList<UltraProduct> heroes = new ArrayList<UltraProduct>();
  /**
   * Movies in display order: index i lands on movie page i / 18, tile i % 18.
   */
  private ArrayList<Product> movies = new ArrayList<Product>();
  
  public MoviePagerAdapter(OnItemClickListener listener) {
    this.listener = listener;
  }
  
  /**
   * Fills the 18 tiles of one movie page from movies[offset] to movies[offset + 17], six per row.
   * position is the pager position, and only position 0 links each row's first tile leftward to
   * the selected sub-navigation id. With heroes present, position 0 is the hero page, so this link
   * is set only when there are no heroes.
   */
  private void bindPage(View rootView, final int offset, final int position) {
    bindMovie(rootView.findViewById(R.id.top_row_one), offset);
    bindMovie(rootView.findViewById(R.id.top_row_two), offset + 1);
    bindMovie(rootView.findViewById(R.id.top_row_three), offset + 2);
    bindMovie(rootView.findViewById(R.id.top_row_four), offset + 3);
    bindMovie(rootView.findViewById(R.id.top_row_five), offset + 4);
    bindMovie(rootView.findViewById(R.id.top_row_six), offset + 5);
    
    if (position == 0) rootView.findViewById(R.id.top_row_one).setNextFocusLeftId(((BrowseFragment)listener).getMainActivity().getSelectedSubNavId());
    
    bindMovie(rootView.findViewById(R.id.middle_row_one), offset + 6);
    bindMovie(rootView.findViewById(R.id.middle_row_two), offset + 7);
    bindMovie(rootView.findViewById(R.id.middle_row_three), offset + 8);
    bindMovie(rootView.findViewById(R.id.middle_row_four), offset + 9);
    bindMovie(rootView.findViewById(R.id.middle_row_five), offset + 10);
    bindMovie(rootView.findViewById(R.id.middle_row_six), offset + 11);
    
    if (position == 0) rootView.findViewById(R.id.middle_row_one).setNextFocusLeftId(((BrowseFragment)listener).getMainActivity().getSelectedSubNavId());
    
    bindMovie(rootView.findViewById(R.id.bottom_row_one), offset + 12);
    bindMovie(rootView.findViewById(R.id.bottom_row_two), offset + 13);
    bindMovie(rootView.findViewById(R.id.bottom_row_three), offset + 14);
    bindMovie(rootView.findViewById(R.id.bottom_row_four), offset + 15);
    bindMovie(rootView.findViewById(R.id.bottom_row_five), offset + 16);
    bindMovie(rootView.findViewById(R.id.bottom_row_six), offset + 17);
    
    if (position == 0) rootView.findViewById(R.id.bottom_row_one).setNextFocusLeftId(((BrowseFragment)listener).getMainActivity().getSelectedSubNavId());
    
    // Key listeners come after binding, because they test which rows ended up shown.
    setupKeyListeners(rootView);
  }
  
  /**
   * Shows one tile for movies[movieIndex], or hides it when the index is past the end. INVISIBLE
   * keeps the tile's space, so a short last page keeps its grid shape. Example: with 20 movies,
   * the page at offset 18 shows two top tiles and hides the other 16.
   */
  private void bindMovie(View tile, final int movieIndex) {
    if (movies.size() > movieIndex) {
      tile.setVisibility(View.VISIBLE);
      ImageLoader.load((ImageView)tile.findViewById(R.id.movie_image), movies.get(movieIndex).getThumbnailUrl());
      ((TextView)tile.findViewById(R.id.movie_title)).setText(movies.get(movieIndex).getTitle());
      // The click looks up movieIndex in whatever list the field holds at click time.
      tile.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          listener.onItemClick(movies.get(movieIndex));
        }
      });
    } else {
      tile.setVisibility(View.INVISIBLE);
    }
  }
  
  // Keeps focus on the current row when the row below has no items
  private void setupKeyListeners(final View rootView) {
    // Each lower row is judged by its first tile only. bindMovie hides tiles from the end of the
    // list onward, so if a row's first tile is not shown, none of that row is. isShown is also
    // false when an ancestor is hidden.
    final View topRowOne = rootView.findViewById(R.id.top_row_one);
    final View topRowTwo = rootView.findViewById(R.id.top_row_two);
    final View topRowThree = rootView.findViewById(R.id.top_row_three);
    final View topRowFour = rootView.findViewById(R.id.top_row_four);
    final View topRowFive = rootView.findViewById(R.id.top_row_five);
    final View topRowSix = rootView.findViewById(R.id.top_row_six);
    
    final View middleRowOne = rootView.findViewById(R.id.middle_row_one);
    final View middleRowTwo = rootView.findViewById(R.id.middle_row_two);
    final View middleRowThree = rootView.findViewById(R.id.middle_row_three);
    final View middleRowFour = rootView.findViewById(R.id.middle_row_four);
    final View middleRowFive = rootView.findViewById(R.id.middle_row_five);
    final View middleRowSix = rootView.findViewById(R.id.middle_row_six);
    
    // On DPAD_DOWN with the middle row empty, the tile points its down focus at itself and
    // consumes the key, so focus stays put. Any other key, or a shown middle row, returns false
    // and leaves the default focus search to act. The key action is not checked, so both the press
    // and the release are consumed. The self link stays set afterwards.
    topRowOne.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && rootView.findViewById(R.id.middle_row_one).isShown() == false) {
          topRowOne.setNextFocusDownId(topRowOne.getId());
          return true;
        } else {
          return false;
        }
      }
    });
    
    // Same rule for the second top tile; all six top tiles test middle_row_one.
    topRowTwo.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && rootView.findViewById(R.id.middle_row_one).isShown() == false) {
          topRowTwo.setNextFocusDownId(topRowTwo.getId());
          return true;
        } else {
          return false;
        }
      }
    });
    
    // Same rule for the third top tile.
    topRowThree.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && rootView.findViewById(R.id.middle_row_one).isShown() == false) {
          topRowThree.setNextFocusDownId(topRowThree.getId());
          return true;
        } else {
          return false;
        }
      }
    });
    
    // Same rule for the fourth top tile.
    topRowFour.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && rootView.findViewById(R.id.middle_row_one).isShown() == false) {
          topRowFour.setNextFocusDownId(topRowFour.getId());
          return true;
        } else {
          return false;
        }
      }
    });
    
    // Same rule for the fifth top tile.
    topRowFive.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && rootView.findViewById(R.id.middle_row_one).isShown() == false) {
          topRowFive.setNextFocusDownId(topRowFive.getId());
          return true;
        } else {
          return false;
        }
      }
    });
    
    // Same rule for the last top tile.
    topRowSix.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && rootView.findViewById(R.id.middle_row_one).isShown() == false) {
          topRowSix.setNextFocusDownId(topRowSix.getId());
          return true;
        } else {
          return false;
        }
      }
    });
    
    // Middle tiles apply the same rule against bottom_row_one, the first tile of the last row.
    // Bottom-row tiles get no key listener, so their down moves use the default focus search.
    middleRowOne.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && rootView.findViewById(R.id.bottom_row_one).isShown() == false) {
          middleRowOne.setNextFocusDownId(middleRowOne.getId());
          return true;
        } else {
          return false;
        }
      }
    });
    
    // Same rule for the second middle tile.
    middleRowTwo.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && rootView.findViewById(R.id.bottom_row_one).isShown() == false) {
          middleRowTwo.setNextFocusDownId(middleRowTwo.getId());
          return true;
        } else {
          return false;
        }
      }
    });
    
    // Same rule for the third middle tile.
    middleRowThree.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && rootView.findViewById(R.id.bottom_row_one).isShown() == false) {
          middleRowThree.setNextFocusDownId(middleRowThree.getId());
          return true;
        } else {
          return false;
        }
      }
    });
    
    // Same rule for the fourth middle tile.
    middleRowFour.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && rootView.findViewById(R.id.bottom_row_one).isShown() == false) {
          middleRowFour.setNextFocusDownId(middleRowFour.getId());
          return true;
        } else {
          return false;
        }
      }
    });
    
    // Same rule for the fifth middle tile.
    middleRowFive.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && rootView.findViewById(R.id.bottom_row_one).isShown() == false) {
          middleRowFive.setNextFocusDownId(middleRowFive.getId());
          return true;
        } else {
          return false;
        }
      }
    });
    
    // Same rule for the last middle tile.
    middleRowSix.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && rootView.findViewById(R.id.bottom_row_one).isShown() == false) {
          middleRowSix.setNextFocusDownId(middleRowSix.getId());
          return true;
        } else {
          return false;
        }
      }
    });
  }
  
  // 18 movies per page, plus a leading hero page when heroes are present
  @Override
  public int getCount() {
    // With no items at all there are no pages. Example: 40 movies make 2 full pages plus a partial
    // one, so 3 pages, or 4 with heroes; heroes with no movies give only the hero page.
    if (movies.size() == 0 && heroes.size() == 0) {
      return 0;
    } else if (heroes.size() > 0){
      // The 2 counts the hero page together with a partial last movie page.
      return (movies.size() / 18) + (movies.size() % 18 > 0 ? 2 : 1);
    } else {
      return (movies.size() / 18) + (movies.size() % 18 > 0 ? 1 : 0);
    }
  }

  /**
   * Builds one page: the hero layout at position 0 when heroes exist, otherwise a movie page. The
   * view is inflated with no parent, then added to the container, and returned as the key object
   * for the page.
   */
  @Override
  public Object instantiateItem(ViewGroup container, final int position) {
    View rootView = null;
    int layoutId = R.layout.view_browse_page;
    if (heroes.size() > 0 && position == 0) layoutId = R.layout.view_browse_hero_page;
    rootView = LayoutInflater.from(container.getContext()).inflate(layoutId, null, false);
    
    if (layoutId == R.layout.view_browse_hero_page) {
      if (heroes.size() > 0) {
        // Heroes fill fixed slots in order: top-left, bottom-left, top-right, bottom-right.
        // Hero1Url goes to the back image and Hero2Url to the front one. A slot with no item is
        // left unbound.
        ImageLoader.load((ImageView)rootView.findViewById(R.id.hero_topleft).findViewById(R.id.movie_image_bg), heroes.get(0).getHero1Url());
        ImageLoader.load((ImageView)rootView.findViewById(R.id.hero_topleft).findViewById(R.id.movie_image_fg), heroes.get(0).getHero2Url());
        ((TextView)rootView.findViewById(R.id.hero_topleft).findViewById(R.id.movie_title)).setText(heroes.get(0).getTitle());
        rootView.findViewById(R.id.hero_topleft).setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            // The hero is passed as a Product, which compiles only because UltraProduct is
            // assignable to Product.
            listener.onItemClick(heroes.get(0));
          }
        });
        // Only the two left slots link left focus out to the sub-navigation.
        rootView.findViewById(R.id.hero_topleft).setNextFocusLeftId(((BrowseFragment)listener).getMainActivity().getSelectedSubNavId());
      }
      
      if (heroes.size() > 1) {
        ImageLoader.load((ImageView)rootView.findViewById(R.id.hero_bottomleft).findViewById(R.id.movie_image_bg), heroes.get(1).getHero1Url());
        ImageLoader.load((ImageView)rootView.findViewById(R.id.hero_bottomleft).findViewById(R.id.movie_image_fg), heroes.get(1).getHero2Url());
        ((TextView)rootView.findViewById(R.id.hero_bottomleft).findViewById(R.id.movie_title)).setText(heroes.get(1).getTitle());
        rootView.findViewById(R.id.hero_bottomleft).setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            listener.onItemClick(heroes.get(1));
          }
        });
        rootView.findViewById(R.id.hero_bottomleft).setNextFocusLeftId(((BrowseFragment)listener).getMainActivity().getSelectedSubNavId());
      }
      
      if (heroes.size() > 2) {
        ImageLoader.load((ImageView)rootView.findViewById(R.id.hero_topright).findViewById(R.id.movie_image_bg), heroes.get(2).getHero1Url());
        ImageLoader.load((ImageView)rootView.findViewById(R.id.hero_topright).findViewById(R.id.movie_image_fg), heroes.get(2).getHero2Url());
        ((TextView)rootView.findViewById(R.id.hero_topright).findViewById(R.id.movie_title)).setText(heroes.get(2).getTitle());
        rootView.findViewById(R.id.hero_topright).setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            listener.onItemClick(heroes.get(2));
          }
        });
      }
      
      if (heroes.size() > 3) {
        ImageLoader.load((ImageView)rootView.findViewById(R.id.hero_bottomright).findViewById(R.id.movie_image_bg), heroes.get(3).getHero1Url());
        ImageLoader.load((ImageView)rootView.findViewById(R.id.hero_bottomright).findViewById(R.id.movie_image_fg), heroes.get(3).getHero2Url());
        ((TextView)rootView.findViewById(R.id.hero_bottomright).findViewById(R.id.movie_title)).setText(heroes.get(3).getTitle());
        rootView.findViewById(R.id.hero_bottomright).setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            listener.onItemClick(heroes.get(3));
          }
        });
      }
    } else {
      // Movie pages leave the hero page out of the index. Example: with heroes, position 2 has
      // offset (2 - 1) * 18 = 18, so it shows movies 18 to 35.
      bindPage(rootView, (position - (heroes.size() > 0 ? 1 : 0)) * 18, position);
    }
    
    container.addView(rootView);
    
    return rootView;
  }
  
  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    // Removes the view that instantiateItem added and returned.
    container.removeView((View)object);
  }
  
  /**
   * Keeps the caller's list reference without copying it. Pages that already exist are rebuilt by
   * this notify (see getItemPosition).
   */
  public void setHeroes(ArrayList<UltraProduct> heroes) {
    this.heroes = heroes;
    notifyDataSetChanged();
  }
  
  @Override
  public boolean isViewFromObject(View view, Object object) {
    // Each page's key object is its root view, so a plain identity comparison matches them.
    return view == object;
  }
  
  /**
   * Same as setHeroes: the caller's list is kept by reference, and pages already built are
   * rebuilt.
   */
  public void setMovies(ArrayList<Product> movies) {
    this.movies = movies;
    notifyDataSetChanged();
  }

  // Every page is made again on a notify, so no page keeps tiles of an earlier list.
  @Override
  public int getItemPosition(Object object) {
    return POSITION_NONE;
  }
  
  /**
   * Called with the tapped movie or hero.
   */
  public interface OnItemClickListener {
    void onItemClick(Product product);
  }
}
