/*
 * Lays movies out two per row in a RecyclerView and lets the user pick up to a set number of them.
 * Clicks on either slot of a row go to onClick, which adds or removes a movie in the public
 * selectedMovies list, matching it by the title shown in that slot. The context must be a
 * RedeemNofMActivity: its redeemCount caps the selection, and its updateRightCount is called after
 * each change.
 */
package com.belritro.sonypicturesstore.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritro.sonypicturesstore.RedeemNofMActivity;
import com.belritro.sonypicturesstore.analytics.ImageLoader;
import com.belritro.sonypicturesstore.model.Movie;
import com.belritro.ultra720.R;

import java.util.ArrayList;

public class RedeemAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    /**
     * Overwritten by every createRedeemHolder call, so it refers only to the most recently
     * inflated row.
     */
    private View rootView;
    private Context context;
    private ArrayList<Movie> movies = new ArrayList<>();

    /**
     * Public, so code outside this adapter can read the current picks; it holds the same Movie
     * objects that are in movies.
     */
    public ArrayList<Movie> selectedMovies = new ArrayList<>();

    public RedeemAdapter(Context context) {
        this.context = context;
    }

    /**
     * Every movie whose title equals the given one is added or removed, and updateRightCount runs
     * once per match. A title with no match changes nothing and notifies nobody. Removal uses
     * ArrayList.remove(Object), which drops the first entry equal to that movie.
     */
    private void updateSelection(String title, boolean isAdded) {
        for (Movie movie : movies) {
            if (title.equals(movie.getTitle())) {
                if (isAdded) {
                    selectedMovies.add(movie);
                } else {
                    selectedMovies.remove(movie);
                }
                ((RedeemNofMActivity) context).updateRightCount();
            }
        }
    }

    /**
     * Returns true if any selected movie has this title; the loop scans the whole list, and an
     * empty selection gives false.
     */
    private boolean isSelected(String title) {
        boolean isSelected = false;
        for (Movie movie : selectedMovies) {
            if (title.equals(movie.getTitle())) {
                isSelected = true;
            }
        }
        return isSelected;
    }

    /**
     * Rounds up: 5 movies give (5 + 1) / 2 = 3 rows, the last with an empty bottom slot; 0 movies
     * give 0 rows.
     */
    @Override
    public int getItemCount() {
        // Each row shows two movies.
        return (movies.size() + 1) / 2;
    }

    public RedeemHolder createRedeemHolder(ViewGroup viewGroup, int viewType) {
        rootView = LayoutInflater.from(context).inflate(R.layout.view_browse_redeem, viewGroup, false);
        return new RedeemHolder(rootView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindRedeemHolder((RedeemHolder) viewHolder, position);
    }

    /**
     * The row at position shows movies 2 * position (top) and 2 * position + 1 (bottom). With 3
     * movies, row 0 shows 0 and 1; row 1 shows 2 and hides the bottom slot.
     */
    public void bindRedeemHolder(final RedeemHolder redeemHolder, final int position) {
        redeemHolder.itemView.setTag(position);
        redeemHolder.topMovie.setupFocus();
        redeemHolder.bottomMovie.setupFocus();

        if (2 * position < movies.size()) {
            Movie movie = movies.get(2 * position);
            // Shown again where a recycled row had hidden it.
            redeemHolder.topMovie.setVisibility(View.VISIBLE);
            ImageLoader.load(redeemHolder.topImage, movie.getThumbnailUrl());
            redeemHolder.topTitle.setText(movie.getTitle());
            redeemHolder.topQuality.setText(movie.getProfile());
        } else {
            // INVISIBLE rather than GONE keeps the empty slot's space in the layout.
            redeemHolder.topMovie.setVisibility(View.INVISIBLE);
        }

        if (2 * position + 1 < movies.size()) {
            Movie movie = movies.get(2 * position + 1);
            redeemHolder.bottomMovie.setVisibility(View.VISIBLE);
            ImageLoader.load(redeemHolder.bottomImage, movie.getThumbnailUrl());
            redeemHolder.bottomTitle.setText(movie.getTitle());
            redeemHolder.bottomQuality.setText(movie.getProfile());
        } else {
            redeemHolder.bottomMovie.setVisibility(View.INVISIBLE);
        }

        // Both slots use this adapter as their click listener; onClick tells the movies apart by
        // the slot's own title text.
        redeemHolder.topMovie.setOnClickListener(this);
        redeemHolder.bottomMovie.setOnClickListener(this);
    }

    /**
     * Keeps the list passed in. It does not notify the RecyclerView.
     */
    public void setMovies(ArrayList<Movie> movies) {
        this.movies = movies;
    }

    /**
     * Caches each row's two slot views and the image, title and quality views inside each slot;
     * the lookups are scoped to each slot because both slots use the same child ids.
     */
    public static final class RedeemHolder extends RecyclerView.ViewHolder {
        public MovieView topMovie;
        public ImageView topImage;
        public TextView topQuality;
        public TextView topTitle;
        public MovieView bottomMovie;
        public ImageView bottomImage;
        public TextView bottomQuality;
        public TextView bottomTitle;
        View itemView;

        public RedeemHolder(View view) {
            super(view);
            itemView = view;
            topMovie = (MovieView) view.findViewById(R.id.redeem_top_movie);
            topImage = (ImageView) topMovie.findViewById(R.id.movie_image);
            topTitle = (TextView) topMovie.findViewById(R.id.movie_title);
            topQuality = (TextView) topMovie.findViewById(R.id.movie_quality);
            bottomMovie = (MovieView) view.findViewById(R.id.redeem_bottom_movie);
            bottomImage = (ImageView) bottomMovie.findViewById(R.id.movie_image);
            bottomTitle = (TextView) bottomMovie.findViewById(R.id.movie_title);
            bottomQuality = (TextView) bottomMovie.findViewById(R.id.movie_quality);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createRedeemHolder(viewGroup, viewType);
    }

    @Override
    public void onClick(View view) {
        // Selection is keyed by the title text shown in the clicked slot, found through its
        // movie_container child.
        TextView textView = (TextView) view.findViewById(R.id.movie_container).findViewById(R.id.movie_title);
        // An activated slot counts as selected, so clicking it deselects the movie.
        if (view.isActivated()) {
            updateSelection(textView.getText().toString(), false);
            view.setActivated(false);
        } else if (!view.isActivated() && !isSelected(textView.getText().toString())){
            // Adds only while under the cap: with redeemCount 3 and two picks the third is taken,
            // but with three picks the click is ignored and the slot stays unactivated.
            if (((RedeemNofMActivity) context).redeemCount > selectedMovies.size()) {
                updateSelection(textView.getText().toString(), true);
                view.setActivated(true);
            }
        }
    }
}
