/*
 * Builds the ordered list of display items for one content detail screen and republishes it as
 * live data, so an observer can compare the old and new lists item by item through
 * areContentsTheSame. displayContent assembles the header, metadata, optional ad, stand-first,
 * subclass-specific items, keywords, partner ad and comments, then posts the list to
 * nativeItemListLiveData. It runs at construction and again whenever a fresher view count arrives
 * or the read-later or subscribe-button flag changes. The constructor also waits for the global
 * configuration to become final, then sets the recollection flag, passes ad purposes to the
 * consent helper and starts tracking the current user. Subclasses supply content-specific items
 * and ad placement rules.
 */
package com.e_i.presse.view.detailcontent.nativeviews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.e_i.presse.ApplicationData;
import com.e_i.presse.SessionData;
import com.e_i.presse.businessmodel.GlobalConfiguration;
import com.e_i.presse.businessmodel.editorial.Comment;
import com.e_i.presse.businessmodel.editorial.Image;
import com.e_i.presse.businessmodel.editorial.Keyword;
import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.businessmodel.user.User;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.dfpads.AdHelper;
import com.e_i.presse.helpers.dfpads.AdTargeting;
import com.e_i.presse.helpers.didomi.DidomiHelper;
import com.e_i.presse.helpers.nativeads.adpartner.AdPartnerHelper;
import com.e_i.presse.helpers.readlater.ReadLaterHelper;
import com.e_i.presse.helpers.suggestion.SuggestionHelper;
import com.e_i.presse.helpers.suggestion.UserPath;
import com.e_i.presse.helpers.user.UserCapabilitiesHelper;
import com.e_i.presse.repository.GlobalConfigurationRepository;
import com.e_i.presse.repository.UserRepository;
import com.e_i.presse.repository.ZoomRepository;
import com.e_i.presse.repository.content.ContentRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This class represents the general structure needed by a {@link androidx.fragment.app.Fragment} displaying a {@link ContentBase}
 * as a list of native items.
 */
public abstract class NativeContentDetailFragmentViewModel extends ViewModel {


	// Base class of the items displayed for a content
	public static class NativeItem {
		// This method indicates if the contents are the same
		public boolean areContentsTheSame(NativeItem item) {
			// Default for items of different classes and for types without an override, such as
			// AdItem: they never count as having the same contents, so a comparison always treats
			// them as changed.
			return false;
		}
	}

	// HeaderItem class : Contains headline, title, list of images
	public static class HeaderItem extends NativeItem {

		public final String headline;
		public final String title;
		public final List<Image> images;
		public final boolean isRestricted; // True if the user can't access the content

		/**
		 * Copies the content's values when the item is built. isRestricted is the negation of
		 * getHasUserAccessToContent, so a later change in access only shows after a rebuild.
		 */
		public HeaderItem(ContentBase content) {
			headline = content.getHeadline();
			title = content.getTitle();
			images = content.getImages();
			isRestricted = !content.getHasUserAccessToContent();
		}

		// This method indicates if the contents are the same
		@Override
		public boolean areContentsTheSame(NativeItem newItem) {
			// Stays false unless the image lists have the same size, every image pair matches, and
			// headline, title and restriction flag are equal.
			boolean areItemsTheSame = false;

			if (newItem instanceof HeaderItem) {
				HeaderItem newHeaderItem = (HeaderItem) newItem;

				// Compare Images
				if (images.size() == newHeaderItem.images.size()) {
					boolean areImagesTheSame = true;
					for (int i = 0; i < images.size(); i++) {
						Image oldImage = images.get(i);
						Image newImage = newHeaderItem.images.get(i);
						if (!oldImage.getUrl().equals(newImage.getUrl()) || !oldImage.getCaption().equals(newImage.getCaption())) {
							areImagesTheSame = false;
							break;
						}
					}

					// Headline uses Objects.equals, so two null headlines match. Title is compared
					// with equals on the old value, so the old title must not be null.
					if (areImagesTheSame &&
							java.util.Objects.equals(headline, newHeaderItem.headline) && title.equals(newHeaderItem.title) &&
							isRestricted == newHeaderItem.isRestricted) {
						areItemsTheSame = true;
					}
				}

			}
			else {
				// A non-header item falls through to the base rule and is never the same.
				return super.areContentsTheSame(newItem);
			}

			return areItemsTheSame;
		}

	}

