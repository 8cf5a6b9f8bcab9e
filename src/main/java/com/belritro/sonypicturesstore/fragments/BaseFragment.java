package com.belritro.sonypicturesstore.fragments;

import android.app.Fragment;

import com.belritro.sonypicturesstore.MainActivity;

/**
 * Base Fragment for screens hosted by MainActivity
 */
public abstract class BaseFragment extends Fragment {

    public BaseFragment() {

    }

    /**
     * The host must be a MainActivity or the cast throws. Returns null while detached.
     */
    public MainActivity getMainActivity() { return ((MainActivity) getActivity()); }

    /**
     * Hides MainActivity's spinner. Network callbacks call this on their own thread, and detached
     * fragments have no host, so nothing is touched without one and the spinner is read on the UI
     * thread.
     */
    protected void hideProgress() {
        final MainActivity main = getMainActivity();
        if(main != null) {
            main.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(main.isLoading()) {
                        main.setLoading(false);
                    }
                }
            });
        }
    }

    public boolean requiresSignIn() {
        return false;
    }
}
