/*
 * Drives the purchase flow end to end under Robolectric: a movie's JSON is fetched from the test
 * store, its details page is opened in the main activity, an offer button is clicked, and the
 * confirmation and thanks activities are started by hand from the intents the main activity
 * queued. Results are fed back into the main activity with receiveResult, so each step's result
 * code decides the next screen. The store's billing flag, the saved access token and the shadowed
 * network state are the shared state the tests change between clicks. The tests assert popup
 * request codes, the quote texts and the back stack depth.
 */
package com.belritro.sonypicturesstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritro.sonypicturesstore.analytics.SecureStore;
import com.belritro.sonypicturesstore.fragments.ProductDetailsFragment;
import com.belritro.sonypicturesstore.model.Offer;
import com.belritro.sonypicturesstore.model.Product;
import com.belritro.ultra720.R;

import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest extends App {

    /**
     * Every test here runs signed in as this account; one test swaps the token later.
     */
    @Override
    protected String account() {
        return "rowan.teller@example.com";
    }

    /** Opens the details of a movie as the store lists it; the product then holds its detail. */
    private Product details(long id) throws Exception {
        // Reads the movie straight from the running store's API, so the product carries the same
        // data the app's own requests would get.
        String json = new String(new URL(store.origin() + "/api/store/movie/" + id).openStream().readAllBytes());
        Product product = new Product(new JSONObject(json));
        // settle runs after navigation so the details fragment and its offer buttons exist before
        // a caller clicks one.
        main.openProductDetails(product, MainActivity.NavSection.MAIN_NAV_TO_DETAILS);
        App.settle();
        return product;
    }

    /** The details of a movie, its button labelled label clicked: the confirmation with its quote. */
    private PurchaseConfirmationActivity confirm(long id, String label) throws Exception {
        details(id);
        assertTrue(click(main.getWindow().getDecorView(), label));
        return open();
    }

    /**
     * follow starts the activity the main activity last queued, so this only works right after a
     * click or openPurchase that launched the confirmation.
     */
    private PurchaseConfirmationActivity open() throws Exception {
        PurchaseConfirmationActivity confirm = App.follow(main);
        App.settle();
        return confirm;
    }

    /**
     * Depth-first search for the first TextView whose text equals label. The click goes to its
     * parent, the view that holds the listener. It returns true as soon as a click is handled, so
     * later matches are never clicked.
     */
    private static boolean click(View v, String label) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(label))
            return ((View) v.getParent()).performClick();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (click(((ViewGroup) v).getChildAt(i), label)) return true;
        return false;
    }

    /**
     * The rental notice text that the rent test expects both screens to show and the buy test
     * expects the thanks screen to omit.
     */
    private static final String RENTAL = "This is a rental. Once you start watching, you have a limited time to finish.";

    /** The confirmation closed with 103; request 40 shows the title's details again. */
    private void back(PurchaseConfirmationActivity confirm) {
        assertTrue(confirm.isFinishing());
        assertEquals(103, shadowOf(confirm).getResultCode());
        // The depth is taken before the result is delivered so the assert below can require
        // exactly one new entry, the re-shown details page.
        int shown = main.getFragmentManager().getBackStackEntryCount();
        shadowOf(main).receiveResult(confirm.getIntent(), 103, shadowOf(confirm).getResultIntent());
        App.settle();
        assertEquals(shown + 1, main.getFragmentManager().getBackStackEntryCount());
        assertTrue(details().contains("Buy UHD"));
    }

    private String details() {
        assertTrue(main.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof ProductDetailsFragment);
        return App.texts(main.getWindow().getDecorView());
    }

    /**
     * getNextStartedActivity removes the intent from the shadow's queue, so each call reads a
     * different started activity. A missing extra gives -1.
     */
    private int popup(Activity from) {
        return shadowOf(from).getNextStartedActivity().getIntExtra("EXTRA_REQUEST_CODE", -1);
    }

    /** Purchase: unpaid gives popup 12 and the screen stays; paid: thanks (40/104 → 50), continue → details with PLAY. */
    private PurchaseThanksActivity purchase(PurchaseConfirmationActivity confirm) throws Exception {
        // The first click is made while billing is unpaid. The test expects popup 12 and the
        // screen stays open, so the second click after setBillingPaid can reuse the same activity.
        confirm.findViewById(R.id.purchase_confirmation_button_purchase).performClick();
        App.settle();
        assertEquals(12, popup(confirm));
        assertFalse(confirm.isFinishing());
        store.setBillingPaid(true);
        confirm.findViewById(R.id.purchase_confirmation_button_purchase).performClick();
        App.settle();
        assertTrue(confirm.isFinishing());
        shadowOf(main).receiveResult(confirm.getIntent(), shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        // peek leaves the intent queued, because follow must still take it to start the thanks
        // activity.
        assertEquals(50, shadowOf(main).peekNextStartedActivityForResult().requestCode);
        return App.follow(main);
    }

    private void thanksContinue(PurchaseThanksActivity thanks) {
        thanks.findViewById(R.id.purchase_thanks_continue_button).performClick();
        // The thanks result goes back to main, which is expected to show the details page again
        // with PLAY now on it.
        shadowOf(main).receiveResult(thanks.getIntent(), shadowOf(thanks).getResultCode(), shadowOf(thanks).getResultIntent());
        App.settle();
        assertTrue(details().contains("PLAY"));
    }

    @Test
    public void buyShowsTheQuoteThenPopup12UnpaidAndWhenPaidThanksAndPlay() throws Exception {
        PurchaseConfirmationActivity confirm = confirm(1002, "Buy UHD");
        // Only the "UHD" offer is quoted (19.99), not the HD one; tax at the data's 8.25 %.
        assertEquals("Confirm your order\nThe Lantern Keepers\nPrice\n19.99\nSales tax\n1.65\nOrder total\n21.64\nPurchase\nCancel\n",
                App.texts(confirm.getWindow().getDecorView()));
        // The poster loads after the texts, so the test waits for a drawable rather than checking
        // it once.
        assertTrue(App.settle(() -> ((ImageView) confirm.findViewById(R.id.purchase_confirmation_image)).getDrawable() != null));
        PurchaseThanksActivity thanks = purchase(confirm);
        assertFalse(App.texts(thanks.getWindow().getDecorView()).contains(RENTAL));
        thanksContinue(thanks);
    }

    @Test
    public void rentQuotesTheRentalOfferAndBothScreensShowTheRentalNotes() throws Exception {
        PurchaseConfirmationActivity confirm = confirm(1004, "Rent UHD Rental");
        assertTrue(App.texts(confirm.getWindow().getDecorView())
                .contains("Saltwater Requiem\n" + RENTAL + "\nPrice\n3.99\nSales tax\n0.33\nOrder total\n4.32\n"));
        PurchaseThanksActivity thanks = purchase(confirm);
        assertTrue(App.texts(thanks.getWindow().getDecorView()).contains(RENTAL));
        thanksContinue(thanks);
    }

    @Test
    public void notSignedInTheConfirmationAsksToSignInYesOpensActivationNoReturnsToTheDetails() throws Exception {
        // With no token saved, the confirmation asks for sign-in, which is popup 2, instead of
        // quoting.
        SecureStore.saveAccessToken(main, null);
        PurchaseConfirmationActivity confirm = confirm(1002, "Buy UHD");
        assertEquals(2, popup(confirm));
        // Answering the sign-in popup with 1 closes the confirmation with 2, and main reacts to 2
        // by starting the activation screen.
        shadowOf(confirm).receiveResult(new Intent(confirm, PopupActivity.class), 1, null);
        assertEquals(2, shadowOf(confirm).getResultCode());
        shadowOf(main).receiveResult(confirm.getIntent(), 2, shadowOf(confirm).getResultIntent());
        assertEquals(ActivationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A fresh confirmation is opened, and popup() only clears its queued sign-in popup. Answer
        // 2 then closes the confirmation with 103, the same way back from cancel does.
        confirm = confirm(1002, "Buy UHD");
        popup(confirm);
        shadowOf(confirm).receiveResult(new Intent(confirm, PopupActivity.class), 2, null);
        back(confirm);
    }

    @Test
    public void cancelReturnsToTheDetails() throws Exception {
        PurchaseConfirmationActivity confirm = confirm(1002, "Rent UHD Rental");
        confirm.findViewById(R.id.purchase_confirmation_button_cancel).performClick();
        back(confirm);
    }

    @Test
    public void aFailedQuoteShowsPopup5WithoutNetworkAnd11WhenNoOfferIsNamedExactlyUhd() throws Exception {
        Product product = details(1002);
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The active network is removed before the click, so the quote fails locally and the test
        // expects popup 5.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertTrue(click(main.getWindow().getDecorView(), "Buy UHD"));
        assertEquals(5, popup(open()));

        // Names are matched exactly: with "uhd" no offer id is sent and the store refuses the quote.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Only the first offer is replaced. openPurchase then reopens the confirmation directly,
        // without clicking a details button.
        product.getDetail().getOffers().set(0, new Offer(new JSONObject("{\"offer_id\":10021,\"name\":\"uhd\"}")));
        main.openPurchase(product, false, 40);
        assertEquals(11, popup(open()));
    }

    @Test
    public void purchaseRefusalsOtherThanNoPaymentMethodShowPopup11() throws Exception {
        // A token for a second account that the store issues; the price still quotes before the
        // purchase is refused.
        SecureStore.saveAccessToken(main, store.issueToken("avery.quill@example.com"));
        main.openPurchase(details(1001), false, 40);
        PurchaseConfirmationActivity confirm = open();
        assertEquals("24.99", ((TextView) confirm.findViewById(R.id.purchase_confirmation_content_price)).getText().toString());
        // 400 sps:already_owned
        confirm.findViewById(R.id.purchase_confirmation_button_purchase).performClick();
        App.settle();
        assertEquals(11, popup(confirm));
        // 401 (not a 400 ErrorResponse)
        SecureStore.saveAccessToken(main, "stale");
        confirm.findViewById(R.id.purchase_confirmation_button_purchase).performClick();
        App.settle();
        assertEquals(11, popup(confirm));
        assertFalse(confirm.isFinishing());
    }
}
