/*
 * Holds the city list for the city menu in one MediatorLiveData fed by repository sources. The
 * constructor attaches the full list from CityRepository.getCities. Each call to
 * getCitiesForSearch detaches the previous search source and attaches a new one, so only the
 * latest search publishes. Each source removes itself once it delivers a final resource. The
 * Factory pulls the repository from BaseApplication for ViewModelProvider.
 */
package com.e_i.presse.view.citylist;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.PagedList;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.businessmodel.location.City;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.repository.CityRepository;

class CityMenuFragmentViewModel extends ViewModel {

    // DATA

    private final CityRepository cityRepository;

    /**
     * Single output observed by the fragment; values from the initial source and from search
     * sources are all posted here.
     */
    private final MediatorLiveData<ResourceBase<PagedList<City>>> cityLiveData;

    /**
     * Most recent search source, kept so the next search can detach it.
     */
    private LiveData<ResourceBase<PagedList<City>>> searchSourceLiveData;

    private CityMenuFragmentViewModel(@NonNull final CityRepository cityRepository) {
        this.cityRepository = cityRepository;
        cityLiveData = new MediatorLiveData<>();

        final LiveData<ResourceBase<PagedList<City>>> sourceLiveData = cityRepository.getCities();
        cityLiveData.addSource(sourceLiveData, new Observer<ResourceBase<PagedList<City>>>() {
            @Override
            public void onChanged(@Nullable ResourceBase<PagedList<City>> listResourceBase) {
                if (listResourceBase != null) {
                    // A final resource ends this source: it is removed so later emissions are
                    // ignored, but this last value is still posted.
                    if (listResourceBase.isFinal()) {
                        cityLiveData.removeSource(sourceLiveData);
                    }
                    if (listResourceBase.isSuccess() && listResourceBase.getData() != null) {
                        cityLiveData.postValue(listResourceBase);
                    }
                    // Every non-null resource from the initial source, whether loading, failed or
                    // successful, reaches the output here.
                    cityLiveData.postValue(listResourceBase);
                }
            }
        });
    }

    /**
     * Each call adds its own source. The source of the previous call is detached when a new
     * search starts.
     */
    public void getCitiesForSearch(String keywords) {
        final LiveData<ResourceBase<PagedList<City>>> sourceLiveData = cityRepository.getCitiesForSearch(keywords);
        // Detaching the earlier search source keeps a slower earlier query from overwriting the
        // results of this one.
        if (searchSourceLiveData != null) {
            cityLiveData.removeSource(searchSourceLiveData);
        }
        searchSourceLiveData = sourceLiveData;
        cityLiveData.addSource(sourceLiveData, new Observer<ResourceBase<PagedList<City>>>() {
            @Override
            public void onChanged(@Nullable ResourceBase<PagedList<City>> pagedListResourceBase) {
                if (pagedListResourceBase != null) {
                    if (pagedListResourceBase.isFinal()) {
                        cityLiveData.removeSource(sourceLiveData);
                    }
                    // Unlike the initial source, a search posts only successful resources with
                    // data; loading and failed resources leave the current list shown.
                    if (pagedListResourceBase.isSuccess() && pagedListResourceBase.getData() != null) {
                        cityLiveData.postValue(pagedListResourceBase);
                    }
                }
            }
        });
    }

    public LiveData<ResourceBase<PagedList<City>>> getCitiesList() {
        return cityLiveData;
    }

    public static class Factory extends ViewModelProvider.NewInstanceFactory {

        // COMPONENTS

        private final CityRepository cityRepository;

        public Factory(@NonNull BaseApplication application) {
            this.cityRepository = application.getCityRepository();
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // The requested class is ignored and a CityMenuFragmentViewModel is always built, so
            // this factory fits only that class.
            return (T) new CityMenuFragmentViewModel(cityRepository);
        }
    }
}
