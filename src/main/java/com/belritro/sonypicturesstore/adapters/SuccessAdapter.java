/*
 * Shows a list of movie posters, one per item, with no titles bound and no click handling. The
 * list given to the constructor is kept by reference, and its size sets the item count.
 * onCreateViewHolder and onBindViewHolder just hand off to the public create and bind methods.
 */
package com.belritro.sonypicturesstore.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belritro.sonypicturesstore.analytics.ImageLoader;
import com.belritro.sonypicturesstore.model.Movie;
import com.belritro.ultra720.R;

import java.util.ArrayList;

public class SuccessAdapter extends RecyclerView.Adapter {
    private ArrayList<Movie> movies = new ArrayList<>();

    public SuccessAdapter(ArrayList<Movie> movies) {
        this.movies = movies;
    }

    @Override
    public int getItemCount() {
        return movies.size();
    }

    public SuccessHolder createSuccessHolder(ViewGroup viewGroup, int viewType) {
        // Inflated without attaching, since the RecyclerView adds the view itself.
        View rootView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_success, viewGroup, false);
        return new SuccessHolder(rootView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindSuccessHolder((SuccessHolder) viewHolder, position);
    }

    /**
     * Only the poster is bound. position indexes movies directly, so it must be below
     * movies.size().
     */
    public void bindSuccessHolder(SuccessHolder successHolder, int position) {
        ImageLoader.load(successHolder.posterImage, movies.get(position).getThumbnailUrl());
    }

    /**
     * Looks up the poster view once per holder, so binding needs no findViewById.
     */
    public static final class SuccessHolder extends RecyclerView.ViewHolder {
        public ImageView posterImage;
        View rootView;

        public SuccessHolder(View view) {
            super(view);
            rootView = view;
            posterImage = (ImageView) view.findViewById(R.id.movie_image_success);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createSuccessHolder(viewGroup, viewType);
    }
}
