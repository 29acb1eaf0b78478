package com.e_i.presse.view.onboarding.frontpages;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.PagedList;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.businessmodel.editorial.layout.HomeLayout;
import com.e_i.presse.businessmodel.location.City;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.repository.CityRepository;
import com.e_i.presse.repository.ScreenLayoutRepository;

import java.util.List;

/**
 * Loads the homes the user can pick from, holds the results of the last city search, and reads and
 * stores the selected home through the screen layout repository.
 */
public class FrontPageSelectionViewModel extends ViewModel {

    private final ScreenLayoutRepository screenLayoutRepository;
    private final CityRepository cityRepository;
    private final boolean isInSettingsMode;

    private final MediatorLiveData<List<HomeLayout>> homesLiveData = new MediatorLiveData<>();
    private final MediatorLiveData<PagedList<City>> citiesLiveData = new MediatorLiveData<>();
    private LiveData<ResourceBase<PagedList<City>>> citySearchLiveData;

    private FrontPageSelectionViewModel(@NonNull ScreenLayoutRepository screenLayoutRepository, @NonNull CityRepository cityRepository, boolean isInSettingsMode) {
        this.screenLayoutRepository = screenLayoutRepository;
        this.cityRepository = cityRepository;
        this.isInSettingsMode = isInSettingsMode;

        final LiveData<ResourceBase<List<HomeLayout>>> sourceLiveData = screenLayoutRepository.getHomes();
        // Only a successful list is posted; the source is detached on its first final state.
        homesLiveData.addSource(sourceLiveData, resource -> {
            if (resource != null && resource.isFinal()) {
                homesLiveData.removeSource(sourceLiveData);
                if (resource.isSuccess() && resource.getData() != null) {
                    homesLiveData.setValue(resource.getData());
                }
            }
        });

        // Searches read the stored cities: this refreshes them from the server, and the search on
        // screen follows the refreshed cities.
        final LiveData<ResourceBase<PagedList<City>>> storedCitiesLiveData = cityRepository.getCities();
        citiesLiveData.addSource(storedCitiesLiveData, resource -> {
            if (resource != null && resource.isFinal()) {
                citiesLiveData.removeSource(storedCitiesLiveData);
            }
        });
    }

    public boolean isInSettingsMode() {
        return isInSettingsMode;
    }

    public LiveData<List<HomeLayout>> getHomes() {
        return homesLiveData;
    }

    public List<HomeLayout> getHomesValue() {
        return homesLiveData.getValue();
    }

    /**
     * The first home flagged as default, or null when the homes are not loaded or none is.
     */
    public HomeLayout getDefaultHome() {
        List<HomeLayout> homes = homesLiveData.getValue();
        if (homes != null) {
            for (HomeLayout home : homes) {
                if (home != null && home.isDefault()) {
                    return home;
                }
            }
        }
        return null;
    }

    public LiveData<HomeLayout> getSelectedHome() {
        return screenLayoutRepository.getSelectedHome();
    }

    public void setSelectedHomeLiveData(HomeLayout homeLayout) {
        screenLayoutRepository.setSelectedHome(homeLayout);
    }

    public LiveData<PagedList<City>> getCities() {
        return citiesLiveData;
    }

    /**
     * A new search replaces the previous one, whose later results are then ignored. A search that
     * finds nothing posts null.
     */
    public void searchForCities(String keywords) {
        if (citySearchLiveData != null) {
            citiesLiveData.removeSource(citySearchLiveData);
        }
        final LiveData<ResourceBase<PagedList<City>>> sourceLiveData = cityRepository.getCitiesForSearch(keywords);
        citySearchLiveData = sourceLiveData;
        citiesLiveData.addSource(sourceLiveData, resource -> {
            if (resource != null && resource.isFinal()) {
                citiesLiveData.setValue(resource.isSuccess() ? resource.getData() : null);
            }
        });
    }

    public static class Factory extends ViewModelProvider.NewInstanceFactory {

        private final ScreenLayoutRepository screenLayoutRepository;
        private final CityRepository cityRepository;
        private final boolean isInSettingsMode;

        public Factory(@NonNull BaseApplication application, boolean isInSettingsMode) {
            this.screenLayoutRepository = application.getScreenLayoutRepository();
            this.cityRepository = application.getCityRepository();
            this.isInSettingsMode = isInSettingsMode;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // Unchecked cast: this factory only ever builds FrontPageSelectionViewModel.
            return (T) new FrontPageSelectionViewModel(screenLayoutRepository, cityRepository, isInSettingsMode);
        }
    }
}
