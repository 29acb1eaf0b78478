/*
 * Shows a video's detail page on the shared native detail fragment. It builds its view model
 * through a factory fed with the application's services, the content, its list and the user path.
 * It then wires in a video adapter that uses the fragment as both listener and provider. Partner
 * ads are off because no loader is supplied, and a tap on the header image is passed to the host
 * listener as a video click.
 */
package com.e_i.presse.view.detailcontent.nativeviews.video;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.businessmodel.editorial.content.Video;
import com.e_i.presse.helpers.nativeads.adpartner.AdPartnerHelper;
import com.e_i.presse.helpers.nativeads.gam.GamAdLoader;
import com.e_i.presse.view.detailcontent.ContentDetailFragmentListener;
import com.e_i.presse.view.detailcontent.nativeviews.NativeAdapter;
import com.e_i.presse.view.detailcontent.nativeviews.NativeContentDetailFragment;

public class VideoDetailFragment extends NativeContentDetailFragment<VideoDetailFragment.Listener, VideoDetailFragmentViewModel>
        implements NativeAdapter.Listener {

    /**
     * Host callbacks: beyond the shared detail callbacks, it adds the one used to open the video.
     */
    public interface Listener extends ContentDetailFragmentListener {
        void userHasClickedOnVideo(ContentBase video);
    }

    @Override
    public VideoDetailFragmentViewModel createViewModel() {
        VideoDetailFragmentViewModel.Factory factory = new VideoDetailFragmentViewModel.Factory(BaseApplication.getApplication(), content, contentList, getUserPath());
        // The provider is scoped to this fragment and returns the model it already made, so the
        // factory's arguments only count on first creation.
        return new ViewModelProvider(this, factory).get(VideoDetailFragmentViewModel.class);
    }

    @Override
    public NativeAdapter getAdapter(@NonNull GamAdLoader gamAdLoader, AdPartnerHelper.Loader adPartnerLoader) {
        // The partner ad loader argument is ignored, and the fragment serves as both listener and
        // provider.
        return new VideoAdapter(this, gamAdLoader, this);
    }

    @Override
    public AdPartnerHelper.Loader instantiatePartnerAdLoader() {
        // No partner ad loader for video, which matches the view model reporting that partner ads
        // must not be shown.
        return null;
    }

    @Override
    public void userHasClickedOnHeaderImage() {
        // Each check avoids a null dereference. The cast assumes the content is a Video and throws
        // ClassCastException if it is any other type.
        if (listener != null && viewModel != null && viewModel.getContent() != null)
            listener.userHasClickedOnVideo((Video) viewModel.getContent());
    }

}
