package com.galletro.android.gearfit.watchstyler.widget;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.view.View;

import com.galletro.android.gearfit.watchstyler.Av;

public class Df extends DialogFragment {
    protected Av getAv() {
        return (Av)getActivity();
    }

    /**
     * After a restart the framework re-creates a shown dialog with its empty constructor, without
     * what its screen handed it, so such a dialog closes instead of showing.
     */
    protected View closeRestored() {
        setShowsDialog(false);
        dismissAllowingStateLoss();
        return null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // getActivity() returns null once the fragment is detached, so the host's dialog reference
        // is cleared only while attached.
        if(getAv() != null)
            getAv().setDf(null);
        super.onDismiss(dialog);
    }
}
