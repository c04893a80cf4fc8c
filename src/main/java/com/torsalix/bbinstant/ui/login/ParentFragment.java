/*
 * Keeps the Context from onAttach and returns it from getContext, so it is null before the first
 * attach and nothing clears it afterwards.
 */
package com.torsalix.bbinstant.ui.login;

import android.content.Context;

import androidx.fragment.app.Fragment;

public class ParentFragment extends Fragment {

    private Context context;

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
}