	// MetadataItem class
	public static class MetadataItem extends NativeItem {

		public final String author;
		public final int numberOfViews;
		public final int numberOfComments;
		public final Date publicationDate;
		public final boolean areCommentsAllowed;
		public final boolean showSubscribeButton;
		public final boolean readLaterSelected;

		/**
		 * A null showSubscribeButton defaults to true and a null readLaterSelected to false. The
		 * view count comes in separately so that a fresher server count can replace the content's
		 * stored one.
		 */
		public MetadataItem(ContentBase contentBase, int numberOfViews, Boolean showSubscribeButton, Boolean readLaterSelected) {
			author = contentBase.getAuthor();
			this.numberOfViews = numberOfViews;
			numberOfComments = contentBase.getNumberOfComments();
			publicationDate = contentBase.getLastDate();
			areCommentsAllowed = contentBase.getAreCommentsAllowed();
			this.showSubscribeButton = (showSubscribeButton != null) ? showSubscribeButton : true;
			this.readLaterSelected = (readLaterSelected != null) ? readLaterSelected : false;
		}

		@Override
		public boolean areContentsTheSame(NativeItem newItem) {

			if (newItem instanceof MetadataItem) {
				MetadataItem newMetadataItem = (MetadataItem) newItem;

				// All seven fields must match. For example, toggling only readLaterSelected yields
				// a different item, so the metadata row is redrawn.
				return author.equals(newMetadataItem.author) && numberOfViews == newMetadataItem.numberOfViews &&
						numberOfComments == newMetadataItem.numberOfComments && publicationDate.equals(newMetadataItem.publicationDate) &&
						areCommentsAllowed == newMetadataItem.areCommentsAllowed && showSubscribeButton == newMetadataItem.showSubscribeButton &&
						readLaterSelected == newMetadataItem.readLaterSelected;
			}

			return super.areContentsTheSame(newItem);
		}

	}

	// StandFirstItem with a string
	public static class StandFirstItem extends NativeItem {

		public final String standFirst;

		public StandFirstItem(ContentBase content) {
			standFirst = content.getStandFirst();
		}

		@Override
		public boolean areContentsTheSame(NativeItem newItem) {

			if (newItem instanceof StandFirstItem) {
				StandFirstItem newStandFirstItem = (StandFirstItem) newItem;

				// The old standFirst must be non-null here, because equals is called on it.
				return standFirst.equals(newStandFirstItem.standFirst);
			}

			return super.areContentsTheSame(newItem);
		}

	}

	// Ad item
	public static class AdItem extends NativeItem {

		/**
		 * AdItem has no override of areContentsTheSame, so an ad item is never considered
		 * unchanged across rebuilds.
		 */
		public final AdTargeting adTargeting;

		public AdItem(AdTargeting adTargeting) {
			this.adTargeting = adTargeting;
		}
	}

	// KeywordItem class
	public static class KeywordItem extends NativeItem {

		public final List<Keyword> keywordList;

		/**
		 * Private, so only this class builds it; displayContent does so only when the keyword list
		 * is non-null and non-empty.
		 */
		private KeywordItem(List<Keyword> keywordList) {
			this.keywordList = keywordList;
		}

