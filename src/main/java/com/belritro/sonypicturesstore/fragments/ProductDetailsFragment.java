/*
 * Loads and shows one product's details screen. loadDetails sends a product request and, when an
 * access token is stored, an entitlements request. loadCount counts finished parts so the loading
 * indicator hides only after both; a missing token counts as one finished part. Results update the
 * view and adapter on the UI thread, and any failure opens a popup for request code 5. That
 * popup's result either ends the task, reopens this product or shows the popup again, and up and
 * down keys resize the bottom section.
 */
package com.belritro.sonypicturesstore.fragments;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belritro.sonypicturesstore.MainActivity;
import com.belritro.sonypicturesstore.PopupActivity;
import com.belritro.sonypicturesstore.adapters.DetailsAdapter;
import com.belritro.sonypicturesstore.analytics.ImageLoader;
import com.belritro.sonypicturesstore.analytics.SecureStore;
import com.belritro.sonypicturesstore.model.Product;
import com.belritro.sonypicturesstore.network.NetworkManager;
import com.belritro.sonypicturesstore.network.ResponseListener;
import com.belritro.sonypicturesstore.network.request.ApiRequest;
import com.belritro.sonypicturesstore.network.request.EntitlementsRequest;
import com.belritro.sonypicturesstore.network.request.ErrorResponse;
import com.belritro.sonypicturesstore.network.request.ProductRequest;
import com.belritro.ultra720.R;

public class ProductDetailsFragment extends BaseFragment implements View.OnKeyListener
{
	private static String TAG = ProductDetailsFragment.class.getSimpleName();
	private Product product;
	private DetailsAdapter detailsAdapter;
	/**
	 * Finished parts of the current load, from 0 to 2; hideProgress runs when it reaches 2.
	 * onResume resets it before reloading.
	 */
	private int loadCount = 0;
	/**
	 * Limits the playback popup to one showing per fragment instance; it is never reset.
	 */
	private boolean playbackUnavailableShown = false;

	public enum ItemType
	{
		TypePurchase,
		TypeIcon,
		TypePlain
	}

	/**
	 * view must be the inflated layout holding the details views, and product must already be set
	 * from the arguments.
	 */
	private void loadDetails(final View view)
	{
		showProgress();
		ProductRequest productRequest = new ProductRequest(getMainActivity(), product.getDetailsUrl());
		productRequest.setListener(new ResponseListener()
		{
			@Override
			public void onNoConnection()
			{
				hideProgress();
				startPopupForResult(5);
			}

			@Override
			public void onError(ApiRequest request, Exception error)
			{
				hideProgress();
				startPopupForResult(5);
			}

			@Override
			public void onSuccess(ApiRequest request, ApiRequest.ApiResponse response)
			{
				// Stores the fetched detail on the shared product before the UI runnable reads it.
				// The entitlements callback works on the same product object.
				product.setDetail(((ProductRequest.ProductResponse)response).getProduct());
				loadCount++;

				// This is null when the fragment is not attached. The view update is then skipped,
				// but the counter has already advanced.
				if(getMainActivity() != null)
				{
					getMainActivity().runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							// Type 1 labels the detail's sequence as a season and type 2 as an
							// episode; other types hide the label. For example, type 2 with
							// sequence 3 shows "Episode 3".
							if (product.getProductType() == 1)
							{
								view.findViewById(R.id.details_episode_season_number).setVisibility(View.VISIBLE);
								((TextView)view.findViewById(R.id.details_episode_season_number)).setText("Season " + product.getDetail().getSequence());
							}
							else if (product.getProductType() == 2)
							{
								view.findViewById(R.id.details_episode_season_number).setVisibility(View.VISIBLE);
								((TextView)view.findViewById(R.id.details_episode_season_number)).setText("Episode " + product.getDetail().getSequence());
							}
							else
							{
								view.findViewById(R.id.details_episode_season_number).setVisibility(View.INVISIBLE);
							}

							((TextView) view.findViewById(R.id.details_title)).setText(product.getTitle());

							ImageView imageView = (ImageView) view.findViewById(R.id.details_bg_image);
							ImageLoader.load(imageView, product.getBackgroundUrl());
							// Each successful load builds a new adapter, and the entitlements
							// callback refreshes it only if it already exists.
							detailsAdapter = new DetailsAdapter(product, ProductDetailsFragment.this);
							RecyclerView details = (RecyclerView)view.findViewById(R.id.details_recycler);
							details.setAdapter(detailsAdapter);
							details.setLayoutManager(new LinearLayoutManager(getActivity()));
							detailsAdapter.notifyDataSetChanged();

							view.findViewById(R.id.details_recycler).requestFocus();
						}
					});
				}

				if (loadCount == 2)
					hideProgress();
			}

