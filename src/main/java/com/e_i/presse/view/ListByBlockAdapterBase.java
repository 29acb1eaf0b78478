/*
 * Renders a paged list of mixed rows in a RecyclerView: content cells, block headers and footers,
 * titles, link rows, ads and editorial modules. getItemViewType maps each item's class to one of
 * the integer type constants, and getViewHolder builds a holder for that constant. bindViewHolder
 * then casts holder and item back by the item's class, so the three methods must stay in
 * agreement. Clicks from holders come back through the listener interfaces this class implements
 * and are forwarded to a listener held by WeakReference. Once that reference is cleared, clicks
 * are silently dropped. Ad rows get their ads from the GamAdLoader, sized by the width provider.
 */
package com.e_i.presse.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.helpers.nativeads.gam.GamAdLoader;
import com.e_i.presse.repository.content.object.BlocAutoRedacItem;
import com.e_i.presse.repository.content.object.BlockFooterItem;
import com.e_i.presse.repository.content.object.BlockHeaderItem;
import com.e_i.presse.repository.content.object.BlockListLinkHeaderItem;
import com.e_i.presse.repository.content.object.ContentItem;
import com.e_i.presse.repository.content.object.DfpAdItem;
import com.e_i.presse.repository.content.object.ItemBase;
import com.e_i.presse.repository.content.object.ListLinkHeaderItem;
import com.e_i.presse.repository.portal.items.MoreLinkItem;
import com.e_i.presse.repository.portal.items.PictoLinksItem;
import com.e_i.presse.repository.portal.items.PortalItemBase;
import com.e_i.presse.repository.portal.items.PromotionItem;
import com.e_i.presse.repository.portal.items.TitleItem;
import com.e_i.presse.view.contentlist.ContentListAdapterListenerBase;
import com.e_i.presse.view.contentlist.viewholder.AdViewHolder;
import com.e_i.presse.view.contentlist.viewholder.BlockTitleViewHolder;
import com.e_i.presse.view.contentlist.viewholder.ContentCellFolderHeaderViewHolder;
import com.e_i.presse.view.contentlist.viewholder.ContentCellHeaderViewHolder;
import com.e_i.presse.view.contentlist.viewholder.ContentCellRegularViewHolder;
import com.e_i.presse.view.contentlist.viewholder.GamAdViewHolder;
import com.e_i.presse.view.contentlist.viewholder.ListLinkViewHolder;
import com.e_i.presse.view.contentlist.viewholder.ReadMoreViewHolder;
import com.e_i.presse.view.contentlist.viewholder.TitleHomeViewHolder;
import com.e_i.presse.view.contentlist.viewholder.blocautoredac.BlocAutoRedacMultiViewHolder;
import com.e_i.presse.view.contentlist.viewholder.blocautoredac.BlocAutoRedacSingleViewHolder;
import com.e_i.presse.view.contentlist.viewholder.blocautoredac.BlocAutoRedacViewHolderBase;
import com.e_i.presse.view.contentlist.viewholder.portal.MoreLinkViewHolder;
import com.e_i.presse.view.contentlist.viewholder.portal.PictoLinksViewHolder;
import com.e_i.presse.view.contentlist.viewholder.portal.TitleViewHolder;
import com.e_i.presse.view.utils.ContentUtils;

import java.lang.ref.WeakReference;

