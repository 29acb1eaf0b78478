/*
 * Adds app-level display defaults to the core fragment base. When the base onCreateView returns a
 * view, this class records whether the device is a tablet and gives the view a background if it
 * has none. Unless a subclass opts out, it also asks the listener to set the status bar colouring.
 * The should… methods are defaults that subclasses override to change these behaviours. FragNav
 * transitions share one set of animations, the same resources ActivityBase uses.
 */
package com.e_i.presse.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.e_i.presse.R;
import com.e_i.presse.SessionData;
import com.e_i.presse.helpers.suggestion.UserPath;
import com.ncapdevi.fragnav.FragNavTransactionOptions;

public abstract class FragmentBase<T extends FragmentBaseListener> extends com.e_i.presse.core.view.FragmentBase<T> {

    /**
     * Built once and shared by every instance, since it holds only animation resource ids.
     */
    private static final FragNavTransactionOptions transactionOptions = new FragNavTransactionOptions
            .Builder()
            .customAnimations(R.anim.fragment_enter_animation,
                    R.anim.fragment_exit_animation,
                    R.anim.fragment_pop_enter_animation,
                    R.anim.fragment_pop_exit_animation)
            .build();

    /**
     * Set only in onCreateView, so it reads false before a view has been created or when the base
     * returns no view.
     */
    private boolean isTablet;
    /**
     * Null until setUserPath is called, since nothing else in this class assigns it.
     */
    private UserPath userPath;

    /**
     * Skipped while no listener is attached. The listener receives shouldStatusBarBeColorized(),
     * so a subclass override decides between a coloured and a plain status bar.
     */
    private void setStatusBarColor() {
        if (listener != null) {
            listener.setStatusBarBackgroundColor(shouldStatusBarBeColorized());
        }
    }

    public boolean deviceIsTablet() {
        return isTablet;
    }

    public FragNavTransactionOptions getTransactionOptions() {
        return transactionOptions;
    }

    public UserPath getUserPath() {
        return userPath;
    }

    public boolean isUserAuthenticated() {
        return SessionData.isUserAuthenticated();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // A null view, for a fragment without a layout, skips all of these steps, including the
        // tablet flag.
        if (view != null) {
            isTablet = getResources().getBoolean(R.bool.is_tablet);
            // A layout that sets its own background keeps it. Only views without one get the
            // background_alt colour.
            if (view.getBackground() == null) {
                view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.background_alt));
            }
            // Subclasses that return false here leave the status bar as the previous screen set
            // it.
            if (shouldFragmentChangeStatusBarState()) {
                setStatusBarColor();
            }
        }
        return view;
    }

    public void setUserPath(UserPath userPath) {
        this.userPath = userPath;
    }

    public boolean shouldFragmentChangeStatusBarState() {
        return true;
    }

    public boolean shouldHideBottomNavigationBar() {
        return false;
    }

    public boolean shouldSecureContentFragment() {
        return false;
    }

    public boolean shouldStatusBarBeColorized() {
        return true;
    }
}