		@Override
		public boolean areContentsTheSame(NativeItem newItem) {

			if (newItem instanceof KeywordItem) {
				KeywordItem newKeywordItem = (KeywordItem) newItem;
				// The lists match only with equal sizes and, at each position, equal name,
				// relative URL and section. Any difference returns false at once.
				if (this.keywordList.size() == newKeywordItem.keywordList.size()) {
					for (int i = 0; i < keywordList.size(); i++) {
						Keyword oldKeyword = keywordList.get(i);
						Keyword newKeyword = newKeywordItem.keywordList.get(i);

						if (!oldKeyword.getName().equals(newKeyword.getName()) ||
								!oldKeyword.getRelativeUrl().equals(newKeyword.getRelativeUrl()) ||
								!oldKeyword.getSection().equals(newKeyword.getSection())) {

							return false;
						}
					}
					return true;
				}

				return false;
			}

			return super.areContentsTheSame(newItem);
		}

	}

	// RelatedContentItem class
	public static class RelatedContentItem extends NativeItem {

		public final List<ContentLight> relatedContent;

		private RelatedContentItem(List<ContentLight> relatedContent) {
			this.relatedContent = relatedContent;
		}

		@Override
		public boolean areContentsTheSame(NativeItem newItem) {

			if (newItem instanceof RelatedContentItem) {
				// Stays true only if the sizes match and no pair differs on key, headline, image
				// or title.
				boolean areRelatedContentsTheSame = true;

				RelatedContentItem newRelatedContentItem = (RelatedContentItem) newItem;
				if (this.relatedContent.size() == newRelatedContentItem.relatedContent.size()) {
					for (int i = 0; i < relatedContent.size(); i++) {
						ContentLight oldContentLight = relatedContent.get(i);
						ContentLight newContentLight = newRelatedContentItem.relatedContent.get(i);

						// Compare images
						boolean areImagesTheSame = (oldContentLight.getImage() != null && newContentLight.getImage() != null &&
								oldContentLight.getImage().getUrl().equals(newContentLight.getImage().getUrl())) ||
								(oldContentLight.getImage() == null && newContentLight.getImage() == null);

						if (!oldContentLight.getKey().equals(newContentLight.getKey()) ||
								!oldContentLight.getHeadline().equals(newContentLight.getHeadline()) || !areImagesTheSame ||
								!oldContentLight.getTitle().equals(newContentLight.getTitle())) {

							areRelatedContentsTheSame = false;
							break;
						}
					}
				}
				else {
					areRelatedContentsTheSame = false;
				}

				return areRelatedContentsTheSame;
			}

			return super.areContentsTheSame(newItem);
		}

	}

	// Item for comment list
	public class CommentItem extends NativeItem {

		public final ContentBase contentBase;

		private CommentItem(ContentBase contentBase) {
			this.contentBase = contentBase;
		}

		@Override
		public boolean areContentsTheSame(NativeItem newItem) {

			if (newItem instanceof CommentItem) {
				CommentItem newCommentItem = (CommentItem) newItem;
				// Compare the size of the comment list
				if (this.contentBase.getComments().size() == newCommentItem.contentBase.getComments().size()) {
					for (int i = 0; i < contentBase.getComments().size(); i++) {

						Comment oldComment = contentBase.getComments().get(i);
						Comment newComment = newCommentItem.contentBase.getComments().get(i);
						// Compare the list of avatars
						boolean areAvatarsTheSame = (oldComment.getAvatar() != null && newComment.getAvatar() != null &&
								oldComment.getAvatar().getUrl().equals(newComment.getAvatar().getUrl())) ||
								(oldComment.getAvatar() == null && newComment.getAvatar() == null);

						if (!oldComment.getTitle().equals(newComment.getTitle()) || !oldComment.getText().equals(newComment.getText()) || !oldComment.getAuthor().equals(newComment.getAuthor())
								|| !oldComment.getDate().equals(newComment.getDate()) || !areAvatarsTheSame) {
							return false;
						}
					}
				}
				else {
					return false;
				}

				return true;
			}

			return super.areContentsTheSame(newItem);
		}
	}

	// AdPartnerAdItem class
	public static class AdPartnerAdItem extends NativeItem {
		/**
		 * Identifies the partner ad slot. Two partner ad items match when their indices are equal,
		 * and displayContent only creates index 0.
		 */
		private int index;

		public AdPartnerAdItem(int index) {
			this.index = index;
		}

