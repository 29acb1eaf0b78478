/*
 * Paged list adapter for a mixed content feed: articles, folder headers, link lists, menus,
 * auto-editorial modules, entities, a memorial block and two kinds of ads. getItemViewType maps
 * each item's class to a type constant, getViewHolder builds the matching holder, and
 * bindViewHolder checks the item's class again and casts the holder, so the three mappings must
 * stay in line. The holders report clicks to this adapter as their listener, and it forwards them
 * to a weakly held Listener. GAM ads take their width from a weakly held Provider.
 */
package com.e_i.presse.view.contentlist;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.helpers.nativeads.adpartner.AdPartnerHelper;
import com.e_i.presse.helpers.nativeads.gam.GamAdLoader;
import com.e_i.presse.repository.content.object.BlocAutoRedacItem;
import com.e_i.presse.repository.content.object.ContentItem;
import com.e_i.presse.repository.content.object.DfpAdItem;
import com.e_i.presse.repository.content.object.EntityItem;
import com.e_i.presse.repository.content.object.ItemBase;
import com.e_i.presse.repository.content.object.LibraMemoriaItem;
import com.e_i.presse.repository.content.object.ListLinkHeaderItem;
import com.e_i.presse.repository.portal.items.AdPartnerAdItem;
import com.e_i.presse.repository.portal.items.MenuItem;
import com.e_i.presse.view.PagedListWithLoaderAdapterBase;
import com.e_i.presse.view.contentlist.viewholder.AdPartnerAdViewHolder;
import com.e_i.presse.view.contentlist.viewholder.AdViewHolder;
import com.e_i.presse.view.contentlist.viewholder.ContentCellFolderHeaderViewHolder;
import com.e_i.presse.view.contentlist.viewholder.ContentCellRegularViewHolder;
import com.e_i.presse.view.contentlist.viewholder.EntityViewHolder;
import com.e_i.presse.view.contentlist.viewholder.GamAdViewHolder;
import com.e_i.presse.view.contentlist.viewholder.LibraMemoriaViewHolder;
import com.e_i.presse.view.contentlist.viewholder.ListLinkViewHolder;
import com.e_i.presse.view.contentlist.viewholder.blocautoredac.BlocAutoRedacMultiViewHolder;
import com.e_i.presse.view.contentlist.viewholder.blocautoredac.BlocAutoRedacSingleViewHolder;
import com.e_i.presse.view.contentlist.viewholder.blocautoredac.BlocAutoRedacViewHolderBase;
import com.e_i.presse.view.contentlist.viewholder.portal.MenuViewHolder;
import com.e_i.presse.view.contentlist.viewholder.portal.PictoLinksViewHolder;
import com.e_i.presse.view.utils.ContentUtils;

import java.lang.ref.WeakReference;

public class ContentListAdapter extends PagedListWithLoaderAdapterBase<ItemBase> implements ContentCellRegularViewHolder.Listener, ContentCellFolderHeaderViewHolder.Listener, LibraMemoriaViewHolder.Listener, BlocAutoRedacViewHolderBase.Listener, EntityViewHolder.Listener, ListLinkViewHolder.Listener, PictoLinksViewHolder.Listener, AdPartnerHelper.Listener {
    /**
     * View type ids are shared by getItemViewType and getViewHolder. Block items with two or more
     * entries get DOUBLE_GENERIC_MODULE, and any unmatched item, including null, falls back to
     * PARTNER_AD_TYPE.
     */
    private static final int CONTENT_REGULAR_TYPE = 0;
    private static final int DFP_AD_TYPE = 1;
    private static final int PARTNER_AD_TYPE = 2;
    private static final int LIBRA_MEMORIA_TYPE = 3;
    private static final int SIMPLE_GENERIC_MODULE = 4;
    private static final int DOUBLE_GENERIC_MODULE = 5;
    private static final int ENTITY_TYPE = 6;
    private static final int LISTLINK_TYPE = 7;
    private static final int EVENT_MENU_TYPE = 8;

    private final GamAdLoader gamAdLoader;
    private final AdPartnerHelper.Loader partnerAdLoader;
    /**
     * Listener and provider are held weakly so the adapter does not keep them alive. Every use
     * checks get() first, and an event is dropped once its target is collected.
     */
    protected final WeakReference<Listener> listenerReference;
    private final WeakReference<Provider> providerReference;

    private final RecyclerView.RecycledViewPool sharedPool = new RecyclerView.RecycledViewPool();

    /**
     * The listener is also passed to the paged base class along with the shared diff callback. The
     * adapter keeps its own weak copy for the callbacks it forwards.
     */
    public ContentListAdapter(GamAdLoader gamAdLoader, AdPartnerHelper.Loader partnerAdLoader, Listener listener, Provider provider) {
        super(listener, ContentUtils.DIFF_CALLBACK);
        this.gamAdLoader = gamAdLoader;
        this.partnerAdLoader = partnerAdLoader;
        listenerReference = new WeakReference<>(listener);
        providerReference = new WeakReference<>(provider);
    }

