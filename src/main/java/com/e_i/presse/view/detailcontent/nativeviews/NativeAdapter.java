/*
 * Adapts a list of detail-screen items to RecyclerView rows: each item class maps to a view type,
 * the view type picks a holder, and binding fills that holder. Header and metadata rows, and any
 * item class not matched here, take their view types and holders from the subclass's
 * getSpecificViewType and getSpecificViewHolder. Ad rows are filled either by the ad-partner
 * loader or by the GAM loader. Partner ads are held back until setDisplayedOnScreen(true). Clicks
 * reported by the holders go to a weakly held Listener, and the Provider supplies the width that
 * GAM ads are loaded for.
 */
package com.e_i.presse.view.detailcontent.nativeviews;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.businessmodel.menu.MenuListContent;
import com.e_i.presse.helpers.dfpads.AdListenerBase;
import com.e_i.presse.helpers.nativeads.adpartner.AdPartnerHelper;
import com.e_i.presse.helpers.nativeads.gam.GamAdLoader;
import com.e_i.presse.view.contentlist.viewholder.AdPartnerAdViewHolder;
import com.e_i.presse.view.contentlist.viewholder.AdViewHolder;
import com.e_i.presse.view.contentlist.viewholder.GamAdViewHolder;
import com.e_i.presse.view.detailcontent.nativeviews.viewholders.NativeCommentViewHolder;
import com.e_i.presse.view.detailcontent.nativeviews.viewholders.NativeDefaultViewHolder;
import com.e_i.presse.view.detailcontent.nativeviews.viewholders.NativeHeaderViewHolder;
import com.e_i.presse.view.detailcontent.nativeviews.viewholders.NativeKeywordViewHolder;
import com.e_i.presse.view.detailcontent.nativeviews.viewholders.NativeStandFirstViewHolder;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.lang.ref.WeakReference;

