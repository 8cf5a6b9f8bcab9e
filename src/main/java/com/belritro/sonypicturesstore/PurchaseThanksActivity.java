/*
 * Confirms a finished purchase. It shows the product thumbnail taken from the PRODUCT extra, and
 * the rental note only when PRODUCT_IS_RENTAL is true. Its single continue button returns result
 * 103 with the same product to the caller, matching what the cancel path of the confirmation
 * screen sends.
 */
package com.belritro.sonypicturesstore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritro.sonypicturesstore.analytics.ImageLoader;
import com.belritro.sonypicturesstore.model.Product;
import com.belritro.ultra720.R;

public class PurchaseThanksActivity extends Activity implements View.OnClickListener {

	private Product product;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase_thanks);

		product = (Product) getIntent().getSerializableExtra("PRODUCT");
		boolean isRental = getIntent().getExtras().getBoolean("PRODUCT_IS_RENTAL");
		final String thumbnailUrl = product != null ? product.getThumbnailUrl() : null;

		ImageLoader.load((ImageView) findViewById(R.id.purchase_thanks_image), thumbnailUrl);

		final TextView rentalDescription = (TextView) findViewById(R.id.purchase_thanks_rental_description);

		// INVISIBLE rather than GONE keeps the note's space, so the layout does not shift between
		// rentals and purchases.
		if (isRental) {
			rentalDescription.setVisibility(View.VISIBLE);
		} else {
			rentalDescription.setVisibility(View.INVISIBLE);
		}

		findViewById(R.id.purchase_thanks_continue_button).setOnClickListener(this);
		// Focus starts on continue, so select dismisses the screen without moving focus first.
		findViewById(R.id.purchase_thanks_continue_button).requestFocus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.purchase_thanks_continue_button:
			final Intent i = new Intent();
			i.putExtra("PRODUCT", product);
			setResult(103, i);
			finish();
			break;

		default:
			break;
		}
	}
}
