package com.evdarix.mlks.module.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.evdarix.mlks.core.KSRootActivity;

/**
 * A screen the root activity shows as a dialog on large screens and in its main container
 * elsewhere. Subclasses build their content in onCreateContentView.
 */
public abstract class KSDialogFragment extends DialogFragment implements KSModuleInterface {

    @Nullable
    public KSRootActivity mRootActivity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof KSRootActivity) {
            mRootActivity = (KSRootActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mRootActivity = null;
    }

    @Nullable
    public abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return onCreateContentView(inflater, container, savedInstanceState);
    }

    @Nullable
    @Override
    public String getTitle(@NonNull Context context) {
        return null;
    }

    /**
     * Whether the toolbar shows the back arrow over this screen.
     */
    public boolean isBackIconDisplayed() {
        return false;
    }
}
