/*
 * Shows a menu's content list without a toolbar. Its view model is built from the public menu
 * field, which must be set before createViewModel runs. A missing menu sends the user back, and
 * opening a content is tagged through the view model.
 */
package com.e_i.presse.view.contentlist;

import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.businessmodel.menu.MenuBase;
import com.e_i.presse.view.utils.MenuUtils;

public class HorizontalMenuContentListFragment  extends ContentListFragmentBase<HorizontalMenuContentListFragmentViewModel> {

    public MenuBase menu;

    @Override
    public void checkIfUserShouldBeSentBack() {
        if(getMenu()==null) {
            listener.userHasClickedOnBackButton();
        }

    }

    @Override
    public HorizontalMenuContentListFragmentViewModel createViewModel() {
        HorizontalMenuContentListFragmentViewModel.Factory factory = new HorizontalMenuContentListFragmentViewModel.Factory(
                BaseApplication.getApplication(),
                menu);

        // Scoped to this fragment, so a view model that already exists is reused and the factory's
        // menu only counts on first creation.
        HorizontalMenuContentListFragmentViewModel horizontalMenuContentListFragmentViewModel = new ViewModelProvider(this, factory).get(HorizontalMenuContentListFragmentViewModel.class);
        if(horizontalMenuContentListFragmentViewModel.getScreenUrl()!=null){
            getPartnerAdLoader().screenUrl=horizontalMenuContentListFragmentViewModel.getScreenUrl();
        }
        return horizontalMenuContentListFragmentViewModel;
    }



    @Override
    public void userHasClickedOnLink(String keyword) {
    }

    @Override
    public void tagContentOpening(ContentLight contentLight) {
        // Passes null as the second tagging argument.
        viewModel.tagContentOpening(contentLight, null);
    }

    public MenuBase getMenu() {
        return (viewModel!=null) ? viewModel.getMenu() : null;
    }

    public String getTitle(){
        return MenuUtils.getMenuTitle(getMenu());
    }
}
