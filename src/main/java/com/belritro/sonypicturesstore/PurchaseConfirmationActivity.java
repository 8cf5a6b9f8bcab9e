/*
 * Shows a purchase summary for one product and places the order through the network layer.
 * onCreate collects the offer ids matching the rental or buy choice. With no stored access token,
 * it opens the login popup and goes no further. Otherwise it enqueues an OrderRequest with the
 * second argument false and shows the returned subtotal, tax and total. Pressing purchase sends
 * the same ids with true. Success hands the product back with result 104. Errors open
 * PopupActivity with the popup number as the request code, and onActivityResult turns some popup
 * answers into result 103 or 2 for this screen's caller.
 */
package com.belritro.sonypicturesstore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belritro.sonypicturesstore.analytics.ImageLoader;
import com.belritro.sonypicturesstore.analytics.SecureStore;
import com.belritro.sonypicturesstore.model.Offer;
import com.belritro.sonypicturesstore.model.Product;
import com.belritro.sonypicturesstore.network.NetworkManager;
import com.belritro.sonypicturesstore.network.ResponseListener;
import com.belritro.sonypicturesstore.network.request.ApiRequest;
import com.belritro.sonypicturesstore.network.request.ErrorResponse;
import com.belritro.sonypicturesstore.network.request.OrderRequest;
import com.belritro.ultra720.R;

import org.json.JSONArray;