		@Override
		public boolean areContentsTheSame(NativeItem newItem) {

			if (newItem instanceof AdPartnerAdItem) {
				return getIndex() == ((AdPartnerAdItem) newItem).getIndex();
			}

			return super.areContentsTheSame(newItem);
		}

		public int getIndex() {
			return index;
		}
	}

	protected ContentBase content;
	protected final ContentRepository contentRepository;
	protected final UserRepository userRepository;
	protected final GlobalConfigurationRepository globalConfigurationRepository;
	protected final UserCapabilitiesHelper userCapabilitiesHelper;
	/**
	 * The list observers receive. Only displayContent posts to it, and it also acts as the
	 * mediator that listens to viewCountLiveData.
	 */
	protected final MediatorLiveData<List<NativeItem>> nativeItemListLiveData;
	private final LiveData<Float> zoomLiveData;
	protected final ReadLaterHelper readLaterHelper;
	protected boolean shouldGamAdsBeDisplayed;
	protected boolean canPartnerAdsBeDisplayed;
	/**
	 * Mirrored into each MetadataItem on rebuild. Both flags start false until the refresh methods
	 * set them.
	 */
	private boolean showSubscribeButton;
	private boolean readLaterSelected;
	private final MediatorLiveData<Boolean> isUserConnectedLiveData = new MediatorLiveData<>();	// Boolean to know if a user is connected
	/**
	 * Carries a server view count from incrementContentViewCount, and only when it is larger than
	 * the content's stored count.
	 */
	private final MediatorLiveData<Integer> viewCountLiveData;
	/**
	 * Stays null until a server count arrives; until then displayContent falls back to
	 * content.getNumberOfViews().
	 */
	private Integer viewCount;

	private final List<ContentLight> contentListForSuggestion;
	private final MediatorLiveData<Boolean> readLaterSelectedLiveData;
	protected final SuggestionHelper suggestionHelper;
	private final UserPath userPath;
	/**
	 * Makes tagSuggestionShown send its tag at most once per view model.
	 */
	private boolean suggestedContentDisplayTagged;
	protected boolean isRecollectionActivated = false; // true if the solution used for Recollection is activated, false if not

	public NativeContentDetailFragmentViewModel(
			ContentRepository contentRepository,
			ZoomRepository zoomRepository,
			ContentBase content,
			List<ContentLight> contentListForSuggestion,
			ReadLaterHelper readLaterHelper,
			UserRepository userRepository,
			GlobalConfigurationRepository globalConfigurationRepository,
			UserCapabilitiesHelper userCapabilitiesHelper,
			SuggestionHelper suggestionHelper,
			UserPath userPath,
			boolean canPartnerAdsBeDisplayed) {

		this.contentRepository = contentRepository;
		this.readLaterHelper = readLaterHelper;
		this.content = content;
		this.contentListForSuggestion = contentListForSuggestion;
		this.userRepository = userRepository;
		this.globalConfigurationRepository = globalConfigurationRepository;
		this.userCapabilitiesHelper = userCapabilitiesHelper;
		this.suggestionHelper = suggestionHelper;
		this.userPath = userPath;
		this.canPartnerAdsBeDisplayed = canPartnerAdsBeDisplayed;

		// The mediators must exist before displayContent runs below, because it posts to
		// nativeItemListLiveData.
		viewCountLiveData = new MediatorLiveData<>();
		nativeItemListLiveData = new MediatorLiveData<>();
		readLaterSelectedLiveData = new MediatorLiveData<>();

		// Posts the initial read-later state, read from storage through readLaterHelper.
		refreshReadLaterSelectedLiveData();

		// Fill the list item
		displayContent();

		zoomLiveData = zoomRepository.getZoom();

		// Each non-null count is stored in viewCount and the whole list is rebuilt. As with any
		// MediatorLiveData source, this only fires while nativeItemListLiveData has an active
		// observer.
		nativeItemListLiveData.addSource(viewCountLiveData, new Observer<Integer>() {
			@Override
			public void onChanged(@Nullable Integer newViewCount) {
				if (newViewCount != null) {
					viewCount = newViewCount;
					displayContent();
				}
			}
		});

		// Load the global configuration to read the CMP configuration, then follow the current user
		LiveData<ResourceBase<GlobalConfiguration>> globalConfigurationLiveData = this.globalConfigurationRepository.getLiveData();
		isUserConnectedLiveData.addSource(globalConfigurationLiveData, resourceGlobalConfiguration -> {

			// Non-final resources are ignored. The first final one removes the source, so this
			// block runs once.
			if (resourceGlobalConfiguration != null && resourceGlobalConfiguration.isFinal()) {
				isUserConnectedLiveData.removeSource(globalConfigurationLiveData);

				// Get the global configuration
				if (resourceGlobalConfiguration.isSuccess() &&
						resourceGlobalConfiguration.getData() != null && resourceGlobalConfiguration.getData().getCmpConfiguration() != null) {

					isRecollectionActivated = resourceGlobalConfiguration.getData().getCmpConfiguration().isAlternateSolutionActive();

					// Pass the ad purpose ids to Didomi
					DidomiHelper.INSTANCE.setAdPurposeIdList(resourceGlobalConfiguration.getData().getCmpConfiguration().getPurposes());

					// A non-null current user means connected; each change of user posts a new
					// value.
					isUserConnectedLiveData.addSource(userRepository.getCurrentUser(), (User currentUser) -> {
						if (currentUser != null) {
							isUserConnectedLiveData.postValue(true);
						}
						else {
							isUserConnectedLiveData.postValue(false);
						}
					});

				}
			}
		});

	}