public abstract class NativeAdapter
        extends ListAdapter<NativeContentDetailFragmentViewModel.NativeItem, RecyclerView.ViewHolder>
        implements NativeHeaderViewHolder.Listener, NativeKeywordViewHolder.Listener,
        NativeCommentViewHolder.Listener, AdPartnerHelper.Listener {

    /**
     * Any two non-ad items of the same class count as the same item, so a change between them
     * reaches areContentsTheSame. Ad items never match, so an ad row present in both lists is
     * removed and inserted again, and its rebind loads a fresh ad.
     */
    private static final DiffUtil.ItemCallback<NativeContentDetailFragmentViewModel.NativeItem> DIFF_CALLBACK =
        new DiffUtil.ItemCallback<NativeContentDetailFragmentViewModel.NativeItem>() {
                @Override
                public boolean areItemsTheSame(@NonNull NativeContentDetailFragmentViewModel.NativeItem oldItem,
                                               @NonNull NativeContentDetailFragmentViewModel.NativeItem newItem) {
                    // Ad items are never treated as the same item
                    return oldItem.getClass() == newItem.getClass() &&
                            !(oldItem instanceof NativeContentDetailFragmentViewModel.AdItem);
                }

                @Override
                public boolean areContentsTheSame(@NonNull NativeContentDetailFragmentViewModel.NativeItem oldItem,
                                                  @NonNull NativeContentDetailFragmentViewModel.NativeItem newItem) {
                    // Each item class decides for itself which of its fields make two items look
                    // identical.
                    return oldItem.areContentsTheSame(newItem);
                }
            };

    /**
     * View types that getSpecificViewType returns must differ from the private values here,
     * because onCreateViewHolder matches those first and only passes other values to the subclass.
     */
    protected static final int HEADER_TYPE = 0;
    private static final int KEYWORD_TYPE = 1;
    private static final int COMMENT_TYPE = 2;
    private static final int PARTNER_AD_TYPE = 4;
    private static final int GAM_AD_TYPE = 5;
    protected static final int METADATA_TYPE = 6;
    private static final int STAND_FIRST_TYPE = 7;

    public interface Listener{
        void userHasClickedOnHeaderImage();
        void userHasClickedOnKeyword(MenuListContent menuListContent);
        void userHasClickedOnMoreCommentButton();
        void userHasClickedOnLink(String link);
        void adHasLoaded();
    }

    public interface Provider{
        int getAvailableWidth();
    }

    /**
     * Held weakly so the adapter does not keep its host alive. Once the host is collected,
     * callbacks and GAM binding are silently skipped.
     */
    private final WeakReference<Listener> listenerWeakReference;
    private final WeakReference<Provider> providerWeakReference;
    protected ContentBase content;
    protected float zoomLevel = 1f;
    /**
     * Partner ads are fetched only while this flag is true, so rows bound earlier wait for
     * setDisplayedOnScreen.
     */
    private boolean displayedOnScreen = false;
    protected final GamAdLoader gamAdLoader;
    protected final AdPartnerHelper.Loader partnerAdLoader;
    /**
     * Only the most recently bound partner-ad holder is kept. With several partner items, the last
     * one bound is the one that setDisplayedOnScreen and getPartnerAdView act on.
     */
    private AdPartnerAdViewHolder adPartnerAdViewHolder;

    public NativeAdapter(Listener listener,
                         GamAdLoader gamAdLoader,
                         AdPartnerHelper.Loader partnerAdLoader,
                         Provider provider) {
        super(DIFF_CALLBACK);
        this.gamAdLoader = gamAdLoader;
        this.partnerAdLoader = partnerAdLoader;
        listenerWeakReference = new WeakReference<>(listener);
        providerWeakReference = new WeakReference<>(provider);
    }

    public NativeAdapter(Listener listener,
                         GamAdLoader gamAdLoader,
                         Provider provider) {
        // With no partner loader, the partner branch of onBindViewHolder never runs and
        // adPartnerAdViewHolder stays null, so setDisplayedOnScreen has no effect.
        this(listener, gamAdLoader, null, provider);
    }

    /**
     * The checks run in order, so AdPartnerAdItem is tested before AdItem. A partner item that
     * also matched AdItem would still get PARTNER_AD_TYPE (4), and a HeaderItem gets 0.
     */
    @Override
    public int getItemViewType(int position) {
        NativeContentDetailFragmentViewModel.NativeItem item = getItem(position);
        if (item instanceof NativeContentDetailFragmentViewModel.HeaderItem) {
            return HEADER_TYPE;
        } else if (item instanceof NativeContentDetailFragmentViewModel.MetadataItem) {
            return METADATA_TYPE;
        } else if (item instanceof NativeContentDetailFragmentViewModel.StandFirstItem) {
            return STAND_FIRST_TYPE;
        }  else if (item instanceof NativeContentDetailFragmentViewModel.KeywordItem) {
            return KEYWORD_TYPE;
        } else if (item instanceof NativeContentDetailFragmentViewModel.CommentItem) {
            return COMMENT_TYPE;
        } else if (item instanceof NativeContentDetailFragmentViewModel.AdPartnerAdItem) {
            return PARTNER_AD_TYPE;
        } else if (item instanceof NativeContentDetailFragmentViewModel.AdItem) {
            return GAM_AD_TYPE;
        } else {
            return getSpecificViewType(item, position);
        }
    }

    /**
     * Returns null until a partner-ad row has been bound.
     */
    public View getPartnerAdView() {
        return adPartnerAdViewHolder != null ? adPartnerAdViewHolder.itemView : null;
    }

    public abstract RecyclerView.ViewHolder getSpecificViewHolder(ViewGroup parent, int viewType);

    public abstract int getSpecificViewType(NativeContentDetailFragmentViewModel.NativeItem item, int position);

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        NativeContentDetailFragmentViewModel.NativeItem item = getItem(position);
        // Ad holders are filled with a loaded ad view. Every other holder, including the ones the
        // subclass creates, must be a NativeDefaultViewHolder, which receives the item and the
        // current zoom level.
        if (holder instanceof AdViewHolder) {
            if (partnerAdLoader != null && holder instanceof AdPartnerAdViewHolder &&
                    item instanceof NativeContentDetailFragmentViewModel.AdPartnerAdItem) {
                // The holder is stored even while off screen so setDisplayedOnScreen can bind it
                // later.
                adPartnerAdViewHolder = (AdPartnerAdViewHolder) holder;
                if (displayedOnScreen) {
                    ((AdPartnerAdViewHolder) holder).bind(
                            partnerAdLoader.getAd(this,
                                    ((NativeContentDetailFragmentViewModel.AdPartnerAdItem) item).getIndex()));
                }
            } else {
                // This branch handles every ad holder not bound as a partner ad. The item must be
                // an AdItem. Nothing is bound once the provider is gone.
                Provider provider = providerWeakReference.get();
                if (provider == null) return;
                // A GAM ad is requested for this adapter position with the item's targeting and
                // the provider's current width. When it loads, the listener's adHasLoaded is
                // called if the listener is still reachable.
                AdManagerAdView view = gamAdLoader.loadAdAtPosition(
                        position,
                        ((NativeContentDetailFragmentViewModel.AdItem) item).adTargeting,
                        provider.getAvailableWidth(),
                        new AdListenerBase() {
                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                                if(listenerWeakReference.get() != null){
                                    listenerWeakReference.get().adHasLoaded();
                                }
                            }
                        });
                ((AdViewHolder) holder).bind(view);
            }
        } else {
            ((NativeDefaultViewHolder) holder).bind(item, zoomLevel);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // HEADER_TYPE and METADATA_TYPE have no case here, so they also fall through to the
        // subclass.
        switch (viewType) {
            case KEYWORD_TYPE:
                return NativeKeywordViewHolder.newInstance(parent, this);
            case COMMENT_TYPE:
                return NativeCommentViewHolder.newInstance(parent, this);
            case PARTNER_AD_TYPE:
                return AdPartnerAdViewHolder.Companion.newInstanceForContentDetail(parent);
            case GAM_AD_TYPE:
                return GamAdViewHolder.Companion.newInstanceNoSeparator(parent);
            case STAND_FIRST_TYPE:
                return NativeStandFirstViewHolder.newInstance(parent);
            default:
                return getSpecificViewHolder(parent, viewType);
        }
    }

    /**
     * Setting the flag to false does not unbind an ad already shown; it only stops later binds
     * from fetching one. Setting it to true binds the waiting partner holder once, if it has no ad
     * yet.
     */
    public void setDisplayedOnScreen(boolean displayedOnScreen) {
        this.displayedOnScreen = displayedOnScreen;
        if (displayedOnScreen && adPartnerAdViewHolder != null && !adPartnerAdViewHolder.getHasAd()) {
            // The position is NO_POSITION while the holder is detached or an update is still
            // pending. In that case the item resolves to null, the instanceof check fails, and
            // nothing is bound.
            int adapterPosition = adPartnerAdViewHolder.getAdapterPosition();
            NativeContentDetailFragmentViewModel.NativeItem item =
                    adapterPosition != RecyclerView.NO_POSITION ? getItem(adapterPosition) : null;
            // The check confirms the holder still shows a partner item, because the holder may
            // have been rebound to another row since it was stored.
            if(item instanceof NativeContentDetailFragmentViewModel.AdPartnerAdItem) {
                adPartnerAdViewHolder.bind(
                        partnerAdLoader.getAd(this,
                                ((NativeContentDetailFragmentViewModel.AdPartnerAdItem) item).getIndex()));
            }
        }
    }

    /**
     * notifyDataSetChanged rebinds every visible row, so each visible GAM ad row calls
     * loadAdAtPosition again and each partner row is bound again while displayedOnScreen is true.
     */
    public void setZoomLevel(float zoomLevel) {
        this.zoomLevel = zoomLevel;
        notifyDataSetChanged();
    }

    /**
     * Each click callback forwards to the listener only while it is still reachable; otherwise the
     * click is dropped.
     */
    @Override
    public void userHasClickedOnHeaderImage() {
        if(listenerWeakReference.get() != null){
            listenerWeakReference.get().userHasClickedOnHeaderImage();
        }
    }

    @Override
    public void userHasClickedOnKeyword(MenuListContent menuListContent) {
        if(listenerWeakReference.get() != null){
            listenerWeakReference.get().userHasClickedOnKeyword(menuListContent);
        }
    }

    @Override
    public void userHasClickedOnMoreCommentButton() {
        if(listenerWeakReference.get() != null){
            listenerWeakReference.get().userHasClickedOnMoreCommentButton();
        }
    }

    /**
     * The partner helper's organic-content click arrives as a link and is reported to the listener
     * as userHasClickedOnLink.
     */
    @Override
    public void userHasClickedOnOrganicContent(@NonNull String link) {
        if(listenerWeakReference.get() != null){
            listenerWeakReference.get().userHasClickedOnLink(link);
        }
    }
}
