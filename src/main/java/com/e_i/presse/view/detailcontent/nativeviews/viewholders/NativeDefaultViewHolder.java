/*
 * Base holder for native detail rows and the fallback for unknown view types. It inflates the ad
 * layout, and on bind it only forwards the zoom level to a hook that is empty here.
 */
package com.e_i.presse.view.detailcontent.nativeviews.viewholders;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.view.detailcontent.nativeviews.NativeContentDetailFragmentViewModel;

public class NativeDefaultViewHolder extends RecyclerView.ViewHolder {

    public NativeDefaultViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public static RecyclerView.ViewHolder newInstance(ViewGroup parent) {
        return new NativeDefaultViewHolder(ViewUtils.INSTANCE.inflateView(parent, R.layout.gam_ad_layout));
    }

    /**
     * Subclasses that call super.bind first, as the keyword holder does, get the zoom hook run
     * before their own binding.
     */
    public void bind(@NonNull NativeContentDetailFragmentViewModel.NativeItem item, float zoomLevel) {
        handleZoomLevelChange(zoomLevel);
    }

    /**
     * Empty here; only an override in a subclass gives zoom any effect for that row.
     */
    public void handleZoomLevelChange(float zoomLevel) {

    }

}
