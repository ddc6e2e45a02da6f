package com.obrotia.android.app.fragment;

import android.os.Bundle;

import com.obrotia.android.app.util.SuLog;

/**
 * Fragments that have options menu should inherit from this fragment. It sets properly hasOptionsMenu
 * as true.
 */
public abstract class OptionsMenuFragment extends BaseFragment {
    private static final String logTag = "OptionsMenuFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SuLog.logDebug(false, logTag, "onCreate");
        super.onCreate(savedInstanceState);

        // Without this flag the framework does not call this fragment's options-menu callbacks.
        setHasOptionsMenu(true);
    }
}
