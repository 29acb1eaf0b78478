/*
 * Holds the WebMenu for a customer-area web page and turns its URL into the in-app customer-area
 * URL. It also exposes Didomi's consent JavaScript LiveData and tags the screen for analytics. The
 * nested Factory lets ViewModelProvider build it with the menu as a constructor argument.
 */
package com.e_i.presse.view.profile;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.businessmodel.menu.WebMenu;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.didomi.DidomiHelper;
import com.e_i.presse.view.utils.CustomerAreaUtils;

class CustomerAreaDetailFragmentViewModel extends ViewModel
{
    public static class Factory implements ViewModelProvider.Factory
    {
        private final WebMenu menu;

        public Factory(WebMenu menu)
        {
            super();

            this.menu = menu;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass)
        {
            // The cast is unchecked: whatever class is requested, this factory returns a
            // CustomerAreaDetailFragmentViewModel.
            return (T) new CustomerAreaDetailFragmentViewModel(menu);
        }
    }

    private final WebMenu menu;

    public CustomerAreaDetailFragmentViewModel(WebMenu menu) {
        this.menu = menu;
    }

    public LiveData<String> getConsentJavaScriptLiveData() {
        // Delegates to the shared Didomi helper; this view model keeps no consent state of its
        // own.
        return DidomiHelper.INSTANCE.getConsentJavaScriptLiveData();
    }

    public WebMenu getMenu() {
        return menu;
    }

    public String getUrl() {
        // A missing menu or empty URL yields an empty string instead of null, so callers only need
        // to check for emptiness.
        if (menu == null) {
            return "";
        }

        String url = menu.getUrl();

        if(StringUtils.isEmpty(url)) {
            return "";
        }

        return CustomerAreaUtils.getUrlOfCustomerAreaForApp(url);
    }

    public void tagCustomerAreaDetailScreen() {
        AnalyticsHelper.INSTANCE.tagCustomerAreaDetailScreen();
    }
}
