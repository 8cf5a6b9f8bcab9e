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

    public boolean requiresSignIn() {
        return false;
    }
}