    /**
     * Checks the item's class in a fixed order. Null or any unlisted class, such as
     * AdPartnerAdItem, gets PARTNER_AD_TYPE. For example, a BlocAutoRedacItem with three entries
     * gives DOUBLE_GENERIC_MODULE.
     */
    @Override
    public int getItemViewType(int position, @Nullable ItemBase content) {
        if (content instanceof ContentItem) {
            return CONTENT_REGULAR_TYPE;
        } else if (content instanceof ListLinkHeaderItem) {
            return LISTLINK_TYPE;
        } else if (content instanceof MenuItem) {
            return EVENT_MENU_TYPE;
        } else if (content instanceof DfpAdItem) {
            return DFP_AD_TYPE;
        } else if (content instanceof LibraMemoriaItem) {
            return LIBRA_MEMORIA_TYPE;
        } else if (content instanceof BlocAutoRedacItem) {
            return getGenericModuleViewType((BlocAutoRedacItem) content);
        } else if (content instanceof EntityItem) {
            return ENTITY_TYPE;
        }
        return PARTNER_AD_TYPE;
    }

    /**
     * The type depends only on the entry count: 0 or 1 entries gives SIMPLE_GENERIC_MODULE and 2
     * or more gives DOUBLE_GENERIC_MODULE. getContent() must not return null.
     */
    public int getGenericModuleViewType(@NonNull BlocAutoRedacItem itemBase) {
        if (itemBase.getContent().size() > 1) {
            return DOUBLE_GENERIC_MODULE;
        }
        
        return SIMPLE_GENERIC_MODULE;
    }

