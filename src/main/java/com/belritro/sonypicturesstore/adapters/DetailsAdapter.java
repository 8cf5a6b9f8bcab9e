/*
 * Builds the rows of one product's details screen in a RecyclerView. The first row is a header
 * with artwork, action buttons, rating and descriptive text. For product type 1 it is followed by
 * rows that hold up to three episodes each. getItemCount and getItemViewType map positions to row
 * kinds, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills header and
 * episode rows from the shared product. Header buttons come from addActionButtons, which must call
 * addPlayOrPurchaseButtons first because that call sets hasPlayback, and the later preview and
 * extras choices read it. All clicks cast the view's context to MainActivity, so that activity
 * must host these views.
 */
package com.belritro.sonypicturesstore.adapters;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belritro.sonypicturesstore.MainActivity;
import com.belritro.sonypicturesstore.analytics.ImageLoader;
import com.belritro.sonypicturesstore.analytics.SoundManager;
import com.belritro.sonypicturesstore.fragments.ProductDetailsFragment;
import com.belritro.sonypicturesstore.model.Offer;
import com.belritro.sonypicturesstore.model.Product;
import com.belritro.sonypicturesstore.model.ProductDetail;
import com.belritro.ultra720.R;

/**
 * Implements OnClickListener itself so every visible episode cell can share one listener, which
 * reads the episode index from the cell's tag.
 */