			@Override
			public void onFailure(ApiRequest request, int statusCode, ErrorResponse error)
			{
				hideProgress();
				startPopupForResult(5);
			}
		});
		NetworkManager.getInstance().enqueue(productRequest);

		// Without a stored token no entitlements are fetched, and the else branch counts that part
		// as done at once.
		if (SecureStore.loadAccessToken(getActivity()).length() > 0)
		{
			EntitlementsRequest entitlementsRequest = new EntitlementsRequest(getActivity(), product.getDetailsUrl());
			entitlementsRequest.setListener(new ResponseListener()
			{
				@Override
				public void onNoConnection()
				{
					hideProgress();
					startPopupForResult(5);
				}

				@Override
				public void onError(ApiRequest request, Exception error)
				{
					hideProgress();
					startPopupForResult(5);
				}

				@Override
				public void onSuccess(ApiRequest request, final ApiRequest.ApiResponse response)
				{
					loadCount++;
					if (getMainActivity() != null)
					{
						getMainActivity().runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								product.setAsset(((EntitlementsRequest.EntitlementsResponse)response).getEntitlements());
								// No adapter yet when the details load failed.
								if (detailsAdapter != null)
									detailsAdapter.notifyDataSetChanged();


								// Shows popup 14 when the entitlement's type is "persistent" but
								// it has no URL. playbackUnavailableShown limits this to once.
								if (product.getAsset() != null && product.getAsset().getType().equals("persistent") &&
									product.getAsset().getUrl() == null && !playbackUnavailableShown)
								{
									getMainActivity().showPopup(14);
									playbackUnavailableShown = true;
								}
							}
						});
					}

					if (loadCount == 2)
						hideProgress();
				}

				@Override
				public void onFailure(ApiRequest request, int statusCode, ErrorResponse error)
				{
					hideProgress();
					startPopupForResult(5);
				}
			});
			NetworkManager.getInstance().enqueue(entitlementsRequest);
		}
		else
		{
			loadCount++;
			if (loadCount == 2)
				hideProgress();
		}
	}

	/**
	 * Sets the details section's weight to 1.0 for down or 0.5 for up and reports whether it
	 * changed. Trace: at 0.5, down sets 1.0 and returns true; a second down finds 1.0 and returns
	 * false, leaving the key unconsumed. It also returns false when there is no view.
	 */
	private boolean resizeSection(boolean down)
	{
		if (getView() == null)
		{
			return false;
		}

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)getView().findViewById(R.id.details_section).getLayoutParams();
		if (down && params.weight == 1.0f || !down && params.weight == 0.5f)
		{
			return false;
		}

		params.weight = down ? 1.0f : 0.5f;

		getView().findViewById(R.id.details_section).setLayoutParams(params);

		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View view = inflater.inflate(R.layout.fragment_product_details, container, false);
		Bundle args = getArguments();
		// The caller must put the product in the arguments under this key; loadDetails reads it
		// right away.
		this.product = (Product)args.getSerializable("EXTRA_PRODUCT");

		loadDetails(view);

		// enableTransitionType needs API 16. The section must also declare a LayoutTransition,
		// because getLayoutTransition returns null otherwise.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			ViewGroup bottomSection = (ViewGroup)view.findViewById(R.id.details_section);
			LayoutTransition transition = bottomSection.getLayoutTransition();
			transition.enableTransitionType(LayoutTransition.CHANGING);
		}

		return view;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		// The action is not checked, so key down and key up both get here. The second event of the
		// pair finds the weight already set and returns false.
		Log.i(TAG, "keyCode: " + keyCode + ", action: " + event.getAction());

		if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
		{
			return resizeSection(false);
		}
		else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
		{
			return resizeSection(true);
		}

		return false;
	}

	private void showProgress()
	{

		getMainActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				getMainActivity().setLoading(true);
			}
		});
	}

	public void startPopupForResult(int requestCode)
	{
		// A load failing after the page was left has no host to show the popup on.
		if (getActivity() == null)
			return;
		Intent intent = new Intent(getActivity(), PopupActivity.class);
		intent.putExtra("EXTRA_REQUEST_CODE", requestCode);
		startActivityForResult(intent, requestCode);
	}

	public boolean isNetworkAvailable()
	{
		ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Result code 3 closes the whole task. Otherwise the product reopens if a network is
		// connected, or the popup shows again until one is connected or the user quits.
		if (requestCode == 5)
		{
			if (resultCode == 3)
			{
				getActivity().finishAndRemoveTask();
			}
			else if (isNetworkAvailable())
			{
				getMainActivity().openProductDetails(this.product, MainActivity.NavSection.MAIN_NAV_TO_DETAILS);
			}
			else
			{
				startPopupForResult(5);
			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// reload the details page
		loadCount = 0;
		loadDetails(getView());
	}
}
