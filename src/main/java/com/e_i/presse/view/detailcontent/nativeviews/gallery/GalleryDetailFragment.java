/*
 * Shows a gallery item's detail through the shared native-content fragment. It creates its view
 * model through a factory and provides a partner ad loader in gallery mode. It passes that loader
 * and itself, as listener and provider, to the adapter. Header image clicks are forwarded to its
 * listener with the content and that content's images.
 */
package com.e_i.presse.view.detailcontent.nativeviews.gallery;

import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.businessmodel.editorial.Image;
import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.helpers.nativeads.adpartner.AdPartnerHelper;
import com.e_i.presse.helpers.nativeads.gam.GamAdLoader;
import com.e_i.presse.view.detailcontent.ContentDetailFragmentListener;
import com.e_i.presse.view.detailcontent.nativeviews.NativeAdapter;
import com.e_i.presse.view.detailcontent.nativeviews.NativeContentDetailFragment;

import java.util.List;

public class GalleryDetailFragment extends NativeContentDetailFragment<GalleryDetailFragment.Listener,
        GalleryDetailFragmentViewModel>
        implements NativeAdapter.Listener {


    @Override
    public GalleryDetailFragmentViewModel createViewModel() {
        final GalleryDetailFragmentViewModel.Factory factory =
                new GalleryDetailFragmentViewModel.Factory(BaseApplication.getApplication(), this.content,
                        this.contentList,
                        getUserPath());
        // ViewModelProvider reuses the instance already scoped to this fragment, so the factory
        // and the content passed to it matter only when no instance exists yet.
        return new ViewModelProvider(this, factory).get(GalleryDetailFragmentViewModel.class);
    }

    @Override
    public NativeAdapter getAdapter(GamAdLoader gamAdLoader, AdPartnerHelper.Loader partnerAdLoader) {
        // Passes on the partnerAdLoader received here, where the audio fragment drops it.
        return new GalleryAdapter(this, gamAdLoader, partnerAdLoader, this);
    }

    @Override
    public AdPartnerHelper.Loader instantiatePartnerAdLoader() {
        // Asks for a GALLERY-mode loader using the current context, which a Fragment returns as
        // null while it is detached.
        return AdPartnerHelper.INSTANCE.getLoader(getContext(), AdPartnerHelper.Mode.GALLERY);
    }

    @Override
    public void userHasClickedOnHeaderImage() {
        // The null checks make the click a no-op until the listener, the view model and its
        // content all exist.
        if(null != this.listener && null != this.viewModel && null != this.viewModel.getContent()) {
            // No cast is needed here. The content is read once into a local, so the images passed
            // come from the same object as the content argument.
            final ContentBase contentBase = this.viewModel.getContent();
            this.listener.userHasClickedOnGallery(contentBase, contentBase.getImages());
        }
    }

    public interface Listener extends ContentDetailFragmentListener {
        void userHasClickedOnGallery(final ContentBase content, final List<Image> images);
    }
}
