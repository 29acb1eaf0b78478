/*
 * A settings screen hosting a DisplaySettingsView: the view shows the stored zoom and theme as the
 * ViewModel's LiveData delivers them, and its buttons call back into this fragment. Validate
 * copies the view's current zoom and theme into the ViewModel, then both buttons ask the listener
 * to go back. The ViewModel is set up in onActivityCreated, after onCreateView has found the view,
 * and the view's listener is removed when the view is destroyed. Tracking properties must be set
 * before the first onActivityCreated to go with the screen event.
 */
package com.e_i.presse.view.common.displaysettings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.view.FragmentBase;
import com.e_i.presse.view.FragmentBaseListener;

import java.util.HashMap;

/**
 * The display settings as a screen of the settings: the same choices as the dialog; validating
 * saves them and both buttons close the screen.
 */
public class DisplaySettingsFragment extends FragmentBase<FragmentBaseListener> implements DisplaySettingsView.Listener {

    private HashMap<String, String> trackingProperties;
    private DisplaySettingsView displaySettingsView;
    private DisplaySettingsDialogViewModel viewModel;

    public void setTrackingProperties(HashMap<String, String> trackingProperties) {
        this.trackingProperties = trackingProperties;
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_display_settings_layout;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The view and its listener are set only when the base class inflated a layout.
        if (view != null) {
            displaySettingsView = view.findViewById(R.id.v_display_settings);
            displaySettingsView.setListener(this);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewModel = new ViewModelProvider(this, new DisplaySettingsDialogViewModel.Factory(BaseApplication.getApplication())).get(DisplaySettingsDialogViewModel.class);
        // Observers are tied to the view's lifecycle, so they stop with the view; a null zoom
        // shows as 1.
        viewModel.getZoomLevel().observe(getViewLifecycleOwner(), zoom -> displaySettingsView.setZoomValue(zoom != null ? zoom : 1f));
        // A null theme leaves the current selection as it is.
        viewModel.getTheme().observe(getViewLifecycleOwner(), theme -> {
            if (theme != null) {
                displaySettingsView.setSelectedTheme(theme);
            }
        });
        if (savedInstanceState == null) {
            // Sent with the first screen view only.
            AnalyticsHelper.Menu.INSTANCE.tagDisplaySettingScreen(trackingProperties);
        }
    }

    @Override
    public void userHasClickedOnCancel() {
        if (listener != null) {
            listener.userHasClickedOnBackButton();
        }
    }

    @Override
    public void userHasClickedOnValidate() {
        // The values are read from the view, not from LiveData, so the choices on screen are what
        // is saved; the setters skip unchanged ones.
        viewModel.setZoomLevel(displaySettingsView.getZoomValue());
        viewModel.setTheme(displaySettingsView.getSelectedTheme());
        if (listener != null) {
            listener.userHasClickedOnBackButton();
        }
    }

    @Override
    public void onDestroyView() {
        // Removing the listener and the reference frees the view with the fragment's view; later
        // calls must not reach it.
        displaySettingsView.setListener(null);
        displaySettingsView = null;
        super.onDestroyView();
    }
}