public abstract class ListByBlockAdapterBase<L extends ListByBlockAdapterBase.Listener> extends PagedListWithLoaderAdapterBase<ItemBase> implements ContentCellRegularViewHolder.Listener, ContentCellFolderHeaderViewHolder.Listener, BlocAutoRedacViewHolderBase.Listener, ListLinkViewHolder.Listener, PictoLinksViewHolder.Listener, MoreLinkViewHolder.Listener {
    /**
     * Type ids are only compared within this adapter, so each must be distinct. The protected ones
     * are visible to subclasses, which can return them from overrides of getContentViewType or
     * getGenericModuleViewType.
     */
    protected static final int BLOCK_HEADER_TYPE = 0;
    protected static final int BLOCK_VIEW_MORE_TYPE = 1;
    private static final int CONTENT_HEADER_TYPE = 2;
    private static final int CONTENT_FOLDER_HEADER_TYPE = 3;
    protected static final int CONTENT_REGULAR_TYPE = 4;
    protected static final int CONTENT_ALTERNATE_TYPE = 5;
    private static final int DFP_AD_TYPE = 6;
    protected static final int SIMPLE_GENERIC_MODULE = 7;
    protected static final int DOUBLE_GENERIC_MODULE = 8;
    protected static final int ONLY_LISTLINK_TYPE = 9;
    protected static final int MORE_LINK_TYPE = 10;
    protected static final int TITLE_TYPE = 11;
    protected static final int PICTOLINK_TYPE = 12;
    /**
     * A single pool handed to every folder-header holder this adapter creates, so all those
     * holders receive the same instance.
     */
    private final RecyclerView.RecycledViewPool sharedPool = new RecyclerView.RecycledViewPool();
    private final GamAdLoader gamAdLoader;
    /**
     * Read again on every click, because the referent can be cleared at any time.
     */
    protected final WeakReference<L> listenerReference;
    /**
     * Held weakly too. When the provider is gone, ad rows are left unbound.
     */
    private final WeakReference<Provider> providerWeakReference;