public class DetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
		View.OnClickListener {

	/**
	 * The single product that every row reads from; only the constructor sets it, so showing a
	 * different product needs a new adapter.
	 */
	private Product product;
	/**
	 * Set by addPlayOrPurchaseButtons on each header bind: true when the asset has a URL or has
	 * type "persistent". addActionButtons reads it right afterwards to choose the preview button
	 * and the extras label.
	 */
	private boolean hasPlayback = false;
	/**
	 * Attached to every action button built in this class, so the caller receives key events from
	 * all header buttons.
	 */
	private View.OnKeyListener keyListener;

	public DetailsAdapter(Product product, View.OnKeyListener keyListener) {
		this.product = product;
		this.keyListener = keyListener;
	}

	/**
	 * Shared by all header buttons through the create helpers; it plays sound 4 only when a button
	 * gains focus, not when it loses it.
	 */
	View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus)
				SoundManager.getInstance().play(4);
		}
	};

	/**
	 * Holds the header row's views; buttonLayout is the container whose children addActionButtons
	 * rebuilds on each bind.
	 */
	public class DetailsViewHolder extends RecyclerView.ViewHolder {

		public ImageView detailsImage;
		public LinearLayout buttonLayout;
		public TextView ratingText;
		public TextView detailsText;
		public TextView description;
		public TextView ratingGenreStudio;
		public TextView copyright;

		public DetailsViewHolder(View itemView) {
			super(itemView);
			detailsImage = (ImageView) itemView
					.findViewById(R.id.details_image);
			buttonLayout = (LinearLayout) itemView
					.findViewById(R.id.details_button_layout);
			ratingText = (TextView) itemView.findViewById(R.id.details_rating_text);
			detailsText = (TextView) itemView.findViewById(R.id.details_textview);
			description = (TextView) itemView.findViewById(R.id.details_description);
			ratingGenreStudio = (TextView) itemView.findViewById(R.id.details_rating_genre_studio);
			copyright = (TextView) itemView.findViewById(R.id.details_copyright);
		}

		/**
		 * Runs after bindRatingGenreStudio has filled the text. For each of the rating-reason,
		 * genre and studio labels it finds the first occurrence with indexOf, makes that span
		 * bold, and sets the result back. A label absent from the text is skipped, for example the
		 * rating reason when no rating description was written.
		 */
		public void styleLabels() {
			String ratingReasonLabel = ratingGenreStudio.getContext().getString(R.string.rating_reason);
			String genreLabel = ratingGenreStudio.getContext().getString(R.string.genre);
			String studioLabel = ratingGenreStudio.getContext().getString(R.string.studio);
			String text = ratingGenreStudio.getText().toString();
			SpannableString styledText = new SpannableString(text);
			if (text.contains(ratingReasonLabel)) {
				StyleSpan ratingReasonBold = new StyleSpan(Typeface.BOLD);
				int ratingReasonStart = text.indexOf(ratingReasonLabel);

				styledText.setSpan(ratingReasonBold, ratingReasonStart, ratingReasonStart
						+ ratingReasonLabel.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}
			if (text.contains(genreLabel)) {
				StyleSpan genreBold = new StyleSpan(Typeface.BOLD);
				int genreStart = text.indexOf(genreLabel);

				styledText.setSpan(genreBold, genreStart, genreStart
						+ genreLabel.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}
			if (text.contains(studioLabel)) {
				StyleSpan studioBold = new StyleSpan(Typeface.BOLD);
				int studioStart = text.indexOf(studioLabel);
				styledText.setSpan(studioBold, studioStart, studioStart
						+ studioLabel.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}
			ratingGenreStudio.setText(styledText);
		}
	}

	/**
	 * One row of up to three episode cells, each with a container view, thumbnail, number and
	 * title, all filled by bindEpisodes.
	 */
	public class EpisodeViewHolder extends RecyclerView.ViewHolder {

		public View episode1;
		public ImageView episodeImage1;
		public TextView episodeTitle1;
		public TextView episodeNumber1;

		public View episode2;
		public ImageView episodeImage2;
		public TextView episodeTitle2;
		public TextView episodeNumber2;

		public View episode3;
		public ImageView episodeImage3;
		public TextView episodeTitle3;
		public TextView episodeNumber3;

		public EpisodeViewHolder(View itemView) {
			super(itemView);
			episodeImage1 = (ImageView) itemView
					.findViewById(R.id.episode_image1);
			episodeNumber1 = (TextView) itemView
					.findViewById(R.id.episode_number1);
			episodeTitle1 = (TextView) itemView
					.findViewById(R.id.episode_title1);
			episode1 = itemView.findViewById(R.id.episode1);

			episodeImage2 = (ImageView) itemView
					.findViewById(R.id.episode_image2);
			episodeNumber2 = (TextView) itemView
					.findViewById(R.id.episode_number2);
			episodeTitle2 = (TextView) itemView
					.findViewById(R.id.episode_title2);
			episode2 = itemView.findViewById(R.id.episode2);

			episodeImage3 = (ImageView) itemView
					.findViewById(R.id.episode_image3);
			episodeNumber3 = (TextView) itemView
					.findViewById(R.id.episode_number3);
			episodeTitle3 = (TextView) itemView
					.findViewById(R.id.episode_title3);
			episode3 = itemView.findViewById(R.id.episode3);
		}
	}

	/**
	 * Looks up three clip cells, each with a container, an image and an icon view.
	 */
	public class ClipViewHolder extends RecyclerView.ViewHolder {

		public View clip1;
		public ImageView clipImage1;
		public ImageView clipIcon1;

		public View clip2;
		public ImageView clipImage2;
		public ImageView clipIcon2;

		public View clip3;
		public ImageView clipImage3;
		public ImageView clipIcon3;

		public ClipViewHolder(View itemView) {
			super(itemView);
			clipImage1 = (ImageView) itemView.findViewById(R.id.clip_image1);
			clipIcon1 = (ImageView) itemView.findViewById(R.id.clip_icon1);
			clip1 = itemView.findViewById(R.id.clip1);

			clipImage2 = (ImageView) itemView.findViewById(R.id.clip_image2);
			clipIcon2 = (ImageView) itemView.findViewById(R.id.clip_icon2);
			clip2 = itemView.findViewById(R.id.clip2);

			clipImage3 = (ImageView) itemView.findViewById(R.id.clip_image3);
			clipIcon3 = (ImageView) itemView.findViewById(R.id.clip_icon3);
			clip3 = itemView.findViewById(R.id.clip3);
		}
	}

	/**
	 * Keeps no view references; the row's content comes from the clips_title_item layout alone.
	 */
	public class ClipTitleViewHolder extends RecyclerView.ViewHolder {

		public ClipTitleViewHolder(View itemView) {
			super(itemView);
		}
	}

	/**
	 * Inflates an icon-plus-label button without attaching it (attachToRoot false), so the caller
	 * adds it to buttonLayout and wires its click and key listeners.
	 */
	private View createIconButton(DetailsViewHolder holder, ProductDetailsFragment.ItemType type,
			int resId, String text) {
		LinearLayout v = (LinearLayout) LayoutInflater
				.from(holder.itemView.getContext()).inflate(
						R.layout.details_button_icon, holder.buttonLayout,
						false);
		ImageView icon = (ImageView) v
				.findViewById(R.id.details_button_icon);
		icon.setImageResource(resId);
		TextView tv = (TextView) v.findViewById(R.id.details_button_text);
		tv.setText(text);
		v.setOnFocusChangeListener(focusChangeListener);
		return v;
	}

	/**
	 * Text-only counterpart of createIconButton using the details_button layout, with the same
	 * contract: detached, focus sound attached, click listener left to the caller.
	 */
	private View createButton(DetailsViewHolder holder, ProductDetailsFragment.ItemType type,
			String text) {
		LinearLayout v = (LinearLayout) LayoutInflater
				.from(holder.itemView.getContext()).inflate(R.layout.details_button,
						holder.buttonLayout, false);
		TextView tv = (TextView) v.findViewById(R.id.details_button_text);
		tv.setText(text);
		v.setOnFocusChangeListener(focusChangeListener);
		return v;
	}

	/**
	 * Like createButton, but also fills a separate price field, so callers pass the offer price
	 * apart from the Rent or Buy label.
	 */
	private View createPurchaseButton(DetailsViewHolder holder, ProductDetailsFragment.ItemType type,
			String price, String text) {
		LinearLayout v = (LinearLayout) LayoutInflater
				.from(holder.itemView.getContext()).inflate(
						R.layout.details_button_purchase, holder.buttonLayout,
						false);

		TextView tvPrice = (TextView) v.findViewById(R.id.details_button_price_text);
		tvPrice.setText(price);
		TextView tv = (TextView) v.findViewById(R.id.details_button_text);
		tv.setText(text);
		v.setOnFocusChangeListener(focusChangeListener);
		return v;
	}

	private void bindHeader(DetailsViewHolder holder) {

		Log.e("handleDetailsHeader", "PRODUCT = " + product);

		ImageLoader.load(holder.detailsImage, product.getThumbnailUrl());
		addActionButtons(holder);
		if(product.getDetail().getUsRating() != null && !product.getDetail().getUsRating().isEmpty())
			holder.ratingText.setText(product.getDetail().getUsRating());
		else
			holder.ratingText.setVisibility(View.GONE);
		holder.description.setText(product.getDetail().getDescription());
		holder.copyright.setText(product.getDetail().getCopyright());
		
		bindRatingGenreStudio(holder);
		
		// The feature line starts with the duration in minutes, then adds the year taken from the
		// first four characters of the release date, skipped when those read "null". Duration 120
		// and release date "2016-05-01" give "120 min | 2016 | " before any offers are added.
		String featureSpec = product.getDetail().getDuration() + " min" ;
		if(!product.getDetail().getReleaseDate().substring(0,4).equals("null") && !product.getDetail().getReleaseDate().substring(0,4).isEmpty()){
			featureSpec += " | " + product.getDetail().getReleaseDate().substring(0, 4) + " | ";
		}else{
			featureSpec += " | ";
		}

		// Only offers with hasUltra are added. An offer named exactly "UHD" gets a "4K " prefix
		// and any other name appears as is, so ultra offers named UHD and UHD Rental add "4K UHD |
		// UHD Rental | ".
		for(int i = 0; i < product.getDetail().getOffers().size(); i++) {
			String formatIndicator = "";
			if (product.getDetail().getOffers().get(i).hasUltra()) {
				if(product.getDetail().getOffers().get(i).getName().equals("UHD"))
					formatIndicator = "4K ";
				featureSpec += formatIndicator + product.getDetail().getOffers().get(i).getName() + " | ";
			}
		}
		featureSpec += " | ";
		
		holder.detailsText.setText(featureSpec);
	}

	/**
	 * index is the adapter position. Position p shows episodes 3p-3 through 3p-1 because position
	 * 0 is the header. Position 2 with 5 episodes gives indices 3, 4 and 5: cells 1 and 2 show
	 * Episode 4 and Episode 5, and cell 3 is hidden because 5 is not below the count.
	 */
	private void bindEpisodes(EpisodeViewHolder holder, int index) {
		int count = product.getDetail().getEpisodes().size();

		int index1 = index * 3 - 3;
		int index2 = index * 3 - 2;
		int index3 = index * 3 - 1;

		if (index1 < count) {
			// Shown again where a recycled row had hidden it.
			holder.episode1.setVisibility(View.VISIBLE);
			// The tag carries the episode's list index; onClick reads it to open that episode's
			// details.
			holder.episode1.setTag(Integer.valueOf(index1));
			holder.episodeImage1.setTag(Integer.valueOf(index1));
			Product episode = product.getDetail().getEpisodes().get(index1);
			holder.episode1.setOnClickListener(this);

			ImageLoader.load(holder.episodeImage1, episode.getThumbnailUrl());
			// Displayed numbers are one-based, so list index 0 shows "Episode 1".
			holder.episodeNumber1.setText("Episode " + (index1 + 1));
			holder.episodeTitle1.setText(episode.getTitle());
		} else {
			// GONE removes the cell from the layout, so a short final row does not keep an empty
			// slot.
			holder.episode1.setVisibility(View.GONE);
		}

		if (index2 < count) {
			holder.episode2.setVisibility(View.VISIBLE);
			holder.episode2.setTag(Integer.valueOf(index2));
			holder.episodeImage2.setTag(Integer.valueOf(index2));
			Product episode = product.getDetail().getEpisodes().get(index2);
			holder.episode2.setOnClickListener(this);

			ImageLoader.load(holder.episodeImage2, episode.getThumbnailUrl());
			holder.episodeNumber2.setText("Episode " + (index2 + 1));
			holder.episodeTitle2.setText(episode.getTitle());
		} else {
			holder.episode2.setVisibility(View.GONE);
		}

		if (index3 < count) {
			holder.episode3.setVisibility(View.VISIBLE);
			holder.episode3.setTag(Integer.valueOf(index3));
			holder.episodeImage3.setTag(index3);
			Product episode = product.getDetail().getEpisodes().get(index3);
			holder.episode3.setOnClickListener(this);

			ImageLoader.load(holder.episodeImage3, episode.getThumbnailUrl());
			holder.episodeNumber3
					.setText("Episode " + (index3 + 1));
			holder.episodeTitle3.setText(episode.getTitle());
		} else {
			holder.episode3.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds the header's buttons from scratch; clearing buttonLayout first keeps a rebind from
	 * stacking duplicates. Type 1 gets only play or purchase buttons and type 2 adds VIEW ALL
	 * EPISODES. Any other type can also get preview, trailer and extras buttons, depending on what
	 * its detail data holds.
	 */
	private void addActionButtons(DetailsViewHolder holder) {
		holder.buttonLayout.removeAllViews();
		hasPlayback = false;
		if (product.getProductType() == 1) {
			addPlayOrPurchaseButtons(holder);
		} else if (product.getProductType() == 2) {
			addPlayOrPurchaseButtons(holder);
			if (product.getProductType() == 2) {
				View episodeButton = createButton(holder, ProductDetailsFragment.ItemType.TypePlain,
						"VIEW ALL EPISODES");
				episodeButton.setOnKeyListener(keyListener);
				holder.buttonLayout.addView(episodeButton);
				// Returns to the previous screen through the activity's back handling instead of
				// opening a new one.
				episodeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SoundManager.getInstance().play(2);
						((MainActivity) v.getContext()).onBackPressed();
					}
				});
			}
		} else {
			// Must run before the checks below, because they read the hasPlayback value it sets.
			addPlayOrPurchaseButtons(holder);

			// The preview is offered only when the title is not playable and a clip manifest
			// exists; the trailer below needs only its own manifest URL.
			if (!hasPlayback && product.getDetail().getClipManifestUrl() != null) {
				View previewButton = createIconButton(holder, ProductDetailsFragment.ItemType.TypeIcon,
						R.drawable.preview_icon_selector, "10-MIN PREVIEW");
				previewButton.setOnKeyListener(keyListener);
				holder.buttonLayout.addView(previewButton);
				previewButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SoundManager.getInstance().play(2);
						((MainActivity) v.getContext()).openPlayer(product,
								ProductDetail.PlaybackType.PLAYBACK_PREVIEW,
								301);
					}
				});
			}
			if (product.getDetail().getTrailerManifestUrl() != null) {
				View trailerButton = createButton(holder, ProductDetailsFragment.ItemType.TypePlain,
						"TRAILER");
				trailerButton.setOnKeyListener(keyListener);
				holder.buttonLayout.addView(trailerButton);
				trailerButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SoundManager.getInstance().play(2);
						((MainActivity) v.getContext()).openPlayer(product,
								ProductDetail.PlaybackType.PLAYBACK_TRAILER,
								301);
					}
				});
			}

			// Both branches open the same extras screen. Only the label differs: EXTRAS for a
			// playable title and PREVIEW EXTRAS otherwise.
			if (hasPlayback) {
				if (product.getDetail() != null
						&& product.getDetail().getTvExtrasId() != null) {
					Log.e("test", "extras: "
							+ product.getDetail().getTvExtrasId());
					View extrasButton = createIconButton(holder,
							ProductDetailsFragment.ItemType.TypeIcon, R.drawable.extras_icon_selector,
							"EXTRAS");
					extrasButton.setOnKeyListener(keyListener);
					holder.buttonLayout.addView(extrasButton);
					extrasButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							SoundManager.getInstance().play(2);
							((MainActivity) v.getContext()).openExtras(product);
						}
					});
				}

			} else {
				if (product.getDetail() != null
						&& product.getDetail().getTvExtrasId() != null) {
					Log.e("test", "extras: "
							+ product.getDetail().getTvExtrasId());
					View extrasButton = createIconButton(holder,
							ProductDetailsFragment.ItemType.TypeIcon, R.drawable.extras_icon_selector,
							"PREVIEW EXTRAS");
					extrasButton.setOnKeyListener(keyListener);
					holder.buttonLayout.addView(extrasButton);
					extrasButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							SoundManager.getInstance().play(2);
							((MainActivity) v.getContext()).openExtras(product);
						}
					});
				}
			}
		}
	}

	/**
	 * Chooses between playing and buying. An asset with a URL gets a focused PLAY button. An asset
	 * of type "persistent" counts as playable but gets no button. Otherwise each UHD or UHD Rental
	 * offer with hasUltra gets a priced Rent or Buy button. A playable asset of type "rental" also
	 * gets a Buy button for each plain UHD offer. The final hasPlayback stays in the field for
	 * addActionButtons.
	 */
	private void addPlayOrPurchaseButtons(DetailsViewHolder holder) {
		hasPlayback = false;
		String text = "";
		if (product.getAsset() != null) {
			// Asset with a playable URL
			if (product.getAsset().getUrl() != null) {
				hasPlayback = true;
				View playButton = createButton(holder, ProductDetailsFragment.ItemType.TypePlain,
						"PLAY");
				playButton.setOnKeyListener(keyListener);
				holder.buttonLayout.addView(playButton);
				playButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SoundManager.getInstance().play(2);
						((MainActivity) v.getContext()).openPlayer(product,
								ProductDetail.PlaybackType.PLAYBACK_MOVIE,
								301);
					}
				});
				// Requests focus so PLAY starts as the focused button of the header.
				playButton.requestFocus();
			} else {
				// Persistent assets count as playable
				if (product.getAsset().getType().equals("persistent")) {
					hasPlayback = true;
				}
			}

			if(!hasPlayback){
        		for (Offer offer : product.getDetail().getOffers()) {
        			if (offer.hasUltra() && (offer.getName().equals("UHD") || offer.getName().equals("UHD Rental"))) {
        				// The label comes from isRental: a rental offer named UHD Rental reads
        				// "Rent UHD Rental", and a non-rental UHD offer reads "Buy UHD".
        				text = offer.isRental() ? "Rent " : "Buy ";
        				text += offer.getName();
        				View purchaseButton = createPurchaseButton(holder, ProductDetailsFragment.ItemType.TypePurchase, offer.getPrice(), text);
        				purchaseButton.setOnKeyListener(keyListener);
        				holder.buttonLayout.addView(purchaseButton);
        				purchaseButton.setOnClickListener(new View.OnClickListener() {
        					@Override
        					public void onClick(View v) {
        						SoundManager.getInstance().play(2);
                                ((MainActivity )v.getContext()).openPurchase(product, offer.isRental(), 40);
        					}
        				});
        				// When several offers match, each button requests focus as it is added, in
        				// loop order, so the last one added asks last.
        				purchaseButton.requestFocus();
        			}
        		}
			}else{
        		if(hasPlayback && product.getAsset().getType().equals("rental")){
			           // A rented title still gets a Buy button for the UHD offer
			            for(Offer offer : product.getDetail().getOffers()) {
			                // Only offers named exactly "UHD" match here, not "UHD Rental", and no
			                // focus request is made, so focus stays where the PLAY branch put it.
			                if(offer.hasUltra() && offer.getName().equals("UHD")) {
			                    text = "Buy ";
			                    text += offer.getName();
			                    View purchaseButton = createPurchaseButton(holder, ProductDetailsFragment.ItemType.TypePurchase, offer.getPrice(), text);
			                    purchaseButton.setOnKeyListener(keyListener);
			                    holder.buttonLayout.addView(purchaseButton);
			                    purchaseButton.setOnClickListener(new View.OnClickListener() {
			                        @Override
			                        public void onClick(View v) {
			                        	SoundManager.getInstance().play(2);
			                            ((MainActivity )v.getContext()).openPurchase(product, offer.isRental(), 40);
			                        }
			                    });
			                }
        				}
        		}
			}
		} else {
			// No asset: offer the UHD purchase or rental
			for (Offer offer : product.getDetail().getOffers()) {
				// Same matching and labels as the non-playable branch above; a product without an
				// asset always gets this purchase path and leaves hasPlayback false.
				if (offer.hasUltra() && (offer.getName().equals("UHD") || offer.getName().equals("UHD Rental"))) {
					text = offer.isRental() ? "Rent " : "Buy ";
					text += offer.getName();
					View purchaseButton = createPurchaseButton(holder,
							ProductDetailsFragment.ItemType.TypePurchase, offer.getPrice(), text);
					purchaseButton.setOnKeyListener(keyListener);
					holder.buttonLayout.addView(purchaseButton);
					purchaseButton
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									SoundManager.getInstance().play(2);
                                    ((MainActivity )v.getContext()).openPurchase(product, offer.isRental(), 40);
								}
							});
					purchaseButton.requestFocus();
				}
			}
		}
	}

	/**
	 * Builds the text block by appending coloured segments: each label in the details_text colour
	 * and each value in the details_secondary_text colour, with a newline before the genre and
	 * studio labels. The rating reason appears only when its description is non-null, non-empty
	 * and not the literal "null". The genre line is always present, even with no genres.
	 * styleLabels then bolds the labels.
	 */
	private void bindRatingGenreStudio(DetailsViewHolder holder){
		// Cleared first because every step below appends; without it a recycled holder would keep
		// the previous text.
		holder.ratingGenreStudio.setText("");
		String part;
		Spannable styledPart;
		if (product.getDetail().getUsRatingDescription() != null && !product.getDetail().getUsRatingDescription().equals("") && !product.getDetail().getUsRatingDescription().equals("null")) {
			part = holder.ratingGenreStudio.getContext().getString(R.string.rating_reason) + ": ";
			styledPart = new SpannableString(part);
			styledPart.setSpan(new ForegroundColorSpan(holder.ratingGenreStudio.getContext().getResources().getColor(R.color.details_text)), 0,
					styledPart.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.ratingGenreStudio.setText(styledPart);

			part = product.getDetail().getUsRatingDescription();
			styledPart = new SpannableString(part);
			styledPart.setSpan(new ForegroundColorSpan(holder.ratingGenreStudio.getContext().getResources().getColor(R.color.details_secondary_text)), 0,
					styledPart.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.ratingGenreStudio.append(styledPart);
        }

        part = "\n" + holder.ratingGenreStudio.getContext().getString(R.string.genre) + ": ";
        styledPart = new SpannableString(part);
        styledPart.setSpan(new ForegroundColorSpan(holder.ratingGenreStudio.getContext().getResources().getColor(R.color.details_text)), 0,
                styledPart.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.ratingGenreStudio.append(styledPart);

        part = "";
        // Capitalises the first letter of each genre and joins them with ", ", so ["drama",
        // "action"] becomes "Drama, Action". An empty list leaves nothing after the label.
        for (int i = 0; i < product.getDetail().getGenres().size(); i++) {
            String genre = product.getDetail().getGenres().get(i);
            part += genre.substring(0, 1).toUpperCase() + genre.substring(1);
            if (i < product.getDetail().getGenres().size() - 1) {
                part += ", ";
            }
        }

        styledPart = new SpannableString(part);
        styledPart.setSpan(new ForegroundColorSpan(holder.ratingGenreStudio.getContext().getResources().getColor(R.color.details_secondary_text)), 0,
                styledPart.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.ratingGenreStudio.append(styledPart);

        // The studio line is skipped when the value is null or the literal "null".
        if (product.getDetail().getStudio() != null && !product.getDetail().getStudio().equals("null")) {
            part = "\n" + holder.ratingGenreStudio.getContext().getString(R.string.studio) + ": ";
            styledPart = new SpannableString(part);
            styledPart.setSpan(new ForegroundColorSpan(holder.ratingGenreStudio.getContext().getResources().getColor(R.color.details_text)), 0,
                    styledPart.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.ratingGenreStudio.append(styledPart);

            part = product.getDetail().getStudio();
            styledPart = new SpannableString(part);
            styledPart.setSpan(new ForegroundColorSpan(holder.ratingGenreStudio.getContext().getResources().getColor(R.color.details_secondary_text)), 0,
                    styledPart.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.ratingGenreStudio.append(styledPart);
        }

		holder.styleLabels();
	}

	/**
	 * One header row, plus, for product type 1 with details, one row per three episodes rounded
	 * up. 7 episodes give 7/3 = 2, plus 1 for the remainder, so 4 items. Every other case shows
	 * only the header.
	 */
	@Override
	public int getItemCount() {
		int count = 0;
		count++;
		if (product.getProductType() != 0) {
			 if (product.getProductType() == 1
					&& product.getDetail() != null) {
				count += product.getDetail().getEpisodes().size() / 3;
				if (product.getDetail().getEpisodes().size() % 3 != 0)
					count++;
			} else if (product.getProductType() == 2
					&& product.getDetail() != null) {
				// No episode posters
			}
		}
		return count;
	}

	/**
	 * Maps positions to view types: 0 header, 1 episode row, 2 clip title, 3 clip row. With n
	 * episodes, positions 1 through ceil(n/3) are episode rows, the next position is the clip
	 * title, and later ones are clip rows. For 7 episodes, positions 1 to 3 are episodes, 4 is the
	 * title and 5 onwards are clips. Without episodes, position 1 is the title.
	 */
	@Override
	public int getItemViewType(int position) {
		int ret = 1;
		if (position == 0) {
			return 0;
		} else if (product.getDetail().getEpisodes() != null
				&& product.getDetail().getEpisodes().size() > 0) {
			int count = product.getDetail().getEpisodes().size();
			int next = count / 3;
			if (count % 3 != 0)
				next++;
			if (position > next) {
				if (position == next + 1)
					return 2;
				return 3;
			}
			ret = 1;
		} else {
			if (position == 1)
				return 2;
			ret = 3;
		}
		return ret;
	}

	/**
	 * Dispatches on the holder's class, not on the position; clip title and clip rows receive no
	 * data here.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof DetailsViewHolder) {
			bindHeader((DetailsViewHolder) holder);
		} else if (holder instanceof EpisodeViewHolder) {
			bindEpisodes((EpisodeViewHolder) holder, position);
		} else if (holder instanceof ClipTitleViewHolder) {

		}
	}

	/**
	 * Inflates the layout for each type that getItemViewType returns, without attaching it,
	 * because RecyclerView attaches item views itself. A type outside 0 to 3 leaves holder null.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		View v = null;
		switch (viewType) {
		case 0:
			v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.details_header, parent, false);
			holder = new DetailsViewHolder(v);
			break;
		case 1:
			v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.episode_item, parent, false);
			holder = new EpisodeViewHolder(v);
			break;
		case 2:
			v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.clips_title_item, parent, false);
			holder = new ClipTitleViewHolder(v);
			break;
		case 3:
			v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.clips_item, parent, false);
			holder = new ClipViewHolder(v);
			break;
		}

		return holder;
	}

	/**
	 * Reads the Integer index that bindEpisodes stored in the cell's tag and opens that episode as
	 * a product through MainActivity; only episode cells register this listener.
	 */
	@Override
	public void onClick(View v) {
		int index = (Integer) v.getTag();
		((MainActivity) v.getContext()).openProductDetails(product.getDetail().getEpisodes()
				.get(index), MainActivity.NavSection.MAIN_NAV_TO_DETAILS);
	}

}
