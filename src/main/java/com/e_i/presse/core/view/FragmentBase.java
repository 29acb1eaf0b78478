package com.e_i.presse.core.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Fragment showing the layout getFragmentLayout() gives, whose listener is the activity it is
 * attached to (null while detached or when the activity is no FragmentBaseListener).
 */
public abstract class FragmentBase<T extends FragmentBaseListener> extends Fragment {
    protected T listener;

    public abstract int getFragmentLayout();

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof FragmentBaseListener) {
            listener = (T) context;
        }
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getFragmentLayout(), container, false);
    }

    /** A back press reaching this screen: true lets the activity handle it, false consumes it. */
    public boolean onBackPressed() {
        return true;
    }
}
