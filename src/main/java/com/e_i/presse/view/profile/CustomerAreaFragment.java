/*
 * Builds the customer-area screen: one text row per web page, plus unsubscribe, logout and back.
 * Clicks on rows, on unsubscribe and on back are forwarded to the Listener. Logout shows the
 * loading view, tags the event and watches the user repository's logout LiveData until a final
 * resource arrives. It then hides the loading view and tells the listener the user is
 * disconnected, whether the logout succeeded or not. The rows are built each time the view is
 * created, from the global configuration's value at that moment.
 */
package com.e_i.presse.view.profile;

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
import com.e_i.presse.businessmodel.menu.WebMenu;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.view.FragmentBase;
import com.e_i.presse.view.userprofile.CustomerAreaLinks;

import java.util.ArrayList;
import java.util.List;

/**
 * The older customer area: its web pages (account, newsletters, help), the unsubscribe form and the logout.
 */
public class CustomerAreaFragment extends FragmentBase<CustomerAreaFragment.Listener> {

    /**
     * Non-null only between onCreateView and onDestroyView; the logout callback checks for null
     * because it can run later.
     */
    private View loadingView;

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_customer_area_layout;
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
            loadingView = view.findViewById(R.id.loading_view);
            final LinearLayout menusLayout = view.findViewById(R.id.menus_layout);
            // The menu list is read once per view creation, so configuration values that arrive
            // later only show up when the view is rebuilt.
            for (final WebMenu menu : getMenus()) {
                // The row layout must have a TextView as its root, because the inflated view is
                // cast to one.
                final TextView row = (TextView) ViewUtils.INSTANCE.inflateView(menusLayout, R.layout.user_profile_menu_layout);
                row.setText(menu.getTitle());
                row.setOnClickListener(v -> {
                    if (listener != null) {
                        // Each click handler captures its own loop's menu, so every row reports
                        // the page it shows.
                        listener.userHasClickedOnMenu(menu);
                    }
                });
                menusLayout.addView(row);
            }
            view.findViewById(R.id.unsubscribe_button).setOnClickListener(v -> {
                if (listener != null) {
                    listener.userHasClickedOnUnsubscribe();
                }
            });
            view.findViewById(R.id.logout_button).setOnClickListener(v -> logout());
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AnalyticsHelper.INSTANCE.tagCustomerAreaScreen();
    }

    @Override
    public void onDestroyView() {
        loadingView = null;
        super.onDestroyView();
    }

    /** The pages of the customer area: those the global configuration gives, and the newsletters. */
    private List<WebMenu> getMenus() {
        // Rows keep this order: account, newsletters, help. Newsletters is always added, while
        // account and help need a configuration and a non-empty URL. For example, a configuration
        // with only a help URL gives two rows: newsletters, then help.
        final List<WebMenu> menus = new ArrayList<>();
        final GlobalConfiguration configuration = BaseApplication.getApplication().getGlobalConfigurationRepository().getValue();
        if (configuration != null && !StringUtils.isEmpty(configuration.getCustomerAreaHomepageUrl())) {
            // The configured URL goes through CustomerAreaLinks.absoluteUrl before it becomes the
            // page address.
            menus.add(new WebMenu(getString(R.string.customer_area_label_account), CustomerAreaLinks.absoluteUrl(configuration.getCustomerAreaHomepageUrl()), null, null));
        }
        menus.add(new WebMenu(getString(R.string.user_profile_newsletter_title), ApplicationData.getNewsletterSettingsURL(), null, null));
        if (configuration != null && !StringUtils.isEmpty(configuration.getCustomerAreaHelpUrl())) {
            menus.add(new WebMenu(getString(R.string.customer_area_label_help), CustomerAreaLinks.absoluteUrl(configuration.getCustomerAreaHelpUrl()), null, null));
        }
        return menus;
    }

    private void logout() {
        // Safe to use without a null check only because the button that calls this exists only
        // while the view does.
        loadingView.setVisibility(View.VISIBLE);
        AnalyticsHelper.Menu.INSTANCE.tagMenuLogOut();
        // The observer is bound to the view's lifecycle, so if the view is destroyed before logout
        // ends, the listener is never told.
        BaseApplication.getApplication().getUserRepository().logoutUser().observe(getViewLifecycleOwner(), resource -> {
            // Non-final resources are skipped. Any final one, success or failure, ends the loading
            // and reports the disconnection.
            if (resource != null && resource.isFinal()) {
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                if (listener != null) {
                    listener.userHasDisconnected();
                }
            }
        });
    }

    /**
     * Clicks of the customer area.
     */
    public interface Listener extends com.e_i.presse.view.FragmentBaseListener {
        /**
         * Receives the WebMenu of the tapped row, as built by getMenus, with its title and URL.
         */
        void userHasClickedOnMenu(WebMenu menu);

        void userHasClickedOnUnsubscribe();

        void userHasDisconnected();
    }
}