public class PurchaseConfirmationActivity extends Activity implements
		View.OnClickListener {

	private Product product;
	private boolean isRental;

	/**
	 * The rental and buy sets are filled by the response listeners. Only the set matching isRental
	 * is filled during one visit.
	 */
	private String rentalPrice, buyPrice, displayPrice;
	private String rentalTax, buyTax, displayTax;
	private String rentalTotal, buyTotal, displayTotal;
	/**
	 * Offer ids sent with both the summary request and the purchase request; built once in
	 * onCreate.
	 */
	private JSONArray productIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase_confirmation);

		findViewById(R.id.purchase_confirmation_button_purchase).setOnClickListener(this);
		findViewById(R.id.purchase_confirmation_button_cancel).setOnClickListener(this);

		findViewById(R.id.purchase_confirmation_button_purchase).requestFocus();

		product = (Product) getIntent().getSerializableExtra("PRODUCT");
		isRental = getIntent().getExtras().getBoolean("PRODUCT_IS_RENTAL");

		final String title = product != null ? product.getTitle() : null;
		final String thumbnailUrl = product != null ? product.getThumbnailUrl() : null;

		ImageLoader.load((ImageView) findViewById(R.id.purchase_confirmation_image), thumbnailUrl);
		((TextView) findViewById(R.id.purchase_confirmation_content_title)).setText(title);

		final TextView rentalDescription = (TextView) findViewById(R.id.purchase_confirmation_rental_description);
		
		productIds = new JSONArray();
		
		// Rentals keep only offers named exactly "UHD Rental" and purchases only those named
		// "UHD". If no name matches, the array stays empty and is sent that way.
		if (isRental) {
			rentalDescription.setVisibility(View.VISIBLE);
			
			for (Offer offer : product.getDetail().getOffers()) {
				if (offer.getName().equals("UHD Rental")) {
					productIds.put(offer.getOfferId());
				}
			}
		} else {
			rentalDescription.setVisibility(View.INVISIBLE);
			
			for (Offer offer : product.getDetail().getOffers()) {
				if (offer.getName().equals("UHD")) {
					productIds.put(offer.getOfferId());
				}
			}
		}

		// An empty token counts as missing. Popup 2 asks the user to log in, and the summary
		// request is skipped.
		if (SecureStore.loadAccessToken(this) == null || SecureStore.loadAccessToken(this).length() <= 0) {
			showPopup(2);
			return;
		}

		if (isRental) {
			setLoading(true);

			// The second argument is false here and true in startPurchase; the response supplies
			// the subtotal, tax and total shown on screen.
			final OrderRequest orderRequest = new OrderRequest(this, false, "braintree", productIds);
			orderRequest.setListener(new ResponseListener() {
				@Override
				public void onNoConnection() {
					setLoading(false);
					showPopup(5);
				}

				@Override
				public void onSuccess(ApiRequest request, ApiRequest.ApiResponse response) {
	           		// The values are stored before switching threads so the Runnable, and later
	           		// startPurchase, read the same strings.
	           		rentalPrice = ((OrderRequest.OrderResponse) response).getSubtotal();
	           		rentalTax = ((OrderRequest.OrderResponse) response).getTax();
	           		rentalTotal = ((OrderRequest.OrderResponse) response).getTotal();
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {

							setLoading(false);
							
							((TextView) findViewById(R.id.purchase_confirmation_content_price)).setText(rentalPrice);
			           		((TextView) findViewById(R.id.purchase_confirmation_sales_tax_value)).setText(rentalTax);
			           		((TextView) findViewById(R.id.purchase_confirmation_order_total_value)).setText(rentalTotal);
						}
					});
				}

				@Override
				public void onError(ApiRequest request, Exception e) {
					setLoading(false);
					// Any error or non-success status shows the purchase error popup, 11, while a
					// lost connection shows popup 5.
					showPopup(11);
				}

				@Override
				public void onFailure(ApiRequest request, int statusCode, ErrorResponse error) {
					setLoading(false);
					showPopup(11);
				}
			});
			NetworkManager.getInstance().enqueue(orderRequest);
		} else {
			setLoading(true);

			final OrderRequest orderRequest = new OrderRequest(this, false, "braintree", productIds);
			orderRequest.setListener(new ResponseListener() {
				@Override
				public void onNoConnection() {
					setLoading(false);
					showPopup(5);
				}

				@Override
				public void onSuccess(ApiRequest request, ApiRequest.ApiResponse response) {
					buyPrice = ((OrderRequest.OrderResponse) response).getSubtotal();
					buyTax = ((OrderRequest.OrderResponse) response).getTax();
					buyTotal = ((OrderRequest.OrderResponse) response).getTotal();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							setLoading(false);
							
							((TextView) findViewById(R.id.purchase_confirmation_content_price)).setText(buyPrice);
							((TextView) findViewById(R.id.purchase_confirmation_sales_tax_value)).setText(buyTax);
							((TextView) findViewById(R.id.purchase_confirmation_order_total_value)).setText(buyTotal);
						}
					});
				}

				@Override
				public void onError(ApiRequest request, Exception e) {
					setLoading(false);
					showPopup(11);
				}

				@Override
				public void onFailure(ApiRequest request, int statusCode, ErrorResponse error) {
					setLoading(false);
					showPopup(11);
				}
			});
			NetworkManager.getInstance().enqueue(orderRequest);
		}
	}

	private void startPurchase () {
		
		if (isRental) {
			displayPrice = rentalPrice;
			displayTax = rentalTax;
			displayTotal = rentalTotal;
		} else {
			displayPrice = buyPrice;
			displayTax = buyTax;
			displayTotal = buyTotal;
		}

		setLoading(true);

		// Sends the same product ids as the summary, now with true as the second argument.
		final OrderRequest orderRequest = new OrderRequest(this, true, "braintree", productIds);
		orderRequest.setListener(new ResponseListener() {

			@Override
			public void onNoConnection() {
				setLoading(false);
				showPopup(5);
			}

			@Override
			public void onFailure(ApiRequest request, int statusCode, ErrorResponse error) {
				
				setLoading(false);
				
				// Only a 400 carrying the error id "sps:no_payment_methods" gets popup 12. Every
				// other 400 and every other status gets the generic purchase error, 11.
				if (statusCode == 400) { 
					Log.e("Purchase Error: ", error.getReason() + " Error ID: " + error.getErrorId());
					if (error.getErrorId().equals("sps:no_payment_methods")) {
						showPopup(12);
					} else {
						showPopup(11);
					}
				} else {
					showPopup(11);
				}
			}

			@Override
			public void onSuccess(ApiRequest request, ApiRequest.ApiResponse response) {
				
				setLoading(false);

				// Result 104 carries both the product and the rental flag back to this activity's
				// caller.
				final Intent i = new Intent();
				i.putExtra("PRODUCT", product);
				i.putExtra("PRODUCT_IS_RENTAL", isRental);
				setResult(104, i);
				finish();
			}

			@Override
			public void onError(ApiRequest request, Exception e) {

				setLoading(false);
				
				Log.e("Purchase Error", "Purchase Request: " + request + "\nException Status: " + e);
				showPopup(11);
			}
		});
		NetworkManager.getInstance().enqueue(orderRequest);
	}

	/**
	 * The popup number doubles as the request code, so onActivityResult can tell which popup is
	 * answering.
	 */
	public void showPopup(final int requestCode) {
		final Intent i = new Intent(this, PopupActivity.class);
		i.putExtra("EXTRA_REQUEST_CODE", requestCode);
		startActivityForResult(i, requestCode);
	}
	
	/**
	 * Posts its change to the UI thread itself, so the network callbacks may call it whatever
	 * thread they run on. A layout without loading_spinner makes it do nothing.
	 */
	public void setLoading(final boolean visible) {

		final ProgressBar spinner = (ProgressBar) findViewById(R.id.loading_spinner);

		if (spinner != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (visible) {
						spinner.setVisibility(View.VISIBLE);
					} else {
						spinner.setVisibility(View.GONE);
					}
				}
			});
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// For the two purchase error popups, only result 1 (left button) closes this screen with
		// result 103. Any other answer keeps it open so the user can try again.
		if (requestCode == 11) {
			if (resultCode == 1) {

				final Intent i = new Intent();
				i.putExtra("PRODUCT", product);
				setResult(103, i);
				finish();
			}
		} else if (requestCode == 12) {
			if (resultCode == 1) {

				final Intent i = new Intent();
				i.putExtra("PRODUCT", product);
				setResult(103, i);
				finish();
			}
		} else if (requestCode == 2) {
			if (resultCode == 1) {
				final Intent i = new Intent();
				setResult(2, i);
				finish();
			} else if (resultCode == 2) {
				final Intent i = new Intent();
				i.putExtra("PRODUCT", product);
				setResult(103, i);
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()) {
			case R.id.purchase_confirmation_button_purchase:
				startPurchase();
				break;
			// Cancel returns the same 103 result with the product as the error and login-decline
			// paths do.
			case R.id.purchase_confirmation_button_cancel:
				final Intent i = new Intent();
				i.putExtra("PRODUCT", product);
				setResult(103, i);
				finish();
				break;
		}
	}
}
