/*
 * Supplies list helpers for content items: a DiffUtil callback that decides when rows of content,
 * block headers and block footers can be kept or must be rebound, a mapping from multimedia
 * content types to icon drawables, and checks that classify a keyword by its section string. All
 * members are static, and the class keeps no state beyond constants.
 */
package com.e_i.presse.view.utils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.e_i.presse.R;
import com.e_i.presse.businessmodel.editorial.Keyword;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.businessmodel.editorial.content.ContentType;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.repository.content.object.BlockFooterItem;
import com.e_i.presse.repository.content.object.BlockHeaderItem;
import com.e_i.presse.repository.content.object.ContentItem;
import com.e_i.presse.repository.content.object.ItemBase;

import java.util.Date;

public class ContentUtils {

	/**
	 * Sections are compared with exact, case-sensitive equals, so a keyword's section must match
	 * these strings character for character.
	 */
	private static final String BRAND_CONTENT_SECTION = "Brand Content";
	private static final String EVENT_SECTION = "Evenements";
	private static final String EXPERT_STATEMENT_SECTION = "Paroles d'experts";


	/**
	 * Shared item callback for list adapters. DiffUtil asks areContentsTheSame only for pairs
	 * where areItemsTheSame has already returned true.
	 */
	public static final DiffUtil.ItemCallback<ItemBase> DIFF_CALLBACK = new DiffUtil.ItemCallback<ItemBase>() {

		@Override
		public boolean areItemsTheSame(@NonNull ItemBase oldItem, @NonNull ItemBase newItem) {
			return oldItem.equals(newItem);
		}

		@Override
		public boolean areContentsTheSame(@NonNull ItemBase oldItem, @NonNull ItemBase newItem) {
			// newItem is cast to oldItem's type, so both items must be of the same kind. A content
			// row counts as unchanged only when the old date is not null and equals the new one. A
			// header counts as unchanged only when the old title is non-empty and equal. A footer
			// always matches. Any other item type returns false, so it is rebound.
			boolean sameContent = false;
			if (oldItem instanceof ContentItem) {
				Date oldDate = ((ContentItem) oldItem).getContent().getDate();
				Date newDate = ((ContentItem) newItem).getContent().getDate();
				sameContent = oldDate != null && oldDate.equals(newDate);
			} else if (oldItem instanceof  BlockHeaderItem) {
				String oldTitle = ((BlockHeaderItem) oldItem).getTitle();
				String newTitle = ((BlockHeaderItem) newItem).getTitle();
				sameContent = !StringUtils.isEmpty(oldTitle) && oldTitle.equals(newTitle);
			} else if (oldItem instanceof BlockFooterItem) {
				sameContent = true;
			}
			return sameContent;
		}
	};


	public static int getMultimediaContentIcon(ContentLight contentLight) {
		// Zero means no icon: a null argument returns it, and so does a type outside the four
		// multimedia cases.
		int icon = 0;
		if (contentLight != null) {
			switch (contentLight.getType())
			{
				case VIDEO:
					icon = R.drawable.ic_video;
					break;
				case GALLERY:
					icon = R.drawable.ic_gallery;
					break;
				case LIVE:
					icon = R.drawable.ic_live;
					break;
				case AUDIO:
					icon = R.drawable.ic_podcast;
					break;
				default:
			}
		}
		return icon;
	}

	public static int getMultimediaContentNewIcon(ContentType contentType) {
		// contentType must not be null, because a switch on a null enum throws
		// NullPointerException. A non-multimedia type returns zero.
		int icon = 0;
		switch (contentType)
		{
			case GALLERY:
				icon = R.drawable.ic_content_type_gallery;
				break;
			case LIVE:
				icon = R.drawable.ic_live;
				break;
			case AUDIO:
				icon = R.drawable.ic_podcast;
				break;
			case VIDEO:
				icon = R.drawable.ic_cell_content_type_video;
				break;
			default:
		}
		return icon;
	}

	public static boolean isBrandContent(Keyword keyword) {
		return keyword != null && !StringUtils.isEmpty(keyword.getSection()) && keyword.getSection().equals(BRAND_CONTENT_SECTION);
	}

	public static boolean isExpertsStatement(Keyword keyword) {
		return keyword != null && !StringUtils.isEmpty(keyword.getSection()) && keyword.getSection().equals(EXPERT_STATEMENT_SECTION);
	}

	public static boolean isEvent(Keyword keyword) {
		return keyword != null && !StringUtils.isEmpty(keyword.getSection()) && keyword.getSection().equals(EVENT_SECTION);
	}

}