	public void displayContent() {

		// Build the list of items of the detail
		List<NativeItem> nativeItems = new ArrayList<>();
		// With no content, an empty list is posted.
		if (this.content != null) {
			// GAM ads need all of these: the content allows ads, the user's capabilities allow
			// ads, the configuration is absent or has its native GAM switch on, an authorisation
			// exists that permits Google Ads, and the subclass allows the default slot. A missing
			// configuration does not block ads.
			boolean showGamAds = this.content.getShouldAdsBeDisplayed() &&
					this.userCapabilitiesHelper.shouldAdsBeDisplayed() &&
					(this.globalConfigurationRepository.getValue() == null || this.globalConfigurationRepository.getValue().getNativeGamAdsSwitchOn()) &&
					SessionData.getUserAuthorisation() != null &&
					SessionData.getUserAuthorisation().isGoogleAdsAuthorised() && shouldPositionAdInDefaultSlot() ? true : false;
			// Partner ads need the content to allow ads and be partner-compliant, the subclass to
			// require them, the user's capabilities to allow ads, the configuration to be absent
			// or have its partner switch on, and the partner helper to be ready.
			boolean showPartnerAdAdd = this.content.getShouldAdsBeDisplayed() && this.content.isPartnerAdsCompliant() && mustDisplayPartnerAds()
					&& this.userCapabilitiesHelper.shouldAdsBeDisplayed() &&
					(this.globalConfigurationRepository.getValue() == null || this.globalConfigurationRepository.getValue().getPartnerAdsSwitchOn()) &&
					AdPartnerHelper.INSTANCE.isReady();

			nativeItems.add(getHeaderItem(content));
			// A server count in viewCount takes precedence over the count stored on the content.
			nativeItems.add(new MetadataItem(content, viewCount != null ? viewCount : content.getNumberOfViews(), this.showSubscribeButton, this.readLaterSelected));

			// Display Advertising, if configured
			if (showGamAds && shouldAdBeDisplayedBeforeStandFirst()) {
				AdTargeting adTargeting = AdHelper.INSTANCE.getTargetingForFirstAdOfContent(content);
				nativeItems.add(new AdItem(adTargeting));
			}

			nativeItems.add(new StandFirstItem(content));

			// Display Advertising, if configured
			if (showGamAds && !shouldAdBeDisplayedBeforeStandFirst()) {
				AdTargeting adTargeting = AdHelper.INSTANCE.getTargetingForFirstAdOfContent(content);
				nativeItems.add(new AdItem(adTargeting));
			}

			// Subclass items go after the stand-first and its ad, and before keywords, partner ad
			// and comments.
			addSpecificityOfContent(nativeItems);

			// Add the keyword list
			if (content.getKeywords() != null && !content.getKeywords().isEmpty()) {
				nativeItems.add(new KeywordItem(content.getKeywords()));
			}

			// Display Partner Advertising, if configured
			if (showPartnerAdAdd && AdPartnerHelper.INSTANCE.isReady()) {
				nativeItems.add(new AdPartnerAdItem(0));
			}

			// If comments are allowed or already present, add the comment list and the add comment box
			if (ApplicationData.isCommentFeatureActivated() && (this.content.getAreCommentsAllowed() ||
					(this.content.getComments() != null && !this.content.getComments().isEmpty()))) {
				nativeItems.add(new CommentItem(this.content));
			}

		}

		// postValue allows calls from any thread. Several calls before the main thread runs may
		// deliver only the last list.
		this.nativeItemListLiveData.postValue(nativeItems);
	}