    /**
     * Every interactive holder receives this adapter as its listener. Unknown ids, including
     * CONTENT_REGULAR_TYPE, fall through to the regular article cell.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder getViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case DFP_AD_TYPE:
                return GamAdViewHolder.Companion.newInstance(parent);
            case PARTNER_AD_TYPE:
                return AdPartnerAdViewHolder.Companion.newInstance(parent);
            case LIBRA_MEMORIA_TYPE:
                return LibraMemoriaViewHolder.Companion.newInstance(parent, this);
            case SIMPLE_GENERIC_MODULE:
                return BlocAutoRedacSingleViewHolder.Companion.newInstance(parent, this);
            case DOUBLE_GENERIC_MODULE:
                return BlocAutoRedacMultiViewHolder.Companion.newInstance(parent, this);
            case ENTITY_TYPE:
                return EntityViewHolder.Companion.newInstance(parent, this);
            case LISTLINK_TYPE:
                return ListLinkViewHolder.Companion.newInstance(parent, this);
            case EVENT_MENU_TYPE:
                return MenuViewHolder.Companion.newInstance(parent, this);
            default:
                return ContentCellRegularViewHolder.Companion.newInstance(parent, this);
        }
    }


    /**
     * Dispatches on the item's class, not on the holder's type. Each cast holds only because
     * getItemViewType gave this item the matching type. A null item matches no branch and leaves
     * the holder unbound.
     */
    @Override
    public void bindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int index, ItemBase item) {
        if (item instanceof EntityItem) {
            EntityViewHolder entityViewHolder = (EntityViewHolder) holder;
            entityViewHolder.bind((EntityItem) item);
        } else if (item instanceof BlocAutoRedacItem) {
            BlocAutoRedacItem blocAutoRedacItem = (BlocAutoRedacItem) item;
            // Single and multi module holders share this base type, so one bind call covers both
            // and passes the block's whole entry list.
            BlocAutoRedacViewHolderBase autoRedacMultiViewHolder = (BlocAutoRedacViewHolderBase) holder;
            autoRedacMultiViewHolder.bind(blocAutoRedacItem.getContent());
        } else if (item instanceof ContentItem) {
            ContentItem contentItem = (ContentItem) item;
            ContentLight contentLight = contentItem.getContent();
            ContentCellRegularViewHolder contentCellRegularViewHolder = (ContentCellRegularViewHolder) holder;
            // The article cell is bound with its history state from the navigation history helper.
            // The last two arguments are passed as null.
            contentCellRegularViewHolder.bind(contentLight, BaseApplication.getApplication().getNavigationHistoryHelper().getContentHistoryState(contentLight), null, null);

            // Reports only the first article of page two or later. For example, with page number 3
            // and first of page the listener gets the bound index, while page 1 is never reported.
            if (listenerReference.get() != null && contentItem.isFirstOfPage() && contentItem.getPageNumber() > 1) {
                listenerReference.get().firstContentOfPageHasBeenBound(index);
            }

            // The position is read when the click happens, not taken from the bound index, so a
            // click after items are inserted or removed above reports the row's current position.
            holder.itemView.setOnClickListener(v -> {
                if (listenerReference.get() != null) {
                    listenerReference.get().userHasClickedOnContent(holder.getAdapterPosition());
                }
            });
        } else if (item instanceof ListLinkHeaderItem) {
            ListLinkHeaderItem contentItem = (ListLinkHeaderItem) item;
            ListLinkViewHolder linkViewHolder = (ListLinkViewHolder) holder;
            linkViewHolder.bind(contentItem.getLinks());
        } else if (item instanceof MenuItem) {
            MenuItem contentItem = (MenuItem) item;
            MenuViewHolder linkViewHolder = (MenuViewHolder) holder;
            linkViewHolder.bind(contentItem);
        } else if (item instanceof DfpAdItem) {
            // The ad holder is bound with the loader result for this index and the provider's
            // current width.
            DfpAdItem adItem = (DfpAdItem) item;
            AdViewHolder adViewHolder = (AdViewHolder) holder;
            // The GAM ad is keyed by list index and sized to the provider's current available
            // width. Nothing is bound once the provider is gone.
            Provider provider = providerReference.get();
            if (provider != null) {
                adViewHolder.bind(gamAdLoader.loadAdAtPosition(index, adItem.getTargeting(), provider.getAvailableWidth()));
            }
        } else if (item instanceof AdPartnerAdItem) {
            // Partner ads are fetched by the item's own index, not the list position, and the
            // adapter passes itself as the AdPartnerHelper listener.
            AdPartnerAdItem adItem = (AdPartnerAdItem) item;
            AdViewHolder adViewHolder = (AdViewHolder) holder;
            adViewHolder.bind(partnerAdLoader.getAd(this, adItem.getIndex()));
        } else if (item instanceof LibraMemoriaItem) {
            LibraMemoriaItem libraMemoriaItem = (LibraMemoriaItem) item;
            LibraMemoriaViewHolder viewHolder = (LibraMemoriaViewHolder) holder;
            viewHolder.bind(libraMemoriaItem.getEditionRelativeBaseUrl());
        }
    }

    /**
     * A call-to-action click in a generic module is forwarded as a generic module click, with the
     * edition URL, label, target URL and adapter position unchanged.
     */
    @Override
    public void handleCtaClick(String editionBaseUrl, String label, String ctaUrl, int adapterPosition) {
        if (listenerReference.get() != null) {
            listenerReference.get().userHasClickedOnGenericModule(editionBaseUrl, label, ctaUrl, adapterPosition);
        }
    }

    @Override
    public void userHasClickedOnFolderContent(int adapterPosition, int position) {
        if (listenerReference.get() != null) {
            listenerReference.get().userHasClickedOnFolderContent(adapterPosition, position);
        }
    }

    @Override
    public void userHasClickedOnFolderReadLater(int position, int adapterPosition, boolean isReadLater) {
        if (listenerReference.get() != null) {
            listenerReference.get().userHasClickedOnFolderReadLater(position, adapterPosition, isReadLater);
        }
    }

    @Override
    public void userHasClickedOnFolderReadMore(int adapterPosition) {
        if (listenerReference.get() != null) {
            listenerReference.get().userHasClickedOnFolderReadMore(adapterPosition);
        }
    }

    @Override
    public void userHasClickedOnGoToLibra(@NonNull String editionRelativeBaseUrl) {
        if (listenerReference.get() != null) {
            listenerReference.get().userHasClickedOnGoToLibra(editionRelativeBaseUrl);
        }
    }

    @Override
    public void userHasClickedOnListLink(int position, int parentPosition) {
        if (listenerReference.get() != null) {
            listenerReference.get().userHasClickedOnListLink(position, parentPosition);
        }
    }

    @Override
    public void userHasClickedOnLink(String link) {
        if (listenerReference.get() != null) {
            listenerReference.get().userHasClickedOnLink(link);
        }
    }

    /**
     * Link clicks that give a position and item index are forwarded with the index boxed as an
     * Integer.
     */
    @Override
    public void userHasClickedOnLink(int position, int itemsIndex) {
        if (listenerReference.get() != null) {
            listenerReference.get().userHasClickedOnLink(position, Integer.valueOf(itemsIndex));
        }
    }

    /**
     * Organic content clicks carry only a URL, so they are forwarded through the same
     * userHasClickedOnLink(String) path as plain link clicks.
     */
    @Override
    public void userHasClickedOnOrganicContent(@NonNull String url) {
        if (listenerReference.get() != null) {
            listenerReference.get().userHasClickedOnLink(url);
        }
    }

    @Override
    public void userHasClickedOnReadLaterButton(int position, boolean isReadLater) {
        if (listenerReference.get() != null) {
            listenerReference.get().userHasClickedOnReadLaterButton(position, isReadLater);
        }
    }

    /**
     * Adds to the base listener a notice when a later page's first article is bound, plus the
     * folder content, read-later and read-more clicks forwarded from folder holders.
     */
    public interface Listener extends ContentListAdapterListenerBase {
        void firstContentOfPageHasBeenBound(int adapterPosition);

        void userHasClickedOnFolderContent(int adapterPosition, int parentPosition);

        void userHasClickedOnFolderReadLater(int position, int adapterPosition, boolean isReadLater);

        void userHasClickedOnFolderReadMore(int adapterPosition);
    }

    /**
     * Supplies the width passed to the GAM loader when an ad is bound. If the provider has been
     * collected, no ad is bound.
     */
    public interface Provider {
        int getAvailableWidth();
    }
}
