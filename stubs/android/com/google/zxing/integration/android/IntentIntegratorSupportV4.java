/*
 * Replacement for zxing's IntentIntegratorSupportV4 (in no served jar): an IntentIntegrator that
 * starts the scanner through a support Fragment, so that the result comes back to that fragment.
 */
package com.google.zxing.integration.android;

import android.content.Intent;
import android.support.v4.app.Fragment;

public final class IntentIntegratorSupportV4 extends IntentIntegrator {
    private final Fragment fragment;

    public IntentIntegratorSupportV4(Fragment fragment) {
        super(fragment.getActivity());
        this.fragment = fragment;
    }

    @Override
    protected void startActivityForResult(Intent intent, int code) {
        fragment.startActivityForResult(intent, code);
    }
}
