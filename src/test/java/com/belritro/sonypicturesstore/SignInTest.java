/*
 * Tests sign-in and the account page against the store service that App provides as store: code
 * activation in ActivationActivity, the token SecureStore saves encrypted, and account loads that
 * are left, fail or are retried. Popups start as activities identified by their
 * EXTRA_REQUEST_CODE, and the tests answer them by hand with receiveResult and a result code.
 * SecureStore's static cache is cleared before each test and at chosen points, so a token can only
 * come from its saved file.
 */
package com.belritro.sonypicturesstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belritro.sonypicturesstore.analytics.SecureStore;
import com.belritro.sonypicturesstore.fragments.AccountFragment;
import com.belritro.sonypicturesstore.fragments.HelpFragment;
import com.belritro.ultra720.R;

import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends App {
    private static final String AVERY = "avery.quill@example.com";

    @Before
    public void setUp() throws Exception {
        // Also cleared before each test, so a token cached by an earlier test cannot satisfy a
        // later check.
        forgetSecureStoreCache();
    }

    private Intent nextPopup(int code) {
        Intent popup = shadowOf(main).getNextStartedActivity();
        // getNextStartedActivity consumes the intent; -1 as the default makes a missing extra fail
        // against any expected code.
        assertEquals(code, popup.getIntExtra("EXTRA_REQUEST_CODE", -1));
        return popup;
    }

    /** As a new process would: SecureStore's in-memory key and token are gone, only the files stay. */
    private static void forgetSecureStoreCache() {
        // The fields are set by name, so renaming them in SecureStore breaks these tests only when
        // they run.
        ReflectionHelpers.setStaticField(SecureStore.class, "accessToken", null);
        ReflectionHelpers.setStaticField(SecureStore.class, "secretKey", null);
    }

    private static String userCode(ActivationActivity activation) {
        TextView code = activation.findViewById(R.id.activation_code_text);
        // The code view starts empty and is filled once the code request answers, so this waits on
        // its text rather than a fixed time.
        App.settle(() -> code.getText().length() > 0);
        return code.getText().toString();
    }

    private Object topFragment() {
        return main.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void signInFromTheLibraryActivatesTheCodeStoresTheTokenAndOpensTheAccount() throws Exception {
        main.findViewById(R.id.library_button).performClick();
        // The library click opens popup 2; answering it with 1 leads on to the activation screen.
        shadowOf(main).receiveResult(nextPopup(2), 1, null);
        // peek leaves the intent queued for App.follow and keeps it, so the activation result can
        // be delivered back to main later.
        Intent request = shadowOf(main).peekNextStartedActivity();
        ActivationActivity activation = App.follow(main);
        String code = userCode(activation);
        assertTrue(((TextView) activation.findViewById(R.id.activation_url_text)).getText().toString()
                .contains(store.origin() + "/activate"));

        assertTrue(store.activate(code, AVERY));
        assertTrue(App.settle(activation::isFinishing));
        assertEquals(1, shadowOf(activation).getResultCode());

        // Cleared again so the account page must read the token that activation saved to the file.
        forgetSecureStoreCache();
        shadowOf(main).receiveResult(request, 1, null);
        App.settle();
        assertTrue(topFragment() instanceof AccountFragment);
        assertTrue(App.texts(main.getWindow().getDecorView()).contains(AVERY));
    }

    @Test
    public void pendingPollsContinueUntilActivatedAndAnExpiredCodeEndsActivation() throws Exception {
        ActivationActivity activation = Robolectric.buildActivity(ActivationActivity.class).setup().get();
        String code = userCode(activation);
        // Waits 2.5 s with the code still unactivated; the screen must keep polling and stay open
        // meanwhile.
        Thread.sleep(2500);
        assertFalse(activation.isFinishing());
        store.activate(code, AVERY);
        assertTrue(App.settle(activation::isFinishing));
        assertEquals(1, shadowOf(activation).getResultCode());

        SecureStore.saveAccessToken(activation, null);
        // The next code expires in 1, so it lapses unactivated; the screen must then finish with
        // result 0 and leave no token.
        store.setActivationExpiresIn(1);
        activation = Robolectric.buildActivity(ActivationActivity.class).setup().get();
        userCode(activation);
        assertTrue(App.settle(activation::isFinishing));
        assertEquals(0, shadowOf(activation).getResultCode());
        assertEquals("", SecureStore.loadAccessToken(activation));
    }

    @Test
    public void activationCancelledFromSettingsLandsOnWhatsNewWithItsTilesAndHomeSelected() throws Exception {
        main.findViewById(R.id.settings_button).performClick();
        BrowseTest.subNav(main, 3);
        shadowOf(main).receiveResult(nextPopup(2), 1, null);
        Intent request = shadowOf(main).getNextStartedActivity();
        // Built from the request intent directly rather than through main, so its result code can
        // be read and passed on by hand.
        ActivityController<ActivationActivity> activation = Robolectric.buildActivity(ActivationActivity.class, request).setup();
        activation.get().onBackPressed();
        // The host destroys the finished screen, which ends its polling.
        activation.pause().stop().destroy();
        shadowOf(main).receiveResult(request, shadowOf(activation.get()).getResultCode(), null);
        App.settle();
        // Cancelling must select home, not settings, and home's list must show a known title.
        assertTrue(main.findViewById(R.id.home_button).isSelected() && !main.findViewById(R.id.settings_button).isSelected());
        assertTrue(App.texts(main.findViewById(R.id.fragment_container)).contains("The Ninth Meridian"));
    }

    @Test
    public void aFailedCodeRequestHidesTheSpinnerAndLaterRequestsStillAnswer() throws Exception {
        // With the store down, the activation screen's code request fails and the spinner must end
        // hidden.
        store.stop();
        ActivationActivity[] activation = new ActivationActivity[1];
        withWorkerHeld(() -> activation[0] = Robolectric.buildActivity(ActivationActivity.class).setup().get());
        assertFalse(activation[0].findViewById(R.id.loading_spinner).isShown());
        // A new store and a fresh token follow; the account load must still be answered after the
        // earlier failure.
        store = App.startStore();
        SecureStore.saveAccessToken(main, store.issueToken(AVERY));
        main.showAccount();
        App.settle();
        assertTrue(App.texts(main.getWindow().getDecorView()).contains("Welcome, Avery"));
    }

    @Test
    public void leavingTheAccountPageBeforeItLoadsOrFailsKeepsLaterRequestsAnswering() {
        // One valid token and one the store rejects, so the page is left both before a success and
        // before a failure arrives.
        for (String token : new String[] {store.issueToken(AVERY), "not-a-token"}) {
            SecureStore.saveAccessToken(main, token);
            withWorkerHeld(() -> {
                main.showAccount();
                // Runs the main-looper work so the account request is under way before home is
                // clicked.
                shadowOf(Looper.getMainLooper()).idle();
                main.findViewById(R.id.home_button).performClick();
            });
        }
        SecureStore.saveAccessToken(main, store.issueToken(AVERY));
        main.showAccount();
        App.settle();
        assertTrue(App.texts(main.getWindow().getDecorView()).contains("Welcome, Avery"));
    }

    @Test
    public void leavingTheAccountPageAsItsAnswerIsPostedToItDoesNotCrash() throws Exception {
        SecureStore.saveAccessToken(main, store.issueToken(AVERY));
        // Starts the account load inside App.answerWithoutRunning; the home click afterwards
        // leaves the page, and home's list must still show without a crash.
        App.answerWithoutRunning(() -> {
            main.showAccount();
            shadowOf(Looper.getMainLooper()).idle();
        });
        main.findViewById(R.id.home_button).performClick();
        App.settle();
        assertTrue(App.texts(main.findViewById(R.id.fragment_container)).contains("The Ninth Meridian"));
    }

    @Test
    public void theTokenIsStoredEncryptedAndReadBack() throws Exception {
        String token = store.issueToken(AVERY);
        SecureStore.saveAccessToken(main, token);
        byte[] file = Files.readAllBytes(main.getFileStreamPath("sps.ACCESS_TOKEN").toPath());
        // ISO-8859-1 maps every byte to one char, so any file content decodes and a plain copy of
        // the token would be found.
        assertFalse(new String(file, "ISO-8859-1").contains(token));
        forgetSecureStoreCache();
        assertEquals(token, SecureStore.loadAccessToken(main));
    }

    @Test
    public void accountPageWelcomesTheUserAndLogoutClearsTheTokenAndShowsHelp() {
        SecureStore.saveAccessToken(main, store.issueToken(AVERY));
        main.findViewById(R.id.settings_button).performClick();
        ViewGroup list = main.findViewById(R.id.sub_navigation_list_layout);
        ((ViewGroup) list.getChildAt(3)).getChildAt(0).performClick();
        App.settle();
        String texts = App.texts(main.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Welcome, Avery") && texts.contains(AVERY));

        main.findViewById(R.id.logout_button).performClick();
        // Logout opens popup 3; answering it with 2 must clear the token and show help.
        shadowOf(main).receiveResult(nextPopup(3), 2, null);
        App.settle();
        assertEquals("", SecureStore.loadAccessToken(main));
        assertTrue(topFragment() instanceof HelpFragment);
    }

    @Test
    public void aFailedAccountLoadShowsPopup5WhoseRetryReloads() {
        // The store rejects this token, so the load fails and popup 5 opens.
        SecureStore.saveAccessToken(main, "not-a-token");
        main.showAccount();
        App.settle();
        Intent popup = nextPopup(5);
        // A valid token is saved before the retry answer 4, so the reload succeeds and shows the
        // welcome.
        SecureStore.saveAccessToken(main, store.issueToken(AVERY));
        shadowOf(main).receiveResult(popup, 4, null);
        App.settle();
        assertTrue(App.texts(main.getWindow().getDecorView()).contains("Welcome, Avery"));
    }
}
