/*
 * A ViewModel that reads and writes the text zoom and the theme through the two repositories its
 * Factory takes from the application. The getters expose the repositories' LiveData; the setters
 * write only a value that differs from the stored one, and a theme that really changes is also
 * sent to analytics.
 */
package com.e_i.presse.view.common.displaysettings;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.repository.ThemeRepository;
import com.e_i.presse.repository.ZoomRepository;

/**
 * The text zoom and the theme the reader chose, both kept across launches. A new theme is applied
 * by the activity, which follows the theme.
 */
public class DisplaySettingsDialogViewModel extends ViewModel {

    private final ZoomRepository zoomRepository;
    private final ThemeRepository themeRepository;

    private DisplaySettingsDialogViewModel(ZoomRepository zoomRepository, ThemeRepository themeRepository) {
        this.zoomRepository = zoomRepository;
        this.themeRepository = themeRepository;
    }

    public LiveData<Float> getZoomLevel() {
        return zoomRepository.getZoom();
    }

    public void setZoomLevel(float zoomLevel) {
        // An equal value is not written again, so saving unchanged settings does no write.
        if (zoomLevel != zoomRepository.getZoomValue()) {
            zoomRepository.setZoomValue(zoomLevel);
        }
    }

    public LiveData<Integer> getTheme() {
        return themeRepository.getTheme();
    }

    public void setTheme(int theme) {
        // The analytics event goes out only for an actual change, so validating without touching
        // the theme records nothing.
        if (theme != themeRepository.getThemeValue()) {
            themeRepository.setThemeValue(theme);
            AnalyticsHelper.INSTANCE.tagUserChangeThemeSetting(theme);
        }
    }

    /**
     * Needed because the constructor is private and takes arguments; create returns a
     * DisplaySettingsDialogViewModel whatever class it is asked for.
     */
    public static class Factory extends ViewModelProvider.NewInstanceFactory {
        private final ZoomRepository zoomRepository;
        private final ThemeRepository themeRepository;

        public Factory(@NonNull BaseApplication application) {
            zoomRepository = application.getZoomRepository();
            themeRepository = application.getThemeRepository();
        }

        @SuppressWarnings("unchecked")
        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new DisplaySettingsDialogViewModel(zoomRepository, themeRepository);
        }
    }
}