	// This method adds the items specific to the content type
	public abstract void addSpecificityOfContent(List<NativeItem> nativeItems);

	public LiveData<Boolean> adPurposesAuthorized() {
		return DidomiHelper.INSTANCE.getAdPurposesAuthorizedLiveData();
	}

	public ContentBase getContent() {
		return this.content;
	}

	/**
	 * A subclass can override this hook to return its own header item.
	 */
	public NativeItem getHeaderItem(ContentBase contentBase) {
		return new HeaderItem(contentBase);
	}

	public LiveData<List<NativeItem>> getNativeItemListLiveData() {
		return nativeItemListLiveData;
	}

	@Nullable
	public LiveData<ContentLight> getSuggestedContent() {
		// Returns null without a user path or content, so callers must handle a null result.
		if (userPath != null && content != null) {
			return suggestionHelper.getSuggestion(userPath, content, contentListForSuggestion);
		}

		return null;
	}

	public LiveData<Float> getZoom() {
		return zoomLiveData;
	}

	public void incrementContentViewCount() {
		if (content != null) {
			// Asks the server to increment the count using the encoded key, then observes the
			// result until it is final.
			final LiveData<ResourceBase<String>> liveData = contentRepository.incrementViewCountOfContent(content.getEncodedGsocKey());
			viewCountLiveData.addSource(liveData, new Observer<ResourceBase<String>>() {
				@Override
				public void onChanged(@Nullable ResourceBase<String> stringResource) {
					if (stringResource != null && stringResource.isFinal()) {
						// Removing the source on the first final resource keeps one request from
						// being handled twice.
						viewCountLiveData.removeSource(liveData);
						if (stringResource.isSuccess() && !StringUtils.isEmpty(stringResource.getData())) {
							// A parse failure leaves 0, which the check below rejects. For
							// example, with a stored count of 120, a reply of "121" posts 121 and
							// the metadata row shows 121, while "abc" or "100" posts nothing.
							int newViewCount = 0;
							try {
								newViewCount = Integer.parseInt(stringResource.getData());
							} catch (NumberFormatException ignored) {
							}

							if (newViewCount > 0 && newViewCount > content.getNumberOfViews()) {
								viewCountLiveData.postValue(newViewCount);
							}
						}
					}
				}
			});
		}
	}

	public boolean isCommentsActivatedOnContent() {
		// False when there is no content.
		return this.content != null ? this.content.getAreCommentsAllowed() : false;
	}

	public boolean isContentInReadLaterList() {
		return getContent() != null && readLaterHelper.contentAlreadyAddedInStorage(getContent());
	}

	public LiveData<Boolean> isUserConnectedLiveData() {
		return isUserConnectedLiveData;
	}

	/*
	Return true if the partner ads must be displayed on the current content, false otherwise
	 */
	public abstract boolean mustDisplayPartnerAds();

