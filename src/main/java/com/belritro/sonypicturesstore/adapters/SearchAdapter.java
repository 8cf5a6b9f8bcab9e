/*
 * Shows a list of products as posters with titles, one per row. A single click listener from the
 * caller is attached once to each created holder, and each bind tags the row and its poster with
 * the position so that listener can tell which product was picked. Focus changes play a sound and
 * show the title only while the row is focused.
 */
package com.belritro.sonypicturesstore.adapters;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritro.sonypicturesstore.analytics.ImageLoader;
import com.belritro.sonypicturesstore.analytics.SoundManager;
import com.belritro.sonypicturesstore.model.Product;
import com.belritro.ultra720.R;

import java.util.ArrayList;

public class SearchAdapter extends RecyclerView.Adapter {
    private ArrayList<Product> results = new ArrayList<>();
    private View.OnClickListener clickListener;

    public SearchAdapter(ArrayList<Product> results, View.OnClickListener clickListener) {
        // The list is kept by reference, so changes to the caller's list show up once the
        // RecyclerView is notified.
        this.results = results;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Log.e("test", "onBindViewHolder - " + position);
        SearchHolder searchHolder = (SearchHolder) viewHolder;
        Product product = results.get(position);
        // The tag is how the shared click listener knows which row was clicked; it is reset on
        // every bind because holders are recycled.
        searchHolder.rootView.setTag(position);
        searchHolder.posterImage.setTag(position);
        ImageLoader.load(searchHolder.posterImage, product.getThumbnailUrl());
        searchHolder.titleText.setText(product.getTitle());
        searchHolder.rootView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The sound plays only when focus arrives, not when it leaves.
                if (hasFocus) SoundManager.getInstance().play(4);
                searchHolder.rootView.findViewById(R.id.movie_title).setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
                searchHolder.rootView.findViewById(R.id.movie_title).setSelected(hasFocus);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Log.e("test", "onCreateViewHolder");
        View rootView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_search_movie, viewGroup, false);
        SearchHolder searchHolder = new SearchHolder(rootView);
        // Set here rather than in onBindViewHolder because the listener is the same for every row
        // and stays on recycled holders.
        searchHolder.rootView.setOnClickListener(clickListener);
        return searchHolder;
    }

    public static final class SearchHolder extends RecyclerView.ViewHolder {
        ImageView posterImage;
        TextView titleText;
        View rootView;

        public SearchHolder(View view) {
            super(view);
            rootView = view;
            posterImage = (ImageView) view.findViewById(R.id.movie_image);
            titleText = (TextView) view.findViewById(R.id.movie_title);
        }
    }
}
