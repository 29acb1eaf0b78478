/*
 * Edits the reading-history settings held by the application's NavigationHistoryHelper. At view
 * creation it adds one radio button per Duration value and checks the one matching the stored
 * settings. The activation switch shows or hides the radio group. Nothing is stored until validate
 * runs. validate builds a new HistorySettings from the switch and the checked button's tag, saves
 * it through the helper, tags both values and tells the listener.
 */
package com.e_i.presse.view.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.businessmodel.editorial.history.HistorySettings;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.contenthistory.NavigationHistoryHelper;
import com.e_i.presse.view.FragmentBase;

/**
 * Reading-history settings: whether read contents are marked in the lists, and how long they are remembered.
 */
public class HistorySettingsFragment extends FragmentBase<HistorySettingsFragment.Listener> {

    private SwitchCompat activationSwitch;
    private RadioGroup durationRadioGroup;

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_history_settings_layout;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            activationSwitch = view.findViewById(R.id.history_switch);
            durationRadioGroup = view.findViewById(R.id.duration_radiogroup);
            // May be null. In that case no duration is checked and the switch starts on.
            final HistorySettings settings = getHelper().getHistorySettings();
            for (HistorySettings.Duration duration : HistorySettings.Duration.values()) {
                final RadioButton button = new RadioButton(getContext());
                // A generated id lets validate find the checked button again through
                // getCheckedRadioButtonId.
                button.setId(View.generateViewId());
                // The tag carries the Duration that validate reads back from the checked button.
                button.setTag(duration);
                // The day count both picks the plural form and fills in the number shown.
                button.setText(getResources().getQuantityString(R.plurals.history_label_duration, duration.getDays(), duration.getDays()));
                durationRadioGroup.addView(button);
                // Checked after being added, so the group already tracks the button. At most the
                // one button matching the stored duration ends up checked.
                button.setChecked(settings != null && settings.getDuration() == duration);
            }
            // Missing settings count as activated.
            activationSwitch.setChecked(settings == null || settings.isActivated());
            durationRadioGroup.setVisibility(activationSwitch.isChecked() ? View.VISIBLE : View.GONE);
            // Hiding the group keeps its checked button, so validate still saves a duration when
            // the switch is off.
            activationSwitch.setOnCheckedChangeListener((button, checked) -> durationRadioGroup.setVisibility(checked ? View.VISIBLE : View.GONE));
            view.findViewById(R.id.back_button).setOnClickListener(v -> {
                if (listener != null) {
                    listener.userHasClickedOnBackButton();
                }
            });
            view.findViewById(R.id.validate_button).setOnClickListener(v -> validate());
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AnalyticsHelper.INSTANCE.tagHistorySettingsScreen();
    }

    @Override
    public void onDestroyView() {
        activationSwitch = null;
        durationRadioGroup = null;
        super.onDestroyView();
    }

    private void validate() {
        // With nothing checked the id is -1, the lookup gives null and ONE_WEEK is saved. This
        // happens, for example, on a first save when no settings were stored.
        final View checkedButton = durationRadioGroup.findViewById(durationRadioGroup.getCheckedRadioButtonId());
        final HistorySettings.Duration duration = checkedButton != null ? (HistorySettings.Duration) checkedButton.getTag() : HistorySettings.Duration.ONE_WEEK;
        final HistorySettings settings = new HistorySettings(activationSwitch.isChecked(), duration);
        // Settings are stored before they are tagged and before the listener is told.
        getHelper().setHistorySettings(settings);
        AnalyticsHelper.INSTANCE.tagHistoryActivationStatus(settings.isActivated());
        AnalyticsHelper.INSTANCE.tagHistoryDuration(settings.getDuration());
        if (listener != null) {
            listener.userHasClickedOnValidateHistorisationSettings();
        }
    }

    /**
     * Looked up from the application on each call rather than kept in a field.
     */
    private NavigationHistoryHelper getHelper() {
        return BaseApplication.getApplication().getNavigationHistoryHelper();
    }

    /**
     * Told when the settings are saved.
     */
    public interface Listener extends com.e_i.presse.view.FragmentBaseListener {
        void userHasClickedOnValidateHistorisationSettings();
    }
}
