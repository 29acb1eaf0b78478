/*
 * Shows an audio item's detail through the shared native-content fragment. It creates its view
 * model through a factory and passes itself to the adapter as both listener and provider. It
 * supplies no partner ad loader, and it forwards header image clicks to its listener as an Audio.
 */
package com.e_i.presse.view.detailcontent.nativeviews.audio;

import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.businessmodel.editorial.content.Audio;
import com.e_i.presse.helpers.nativeads.adpartner.AdPartnerHelper;
import com.e_i.presse.helpers.nativeads.gam.GamAdLoader;
import com.e_i.presse.view.detailcontent.ContentDetailFragmentListener;
import com.e_i.presse.view.detailcontent.nativeviews.NativeAdapter;
import com.e_i.presse.view.detailcontent.nativeviews.NativeContentDetailFragment;

public class AudioDetailFragment extends NativeContentDetailFragment<AudioDetailFragment.Listener, AudioDetailFragmentViewModel>
        implements NativeAdapter.Listener {

    @Override
    public AudioDetailFragmentViewModel createViewModel() {
        final AudioDetailFragmentViewModel.Factory factory =
                new AudioDetailFragmentViewModel.Factory(BaseApplication.getApplication(), this.content,
                        this.contentList,
                        getUserPath());
        // ViewModelProvider returns the instance already scoped to this fragment when one exists,
        // so the factory, and the content given to it, is used only when none does.
        return new ViewModelProvider(this, factory).get(AudioDetailFragmentViewModel.class);
    }

    @Override
    public NativeAdapter getAdapter(GamAdLoader gamAdLoader, AdPartnerHelper.Loader partnerAdLoader) {
        // The partnerAdLoader argument is not passed on.
        return new AudioAdapter(this, gamAdLoader, this);
    }

    @Override
    public AdPartnerHelper.Loader instantiatePartnerAdLoader() {
        // Null matches the view model, whose mustDisplayPartnerAds returns false.
        return null;
    }

    @Override
    public void userHasClickedOnHeaderImage() {
        // The null checks turn the click into a no-op until the listener, the view model and its
        // content all exist.
        if(null != this.listener && null != this.viewModel && null != this.viewModel.getContent()){
            // The cast requires the view model's content to be an Audio instance.
            this.listener.userHasClickedOnAudio((Audio)this.viewModel.getContent());
        }
    }

    public interface Listener extends ContentDetailFragmentListener {
        void userHasClickedOnAudio(final Audio audio);
    }
}
