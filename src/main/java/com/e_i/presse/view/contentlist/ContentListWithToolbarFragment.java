/*
 * Shows a menu's content list under a custom toolbar. The toolbar's title, skin picto and right
 * read-later button follow the view model's state. The view model is built from the public menu,
 * withFolder and trackingProperties fields, so these must be set before createViewModel runs.
 * onCreateView binds the toolbar and the star explanation text, onActivityCreated then observes
 * the selected screen layout and, when needed, the title live data, and onDestroyView drops the
 * view references. Tapping the right button adds or removes a keyword block for the menu's keyword
 * in the selected screen layout and hands the result back to the view model.
 */
package com.e_i.presse.view.contentlist;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.ApplicationData;
import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.SessionData;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.businessmodel.editorial.layout.BlockLayoutBase;
import com.e_i.presse.businessmodel.editorial.layout.BlockModel;
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockLayout;
import com.e_i.presse.businessmodel.editorial.layout.ScreenLayout;
import com.e_i.presse.businessmodel.menu.MenuBase;
import com.e_i.presse.businessmodel.menu.MenuListContent;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.core.view.FragmentBaseListener;
import com.e_i.presse.helpers.skin.SkinThemeHelper;
import com.e_i.presse.view.common.CustomTextView;
import com.e_i.presse.view.common.CustomToolbar;
import com.e_i.presse.view.utils.MenuUtils;
import com.ei.EIApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ContentListWithToolbarFragment extends ContentListFragmentBase<ContentListWithToolbarFragmentViewModel> implements CustomToolbar.Listener {

    /**
     * Stays empty until getTitle or the title live data yields text; setToolBarTitle does nothing
     * while it is empty.
     */
    private String toolBarTitle;
    /**
     * Set only from a non-empty skin picto URL found in onActivityCreated.
     */
    private String toolBarPictoUrl;
    private CustomToolbar toolbar;
    private CustomTextView starExplanationTextView;
    public MenuBase menu;
    public HashMap<String,String> trackingProperties;
    public boolean withFolder=true;

    /**
     * Picks the on or off read-later drawable from whether the layout already holds this menu's
     * keyword block. It is skipped when detached, without a view model, or when the menu is not a
     * MenuListContent, because shouldFullIconBeDisplayed casts the menu to that type.
     */
    private void changeIcon(ScreenLayout screenLayout){
        if(getContext()!=null && viewModel!=null && getMenu() instanceof MenuListContent){
            Drawable iconToDisplay=(shouldFullIconBeDisplayed(screenLayout)) ?
                    ResourcesCompat.getDrawable(getResources(), R.drawable.ic_read_later_on, getContext().getTheme()):
                    ResourcesCompat.getDrawable(getResources(), R.drawable.ic_read_later_off, getContext().getTheme());


            // Sets the image without a content description, whereas the click handler also passes
            // the add or remove message.
            toolbar.setToolbarRightButtonImageWithoutDescription(iconToDisplay);
        }

    }

    private void setToolBarTitle(){
        if(toolbar!=null && !StringUtils.isEmpty(toolBarTitle)){
            toolbar.setLabelText(toolBarTitle);
            // The picto is added only after the label text is set, and only when the view model
            // also has a non-empty skin key.
            if(!StringUtils.isEmpty(toolBarPictoUrl) && viewModel!=null && !StringUtils.isEmpty(viewModel.getSkinKey()))
                toolbar.setLabelDrawableLeft(toolBarPictoUrl, 4*4 , 4, 0);
        }
    }

    /**
     * Scans the blocks and stops at the first KeywordBlockLayout whose relative URL equals the
     * menu keyword. For example, blocks [simple list, keyword "sport"] with menu keyword "sport"
     * give true. A null layout gives false. The menu is cast to MenuListContent without a check,
     * so callers must ensure that type.
     */
    private boolean shouldFullIconBeDisplayed(ScreenLayout screenLayout){
        if(screenLayout!=null){
            boolean theMenuIsAlreadyInFavorites=false;
            Iterator i = screenLayout.getBlocks().iterator();
            while (i.hasNext()) {
                BlockLayoutBase blockLayoutBase = (BlockLayoutBase)i.next();
                if(blockLayoutBase instanceof KeywordBlockLayout && ((KeywordBlockLayout) blockLayoutBase).getRelativeUrl().equals(((MenuListContent)getMenu()).getKeyword())){
                    theMenuIsAlreadyInFavorites=true;
                    break;
                }
            }
            return theMenuIsAlreadyInFavorites;
        }else{
            return false;
        }
    }


    @Override
    public void checkIfUserShouldBeSentBack() {
        // With no menu there is nothing to list, so the listener is asked to navigate back.
        if(getMenu()==null)
            listener.userHasClickedOnBackButton();
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_content_list_with_toolbar;
    }

    @Override
    public ContentListWithToolbarFragmentViewModel createViewModel() {
        ContentListWithToolbarFragmentViewModel.Factory factory = new ContentListWithToolbarFragmentViewModel.Factory(
                BaseApplication.getApplication(),
                menu,
                withFolder,
                trackingProperties);

        // ViewModelProvider scoped to this fragment returns the existing view model after a
        // configuration change, so the factory arguments only matter on first creation.
        ContentListWithToolbarFragmentViewModel contentListWithToolbarFragmentViewModel = new ViewModelProvider(this, factory).get(ContentListWithToolbarFragmentViewModel.class);
        if(contentListWithToolbarFragmentViewModel.getScreenUrl()!=null){
            // A null screen URL leaves the ad loader's previous value in place.
            getPartnerAdLoader().screenUrl=contentListWithToolbarFragmentViewModel.getScreenUrl();
        }
        return contentListWithToolbarFragmentViewModel;
    }

    public MenuBase getMenu() {
        return (viewModel!=null) ? viewModel.getMenu() : null;
    }

    @Override
    public void userHasClickedOnLink(String keyword) {
    }

    /**
     * Builds a keyword block for the current menu and toggles it: it is removed if the selected
     * layout already holds a matching one, otherwise added. Removal goes through List.remove,
     * which matches by equals, since blockLayout is a new object.
     */
    @Override
    public void userHasClickedOnRightButton() {

        //we check if the menu is already in the layout & if we can remove the menu from the layout
        KeywordBlockLayout blockLayout =  new KeywordBlockLayout(getMenu().getTitle(), ((MenuListContent)getMenu()).getKeyword(), ApplicationData.getNumberOfContentsInBlocks(), BlockModel.SIMPLE_LIST, null);
        if(viewModel!=null && viewModel.getSelectedContentBlock()!=null && viewModel.getSelectedContentBlock().getValue()!=null){
            ScreenLayout screenLayout = viewModel.getSelectedContentBlock().getValue();
            if(shouldFullIconBeDisplayed(screenLayout)) {
                screenLayout.getBlocks().remove(blockLayout);
                    toolbar.setToolbarRightButtonImage(R.drawable.ic_read_later_off, String.format(getString(R.string.content_list_message_preferredtag_remove), getTitle()));
                    Toast.makeText(getContext(), String.format(getString(R.string.content_list_message_preferredtag_remove), getTitle()), Toast.LENGTH_SHORT).show();
            }else{
                screenLayout.getBlocks().add(blockLayout);
                toolbar.setToolbarRightButtonImage(R.drawable.ic_read_later_on, String.format(getString(R.string.content_list_message_preferredtag_add), getTitle()));
                Toast.makeText(getContext(), String.format(getString(R.string.content_list_message_preferredtag_add), getTitle()), Toast.LENGTH_SHORT).show();
            }

            // Hands the edited layout back to the view model.
            viewModel.setSelectedScreenLayout(screenLayout);
        }
        else{
            List<BlockLayoutBase> blockLayoutBases= new ArrayList<>();
            blockLayoutBases.add(blockLayout);
            // With no layout yet, the first favorite starts a layout holding only this block, so
            // this path is always an add.
            ScreenLayout screenLayout=new ScreenLayout(blockLayoutBases);
            viewModel.setSelectedScreenLayout(screenLayout);
            toolbar.setToolbarRightButtonImage(R.drawable.ic_read_later_on, String.format(getString(R.string.content_list_message_preferredtag_add), getTitle()));
            Toast.makeText(getContext(), String.format(getString(R.string.content_list_message_preferredtag_add), getTitle()), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void userHasClickedOnToolbar() {
        //should scroll to the beginning of the list
        if(recyclerView!=null)
            recyclerView.smoothScrollToPosition(0);
    }

    @Override
    public void tagContentOpening(ContentLight contentLight) {
    }

    public String getTitle(){
        return MenuUtils.getMenuTitle(getMenu());
    }

    /**
     * Runs after onCreateView, so toolbar and starExplanationTextView are already bound here.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (viewModel != null) {
            // Each new selected layout refreshes the read-later icon, but only while the
            // fragment's view exists.
            if(getViewLifecycleOwner()!=null) viewModel.getSelectedContentBlock().observe(getViewLifecycleOwner(), new Observer<ScreenLayout>() {
                @Override
                public void onChanged(@Nullable ScreenLayout screenLayout) {
                    if(getView()!=null){
                        changeIcon(screenLayout);
                    }
                }
            });

            // An empty title means the menu title is not known yet.
            this.toolBarTitle=getTitle();
            //if there is no title, we hide the favorites star and wait for the title live data
            if(StringUtils.isEmpty(toolBarTitle)){
                toolbar.setToolbarRightButtonVisibility(View.INVISIBLE);
                starExplanationTextView.setVisibility(View.GONE);
                // If the view model offers no title live data, the title stays empty and
                // setToolBarTitle shows nothing.
                if(viewModel.getTitleLiveData()!=null){
                    // Only non-empty titles are applied. This path updates the label but leaves
                    // the right button and explanation hidden.
                    viewModel.getTitleLiveData().observe(getViewLifecycleOwner(), title -> {
                        if(!StringUtils.isEmpty(title)) {
                            toolBarTitle = title;
                            setToolBarTitle();
                        }
                    });
                }
            }
            else{
                //if the title is specified, we display the star when My News is enabled
                toolbar.setToolbarRightButtonVisibility(ApplicationData.isMyNewsScreenActivated() ? View.VISIBLE : View.INVISIBLE);
                // The explanation appears only on first launch with My News active.
                starExplanationTextView.setVisibility(SessionData.isFirstLaunch() && ApplicationData.isMyNewsScreenActivated() ? View.VISIBLE:View.GONE);
                // Inserts the title, upper-cased in the application locale, into the help message.
                starExplanationTextView.setText(String.format(getString(R.string.content_list_message_preferredtag_help), getTitle().toUpperCase(EIApplication.getLocale())));
            }

            //if there is a skin, we display the skin picto
            String skinKey= viewModel.getSkinKey();
            // Without a skin key or a context, no picto lookup is made and toolBarPictoUrl stays
            // unset.
            if(skinKey!=null && getContext()!=null){
                String skinDrawable = SkinThemeHelper.INSTANCE.getSkin(skinKey, getContext()).getPictoUrl();
                // An empty picto URL leaves the label without a drawable.
                if(!skinDrawable.isEmpty()) {
                    toolBarPictoUrl = skinDrawable;
                    setToolBarTitle();
                }
            }
            // Applies the icon for the current layout right away rather than waiting for the
            // observer; a null value yields the off icon.
            changeIcon(viewModel.getSelectedContentBlock().getValue());
            // Called again so the title is shown even when no skin picto was found.
            setToolBarTitle();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout; the toolbar and text lookups run only when it
        // returned a view.
        View view = super.onCreateView(inflater,container,savedInstanceState);
        if (view != null) {
            toolbar = view.findViewById(R.id.custom_toolbar);
            toolbar.setListener(this);
            //if the My News screen is disabled, we hide the star
            if(!ApplicationData.isMyNewsScreenActivated()){
                toolbar.setToolbarRightButtonVisibility(View.INVISIBLE);
            }
            // Offsets the refresh spinner's start by the toolbar height, which can still be 0
            // before the first layout pass.
            swipeRefreshLayout.setProgressViewOffset(false, toolbar.getHeight(), swipeRefreshLayout.getProgressViewEndOffset());
            starExplanationTextView = view.findViewById(R.id.star_explanation_textview);
            starExplanationTextView.setVisibility(SessionData.isFirstLaunch() && ApplicationData.isMyNewsScreenActivated() ? View.VISIBLE: View.GONE);
            // Tapping the explanation dismisses it for the rest of this view's life.
            starExplanationTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    starExplanationTextView.setVisibility(View.GONE);
                }
            });
        }
        return view;
    }

    @Override
    public void userHasClickedOnBackButton() {
        // Forwards the back tap to the listener, cast to ContentListFragmentListener.
        if(listener!=null)
            ((ContentListFragmentListener)listener).userHasClickedOnBackButton();
    }

    @Override
    public void onDestroyView() {
        // Detaches the toolbar listener and clears the view references before the base teardown.
        // This stops the toolbar calling into this fragment and avoids holding the destroyed
        // views.
        toolbar.setListener(null);
        toolbar=null;
        starExplanationTextView=null;
        super.onDestroyView();
    }
}
