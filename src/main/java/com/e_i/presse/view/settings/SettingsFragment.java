/*
 * Builds the settings hub at view creation by inflating one row per entry into
 * settings_items_layout, in call order. Each row's click runs a lambda that calls one Listener
 * method. addItem makes that call only when a listener is set, so the lambdas need no null check
 * of their own. Rows for the kiosk favourite edition, purchase restoration and election
 * notifications depend on flags and configuration read once while the view is built.
 * trackingProperties go to the screen tag once and are then dropped.
 */
package com.e_i.presse.view.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.e_i.presse.ApplicationData;
import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.businessmodel.GlobalConfiguration;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.view.FragmentBase;

import java.util.HashMap;

/**
 * The settings hub: each row opens a settings screen; the kiosk, purchase and election rows appear when the
 * feature is on.
 */
public class SettingsFragment extends FragmentBase<SettingsFragment.Listener> {

    /**
     * Set by the caller before onActivityCreated and used by only one screen tag.
     */
    public HashMap<String, String> trackingProperties;

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_settings_layout;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            view.findViewById(R.id.back_button).setOnClickListener(v -> {
                if (listener != null) {
                    listener.userHasClickedOnBackButton();
                }
            });
            final LinearLayout itemsLayout = view.findViewById(R.id.settings_items_layout);
            // Lambdas read listener when clicked, not when the row is built.
            addItem(itemsLayout, R.string.settings_label_notifications, () -> listener.userHasClickedOnNotificationSettings());
            addItem(itemsLayout, R.string.settings_label_frontpage, () -> listener.userHasClickedOnFrontPageLayoutSettings());
            addItem(itemsLayout, R.string.settings_label_display, () -> listener.userHasClickedOnDisplaySettings());
            addItem(itemsLayout, R.string.settings_label_history, () -> listener.userHasClickedOnHistorySettings());
            // Both the kiosk feature and the favourite display flag must be on for this row.
            if (ApplicationData.isKioskFeatureActivated() && ApplicationData.shouldKioskFavoriteBeDisplayed()) {
                addItem(itemsLayout, R.string.settings_label_favoriteedition, () -> listener.userHasClickedOnFavoriteEditionSettings());
            }
            if (ApplicationData.isPurchaseFeatureActivated()) {
                addItem(itemsLayout, R.string.settings_label_restorepurchase, () -> listener.userHasClickedOnInAppPurchaseSettings());
            }
            // Read once here. The election row appears only if the configuration held at this
            // moment has an election configuration.
            final GlobalConfiguration configuration = BaseApplication.getApplication().getGlobalConfigurationRepository().getValue();
            if (configuration != null && configuration.getElectionConfiguration() != null) {
                addItem(itemsLayout, R.string.settings_label_electionnotification, () -> listener.userHasClickedOnElectionNotificationSettings());
            }
            addItem(itemsLayout, R.string.settings_label_privacy, () -> listener.userHasClickedOnConfidentialitySettings());
            addItem(itemsLayout, R.string.settings_label_cgu, () -> listener.userWantsToReadCgu(false, this));
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cleared after use, so a later onActivityCreated for the same fragment tags the screen
        // with null properties.
        AnalyticsHelper.INSTANCE.tagSettingsScreen(trackingProperties);
        trackingProperties = null;
    }

    /**
     * Rows appear in the order addItem is called. The action runs only while a listener is set.
     */
    private void addItem(LinearLayout itemsLayout, int labelId, Runnable action) {
        // The row layout's root must be a TextView for this cast to hold.
        final TextView item = (TextView) ViewUtils.INSTANCE.inflateView(itemsLayout, R.layout.settings_item_layout);
        item.setText(labelId);
        item.setOnClickListener(v -> {
            if (listener != null) {
                action.run();
            }
        });
        itemsLayout.addView(item);
    }

    /**
     * The settings screens the hub opens.
     */
    public interface Listener extends com.e_i.presse.view.FragmentBaseListener {
        void userHasClickedOnNotificationSettings();

        void userHasClickedOnFrontPageLayoutSettings();

        void userHasClickedOnDisplaySettings();

        void userHasClickedOnHistorySettings();

        void userHasClickedOnFavoriteEditionSettings();

        void userHasClickedOnInAppPurchaseSettings();

        void userHasClickedOnElectionNotificationSettings();

        void userHasClickedOnConfidentialitySettings();

        /** The terms, to read (mode false) or to accept. */
        void userWantsToReadCgu(Boolean mode, FragmentBase fragment);
    }
}