	public MediatorLiveData<Boolean> readLaterSelectedLiveData() {
		return readLaterSelectedLiveData;
	}

	/**
	 * Stores the flag and rebuilds the whole list. Only the metadata item then differs, so a
	 * comparison by areContentsTheSame leaves the other rows alone.
	 */
	public void refreshFloatingReadLaterButton(boolean readLaterSelected) {
		this.readLaterSelected = readLaterSelected;

		displayContent();
	}

	/**
	 * Same pattern as the read-later refresh: store the flag, then rebuild the list.
	 */
	public void refreshFloatingSubscribeButton(boolean showSubscribeButton) {
		this.showSubscribeButton = showSubscribeButton;

		displayContent();
	}

	public void refreshReadLaterSelectedLiveData() {
		// Reads the storage state again and posts it, so observers can update after an add or a
		// remove.
		this.readLaterSelectedLiveData.postValue(isContentInReadLaterList());
	}

	/*
	This method returns true if the ad slot must appear before the standFirst
	 */
	public abstract boolean shouldAdBeDisplayedBeforeStandFirst();

	public LiveData<Boolean> shouldHideSubscriptionButton() {
		return userCapabilitiesHelper.getPromoteInAppButtonLiveData();
	}

	/**
	 * Override this method if ads should be displayed depending on parameters
	 *
	 * @return boolean, indicating if an ad should be positioned in one of the ad slot in this content.
	 */
	public boolean shouldPositionAdInDefaultSlot() {
		// Default allows the ad; subclasses return false to keep GAM ads out of this content.
		return true;
	}

	public void tagClickOnCommentBottom(boolean readCommentButtonClicked) {
		// A click on the read-comments button is tagged as "read more" when comments exist and as
		// "add comment" when there are none. Any other comment click gets the generic
		// comment-button tag.
		if (readCommentButtonClicked) {
			if (content.getNumberOfComments() > 0) {
				AnalyticsHelper.INSTANCE.tagClickOnReadMoreCommentButtonInContentDetail(content.getRelativeUrl(), content.getPianoAnalyticProperties());
			}
			else {
				AnalyticsHelper.INSTANCE.tagClickOnAddCommentButtonInContentDetail(content.getRelativeUrl(), content.getPianoAnalyticProperties());
			}
		}
		else {
			AnalyticsHelper.INSTANCE.tagClickOnCommentButtonInContentDetail(content.getRelativeUrl(), content.getPianoAnalyticProperties());
		}
	}

	public void tagClickOnShareBottom() {
		// Skipped without content, because the tag needs its relative URL and analytics
		// properties.
		if (this.content != null) {
			AnalyticsHelper.INSTANCE.tagClickOnShareButtonInContentDetail(this.content.getRelativeUrl(), this.content.getPianoAnalyticProperties());
		}
	}

	/**
	 * Tag the click on subscription button
	 * @param buttonLabel The label of the button
	 * @param sourceUrl The source URL passed to the tag
	 */
	public void tagClickOnSubscriptionInToolBar(String buttonLabel, String sourceUrl) {
		AnalyticsHelper.INSTANCE.tagClickOnSubscribeButtonOnToolBar(buttonLabel, sourceUrl);
	}

	public void tagSuggestionOpening(@NonNull ContentLight contentLight) {
		if (userPath != null) {
			// Unlike the "shown" tag, the opening tag is sent on every call that has a user path.
			AnalyticsHelper.Content.INSTANCE.tagSuggestionOpening(userPath, contentLight.getUrl());
		}
	}

	public void tagSuggestionShown(ContentLight contentLight) {
		// Sent only once per view model, and skipped when the path or suggestion is null, so
		// repeated displays of the suggestion do not tag again.
		if (userPath != null && contentLight != null && !suggestedContentDisplayTagged) {
			AnalyticsHelper.Content.INSTANCE.tagSuggestionShown(userPath, contentLight.getUrl());
			this.suggestedContentDisplayTagged = true;
		}
	}

}