    @Override
    public void bindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position, ItemBase item) {
        // For auto-redac, content, block header, footer and ad items, the holder is cast without a
        // check. getViewHolder must have built the matching class for that item's type, or binding
        // throws ClassCastException. Title, more-link, list-link and picto items are checked first
        // and simply skipped on a mismatch.
        if (item instanceof BlocAutoRedacItem) {
            ((BlocAutoRedacViewHolderBase) holder).bind(((BlocAutoRedacItem) item).getContent());
        } else if (item instanceof ContentItem) {
            ((ContentCellRegularViewHolder) holder).bind(((ContentItem) item).getContent(), BaseApplication.getApplication().getNavigationHistoryHelper().getContentHistoryState(((ContentItem) item).getContent()), null, null);
            // The position is read from the holder when the click happens, not captured at bind
            // time, so it still matches the row after items move.
            holder.itemView.setOnClickListener(view -> {
                if (listenerReference.get() != null) {
                    listenerReference.get().userHasClickedOnContent(holder.getAdapterPosition());
                }
            });
        } else if (item instanceof BlockHeaderItem) {
            ((BlockTitleViewHolder) holder).bind(((BlockHeaderItem) item).getTitle(), ((BlockHeaderItem) item).getType());
        } else if (item instanceof TitleItem) {
            if (holder instanceof TitleViewHolder) {
                ((TitleViewHolder) holder).bind((PortalItemBase) item);
            }
        } else if (item instanceof BlockFooterItem) {
            ((ReadMoreViewHolder) holder).bind(((BlockFooterItem) item).getType());
            // Footer clicks use the same late position lookup as content clicks, but call
            // userHasClickedOnReadMore instead.
            holder.itemView.setOnClickListener(view -> {
                if (listenerReference.get() != null) {
                    listenerReference.get().userHasClickedOnReadMore(holder.getAdapterPosition());
                }
            });
        } else if (item instanceof MoreLinkItem) {
            if (holder instanceof MoreLinkViewHolder) {
                ((MoreLinkViewHolder) holder).bind((PortalItemBase) item);
            }
        } else if (item instanceof BlockListLinkHeaderItem) {
            // The last argument is true only for a list-link row at position 0.
            if (holder instanceof ListLinkViewHolder) {
                ((ListLinkViewHolder) holder).bind(((BlockListLinkHeaderItem) item).getBlockModel(), ((BlockListLinkHeaderItem) item).getLinks(), position==0);
            }
        } else if (item instanceof PictoLinksItem) {
            if (holder instanceof PictoLinksViewHolder) {
                ((PictoLinksViewHolder) holder).bind((PictoLinksItem) item);
            }
        } else if (item instanceof DfpAdItem) {
            // Each bind asks the loader for an ad at this position, using the item's targeting and
            // the provider's current width.
            Provider provider = providerWeakReference.get();
            if (provider != null) {
                ((AdViewHolder) holder).bind(this.gamAdLoader.loadAdAtPosition(position, ((DfpAdItem) item).getTargeting(), provider.getAvailableWidth()));
            }
        }
    }

    @Override
    public int getItemViewType(int position, ItemBase item) {
        // Checks run in order, so an item matching several classes gets the first type listed.
        // Content types depend on the neighbouring item, through getContentViewType.
        if (item instanceof ContentItem) {
            return getContentViewType(position, (ContentItem) item);
        } else if (item instanceof BlockHeaderItem) {
            return BLOCK_HEADER_TYPE;
        } else if (item instanceof TitleItem) {
            return TITLE_TYPE;
        } else if (item instanceof BlockFooterItem) {
            return BLOCK_VIEW_MORE_TYPE;
        } else if (item instanceof MoreLinkItem) {
            return MORE_LINK_TYPE;
        } else if (item instanceof BlockListLinkHeaderItem) {
            return ONLY_LISTLINK_TYPE;
        } else if (item instanceof PictoLinksItem) {
            return PICTOLINK_TYPE;
        } else if (item instanceof DfpAdItem) {
            return DFP_AD_TYPE;
        } else if (item instanceof BlocAutoRedacItem) {
            return getGenericModuleViewType((BlocAutoRedacItem) item);
        }
        // Items of no listed class fall back to a block header holder. bindViewHolder has no
        // branch for them, so that holder stays unbound.
        return BLOCK_HEADER_TYPE;
    }

    public abstract ReadMoreViewHolder createBlockFooterViewHolder(ViewGroup viewGroup);

    public abstract BlockTitleViewHolder createBlockHeaderViewHolder(ViewGroup viewGroup);

    /**
     * The result depends on the previous item, read through getItem. For a list of block header,
     * content A, content B, A gets CONTENT_HEADER_TYPE, or CONTENT_FOLDER_HEADER_TYPE if it has a
     * folder. B follows content, so it gets CONTENT_ALTERNATE_TYPE when its display style is
     * ALTERNATE and CONTENT_REGULAR_TYPE otherwise.
     */
    public int getContentViewType(int position, ContentItem item) {
        // Content right after a header-like item (or first in the list) is displayed as a header cell
        if (position != 0 && !(getItem(position - 1) instanceof BlockHeaderItem)
                && !(getItem(position - 1) instanceof TitleItem)
                && !(getItem(position - 1) instanceof ListLinkHeaderItem)
                && !(getItem(position - 1) instanceof PictoLinksItem)
                && !(getItem(position - 1) instanceof PromotionItem)) {
            return item.getContent().getDisplayStyle() == ContentLight.DisplayStyle.ALTERNATE ? CONTENT_ALTERNATE_TYPE : CONTENT_REGULAR_TYPE;
        } else {
            return item.getContent().getFolder() != null ? CONTENT_FOLDER_HEADER_TYPE : CONTENT_HEADER_TYPE;
        }
    }

    /**
     * Two or more entries select the multi holder. One entry, or an empty list, selects the single
     * holder.
     */
    public int getGenericModuleViewType(BlocAutoRedacItem item) {
        if (item.getContent().size() > 1) {
            return DOUBLE_GENERIC_MODULE;
        }
        return SIMPLE_GENERIC_MODULE;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every type returned by getItemViewType needs a case that builds the holder class
        // bindViewHolder expects for that item. Regular and alternate content share one holder
        // class, and any unknown type also falls back to it.
        switch (viewType) {
            case DFP_AD_TYPE:
                return GamAdViewHolder.Companion.newInstance(parent);
            case BLOCK_HEADER_TYPE:
                return this.createBlockHeaderViewHolder(parent);
            case CONTENT_HEADER_TYPE:
                return ContentCellHeaderViewHolder.Companion.newInstance(parent, this);
            case CONTENT_FOLDER_HEADER_TYPE:
                // Folder headers receive the shared pool in addition to this adapter as their
                // listener.
                return ContentCellFolderHeaderViewHolder.Companion.newInstance(parent, this, sharedPool);
            case ONLY_LISTLINK_TYPE:
                return ListLinkViewHolder.Companion.newInstance(parent, this);
            case MORE_LINK_TYPE:
                return MoreLinkViewHolder.Companion.newInstance(parent, this);
            case TITLE_TYPE:
                return TitleHomeViewHolder.Companion.newInstance(parent);
            case PICTOLINK_TYPE:
                return PictoLinksViewHolder.Companion.newInstance(parent, this);
            case SIMPLE_GENERIC_MODULE:
                return BlocAutoRedacSingleViewHolder.Companion.newInstance(parent, this);
            case DOUBLE_GENERIC_MODULE:
                return BlocAutoRedacMultiViewHolder.Companion.newInstance(parent, this);
            case BLOCK_VIEW_MORE_TYPE:
                return this.createBlockFooterViewHolder(parent);
            case CONTENT_REGULAR_TYPE:
            case CONTENT_ALTERNATE_TYPE:
            default:
                return ContentCellRegularViewHolder.Companion.newInstance(parent, this);
        }
    }

    /**
     * This and the click callbacks below forward to the listener when it is still reachable and
     * drop the click otherwise.
     */
    @Override
    public void userHasClickedOnFolderContent(int position,  int relatedPosition) {
        if (listenerReference.get() != null) {
            listenerReference.get().userHasClickedOnFolderContent(position, relatedPosition);
        }
    }

    @Override
    public void userHasClickedOnFolderReadLater(int position, int relatedPosition, boolean wantToAddToReadLater) {
        if (listenerReference.get() != null) {
            listenerReference.get().userHasClickedOnFolderReadLater(position, relatedPosition, wantToAddToReadLater);
        }
    }

    @Override
    public void userHasClickedOnFolderReadMore(int position) {
        if (listenerReference.get() != null) {
            listenerReference.get().userHasClickedOnFolderReadMore(position);
        }
    }

    @Override
    public void userHasClickedOnLink(int position, int linkPosition) {
        if (listenerReference.get() != null) {
            listenerReference.get().userHasClickedOnLink(position, linkPosition);
        }
    }

    /**
     * The one-argument form from a holder becomes the two-argument listener call with a null link
     * position, so the listener's second parameter takes a nullable value.
     */
    @Override
    public void userHasClickedOnLink(int position) {
        if (listenerReference.get() != null) {
            listenerReference.get().userHasClickedOnLink(position, null);
        }
    }

    @Override
    public void userHasClickedOnListLink(int position, int relatedPosition) {
        if (listenerReference.get() != null) {
            listenerReference.get().userHasClickedOnListLink(position, relatedPosition);
        }
    }

    @Override
    public void userHasClickedOnReadLaterButton(int position, boolean wantToAddToReadLater) {
        if (listenerReference.get() != null) {
            listenerReference.get().userHasClickedOnReadLaterButton(position, wantToAddToReadLater);
        }
    }

    /**
     * CTA clicks from generic modules reach the listener as userHasClickedOnGenericModule, with
     * the same arguments in the same order.
     */
    @Override
    public void handleCtaClick(String title, String ctaLabel, String ctaLink, int position) {
        if (listenerReference.get() != null) {
            listenerReference.get().userHasClickedOnGenericModule(title, ctaLabel, ctaLink, position);
        }
    }


    /**
     * Supplies the width passed to the ad loader each time an ad row is bound.
     */
    public interface Provider {
        int getAvailableWidth();
    }

    /**
     * The listener goes to the superclass and also into a weak reference here. The provider is
     * held only weakly, so the caller must keep it reachable for ads to load.
     */
    public ListByBlockAdapterBase(GamAdLoader gamAdLoader, L listener, Provider availableWidthProvider) {
        super(listener, ContentUtils.DIFF_CALLBACK);
        this.gamAdLoader = gamAdLoader;
        this.listenerReference = new WeakReference<>(listener);
        this.providerWeakReference = new WeakReference<>(availableWidthProvider);
    }


    /**
     * Adds folder and read-more callbacks to the base content-list listener. The other forwarded
     * calls, such as userHasClickedOnContent, come from its parent interfaces.
     */
    public interface Listener extends ContentListAdapterListenerBase {
        void userHasClickedOnFolderContent(int position, int relatedPosition);

        void userHasClickedOnFolderReadLater(int position, int relatedPosition, boolean wantToAddToReadLater);

        void userHasClickedOnFolderReadMore(int position);

        /**
         * Fired from block footer rows with the footer's adapter position at click time.
         */
        void userHasClickedOnReadMore(int position);
    }
}
