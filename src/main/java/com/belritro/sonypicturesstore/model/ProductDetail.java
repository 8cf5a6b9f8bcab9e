package com.belritro.sonypicturesstore.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductDetail implements Serializable {
    private long productId;
    private String title;
    private String detailsUrl;
    private String imageUrl;
    private String thumbnailUrl;
    private String description;
    private String releaseDate;
    private int duration;
    private String studio;
    private String copyright;
    private int sequence;
    // 0 = movie, 1 = season, 2 = episode
    private int productType;

    private ArrayList<String> genres = new ArrayList<>();
    private ArrayList<GeoRestriction> ratings = new ArrayList<>();
    private ArrayList<String> tags = new ArrayList<>();
    private ArrayList<Offer> offers = new ArrayList<>();
    private ArrayList<Product> episodes = new ArrayList<>();

    private String tvExtrasId;
    private String trailerManifestUrl;
    private String clipManifestUrl;

    public ProductDetail(JSONObject json) {
        this.productId = json.optLong("product_id");
        this.title = json.optString("title");
        this.imageUrl = json.optString("image_url");
        this.thumbnailUrl = json.optString("thumbnail_url");
        this.description = json.optString("description");
        this.releaseDate = json.optString("release_date");
        // A missing or non-numeric duration gives 0; the unit is whatever the service sends.
        this.duration = json.optInt("duration");
        this.studio = json.optString("studio");
        this.copyright = json.optString("copyright");
        this.tvExtrasId = json.optString("tv_extras_id");
        this.sequence = json.optInt("sequence");

        // A JSON null value comes back from optString as the four-letter text "null", so it is
        // turned into a real null here, while a missing key stays "".
        if (tvExtrasId != null && tvExtrasId.equals("null")) {
            tvExtrasId = null;
        }

        // A missing "trailer" or "clip" object, or a missing manifest_url, gives null, which
        // DetailsAdapter reads as no trailer or clip. A missing "genre", "ratings", "tags" or
        // "offers" array leaves its list empty.
        JSONObject trailer = json.optJSONObject("trailer");
        this.trailerManifestUrl = trailer != null ? trailer.optString("manifest_url", null) : null;

        JSONObject clip = json.optJSONObject("clip");
        this.clipManifestUrl = clip != null ? clip.optString("manifest_url", null) : null;

        JSONArray genre = json.optJSONArray("genre");
        for (int i = 0; genre != null && i < genre.length(); i++) {
            genres.add(genre.optString(i));
        }

        JSONArray ratings = json.optJSONArray("ratings");
        for (int i = 0; ratings != null && i < ratings.length(); i++) {
            this.ratings.add(new GeoRestriction(ratings.optJSONObject(i)));
        }

        JSONArray tags = json.optJSONArray("tags");
        for (int i = 0; tags != null && i < tags.length(); i++) {
            this.tags.add(tags.optString(i));
        }

        JSONArray offers = json.optJSONArray("offers");
        for (int i = 0; offers != null && i < offers.length(); i++) {
            this.offers.add(new Offer(offers.optJSONObject(i)));
        }

        this.detailsUrl = json.optString("details_url");
        if(detailsUrl.contains("movie")) {
            productType = 0;
        } else if (detailsUrl.contains("season")) {
            productType = 1;

            // Episodes are parsed only for season URLs; a missing "episodes" array leaves the list
            // empty.
            JSONArray episodes = json.optJSONArray("episodes");
            for (int i = 0; episodes != null && i < episodes.length(); i++) {
                Product episode = new Product(episodes.optJSONObject(i));
                // Every episode gets this detail's own "sequence" value, not one read from the
                // episode's JSON.
                episode.setSequence(this.sequence);
                this.episodes.add(episode);
            }
        } else if (detailsUrl.contains("episode")) {
            productType = 2;
        }
    }

    public int getSequence() {
        return sequence;
    }

    public String getDescription() {
        return description;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public int getDuration() {
        return duration;
    }

    public String getStudio() {
        return studio;
    }

    public String getCopyright() {
        return copyright;
    }

    public ArrayList<String> getGenres() {
        return genres;
    }

    /**
     * Returns the value of the first rating whose country matches "US" ignoring case, so "us" also
     * counts; it returns null when there is no such rating. getUsRatingDescription makes the same
     * match and returns the reason instead.
     */
    public String getUsRating() {
        for (GeoRestriction geoRestriction : ratings) {
            if (geoRestriction.getCountry().equalsIgnoreCase("US")) {
                return geoRestriction.getValue();
            }
        }

        return null;
    }

    public String getUsRatingDescription() {
        for (GeoRestriction geoRestriction : ratings) {
            if (geoRestriction.getCountry().equalsIgnoreCase("US")) {
                return geoRestriction.getReason();
            }
        }

        return null;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public ArrayList<Offer> getOffers() {
        return offers;
    }

    public ArrayList<Product> getEpisodes() {
        return episodes;
    }

    public String getTrailerManifestUrl() {
        return trailerManifestUrl;
    }

    public String getClipManifestUrl() {
        return clipManifestUrl;
    }

    public String getTvExtrasId() {
        return tvExtrasId;
    }

    public enum PlaybackType {
        PLAYBACK_MOVIE,
        PLAYBACK_PREVIEW,
        PLAYBACK_TRAILER,
        PLAYBACK_OTHER
    }
}
