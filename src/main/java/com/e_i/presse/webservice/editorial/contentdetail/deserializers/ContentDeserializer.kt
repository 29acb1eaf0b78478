/*
 * Turns one JSON object from the editorial webservice into a ContentBase subtype chosen by its
 * type field, or into null when the object can't form a valid content. deserialize first reads the
 * fields that every content kind shares, from the root and from its nested detail object, using
 * ParserUtils to test presence and the Gson context to build nested models. It then branches on
 * the type to read kind-specific detail fields and call the matching constructor. The private
 * helpers map live state, sport type and the rich live instant list, and the companion object
 * holds the JSON keys and values the parser compares against.
 */
package com.e_i.presse.webservice.editorial.contentdetail.deserializers

import com.e_i.presse.businessmodel.DfpTargeting
import com.e_i.presse.businessmodel.editorial.AnalyticsDimensions
import com.e_i.presse.businessmodel.editorial.Comment
import com.e_i.presse.businessmodel.editorial.Image
import com.e_i.presse.businessmodel.editorial.Keyword
import com.e_i.presse.businessmodel.editorial.PianoAnalyticProperties
import com.e_i.presse.businessmodel.editorial.content.Article
import com.e_i.presse.businessmodel.editorial.content.Audio
import com.e_i.presse.businessmodel.editorial.content.ContentBase
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.businessmodel.editorial.content.ContentType
import com.e_i.presse.businessmodel.editorial.content.Gallery
import com.e_i.presse.businessmodel.editorial.content.Live
import com.e_i.presse.businessmodel.editorial.content.MatchLive
import com.e_i.presse.businessmodel.editorial.content.RichContent
import com.e_i.presse.businessmodel.editorial.content.RichLive
import com.e_i.presse.businessmodel.editorial.content.Survey
import com.e_i.presse.businessmodel.editorial.content.Video
import com.e_i.presse.businessmodel.editorial.content.live.LiveInstant
import com.e_i.presse.businessmodel.editorial.content.live.Team
import com.e_i.presse.businessmodel.editorial.content.richcontent.BaseComponent
import com.e_i.presse.businessmodel.editorial.content.richcontent.NativeVideoComponent
import com.e_i.presse.businessmodel.editorial.content.survey.SurveyOption
import com.e_i.presse.core.webservice.ParserUtils
import com.e_i.presse.webservice.editorial.ContentParserUtils
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.Type
import java.util.Date

/**
 * Deserializer for the various JSON content types of the Editorial webservice.
 */
class ContentDeserializer : JsonDeserializer<ContentBase> {
	
	/**
	 * DESERIALIZER
	 *
	 * Gets the type of content and load the representation of the content inside JSON.
	 * @param json It is : element at root, line of a JSON array or JSON object, a feature of the JSON object.
	 *
	 * @return The representation of the deserialized content if it succeeded, null otherwise.
	 */
	override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): ContentBase? {
		// A null context returns null at once, since the nested models below are deserialized
		// through it.
		context ?: return null
		
		// Anything but a JSON object, including JSON null, a primitive or an array, yields null
		// before asJsonObject could throw on it.
		if (json == null || json.isJsonNull || !json.isJsonObject) {
			return null
		}
		
		val jsonObject = json.asJsonObject
		
		//Essential elements
		val type =
			if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, TYPE_KEY)) {
				ContentParserUtils.getContentType(jsonObject[TYPE_KEY].asString)
			} else {
				ContentType.UNKNOWN
			}
		// The type is resolved before any other field, so a missing type, or one that
		// ContentParserUtils maps to UNKNOWN, returns null without parsing the rest. The final
		// when can therefore never see UNKNOWN.
		if (type == ContentType.UNKNOWN) {
			return null
		}
		
		// The string fields below are optional at this point; which of them are required depends
		// on the branch chosen at the end. Each read uses asString, so a value of another JSON
		// kind, such as an object, makes Gson throw rather than give null.
		val key = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, KEY_KEY)) {
			jsonObject[KEY_KEY].asString
		} else {
			null
		}
		
		val title = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, TITLE_KEY)) {
			jsonObject[TITLE_KEY].asString
		} else {
			null
		}
		
		val headline = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, HEADLINE_KEY)) {
			jsonObject[HEADLINE_KEY].asString
		} else {
			null
		}
		
		val skinId = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, SKIN_ID_KEY)) {
			jsonObject[SKIN_ID_KEY].asString
		} else {
			null
		}
		
		val url = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, URL_KEY)) {
			jsonObject[URL_KEY].asString
		} else {
			null
		}
		
		val webUrl = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, WEB_URL_KEY)) {
			jsonObject[WEB_URL_KEY].asString
		} else {
			null
		}
		
		val author = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, AUTHOR_KEY)) {
			jsonObject[AUTHOR_KEY].asString
		} else {
			null
		}
		
		val gsoc = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, ENCODED_DATA_KEY)) {
			jsonObject[ENCODED_DATA_KEY].asString
		} else {
			null
		}
		
		// Counters default to 0 when absent or null, and a non-numeric value makes asInt throw.
		val numberOfViews = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, NUMBER_OF_VIEWS_KEY)) {
			jsonObject[NUMBER_OF_VIEWS_KEY].asInt
		} else {
			0
		}
		
		val numberOfSigns = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, NUMBER_OF_SIGNS_KEY)) {
			jsonObject[NUMBER_OF_SIGNS_KEY].asInt
		} else {
			0
		}
		
		// Absent flags fall back to different defaults: comments and user access default to false,
		// while ads and the flag under IS_OUTBRAIN_COMPLIANT default to true, so content that
		// omits them still shows ads.
		val areCommentsAllowed = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, ARE_COMMENTS_ALLOWED_KEY)) {
			jsonObject[ARE_COMMENTS_ALLOWED_KEY].asBoolean
		} else {
			false
		}
		
		val shouldAdsBeDisplayed = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, SHOULD_ADS_BE_DISPLAYED_KEY)) {
			jsonObject[SHOULD_ADS_BE_DISPLAYED_KEY].asBoolean
		} else {
			true
		}
		
		val isOutbrainCompliant = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, IS_OUTBRAIN_COMPLIANT)) {
			jsonObject[IS_OUTBRAIN_COMPLIANT].asBoolean
		} else {
			true
		}

		val hasUserAccessToContent = if(ParserUtils.checkPresenceAndNotNullValue(jsonObject, HAS_USER_ACCESS_TO_CONTENT)) {
			jsonObject[HAS_USER_ACCESS_TO_CONTENT].asBoolean
		} else {
			false
		}
		
		// Both dates are parsed from strings by ParserUtils.parseDateWithTime and used as
		// returned. A null creationDate later makes every branch return null, while
		// modificationDate may stay null.
		val creationDate = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, CREATION_DATE_KEY)) {
			val dateString = jsonObject[CREATION_DATE_KEY].asString
			ParserUtils.parseDateWithTime(dateString)
		} else {
			null
		}
		
		val modificationDate = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, MODIFICATION_DATE_KEY)) {
			val dateString = jsonObject[MODIFICATION_DATE_KEY].asString
			ParserUtils.parseDateWithTime(dateString)
		} else {
			null
		}
		
		// Nested analytics models are built through the Gson context, so whatever adapter is
		// registered for AnalyticsDimensions applies. A null result is replaced by a default
		// instance only when the content object is constructed.
		val analyticsDimensions = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, DIMENSIONS_KEY)) {
			context.deserialize(jsonObject[DIMENSIONS_KEY], AnalyticsDimensions::class.java) as AnalyticsDimensions?
		} else {
			null
		}
		
		// normalize runs only on an instance actually deserialized from JSON; the
		// PianoAnalyticProperties() fallback passed to the constructors below is not normalized
		// here.
		val pianoAnalyticProperties =
			if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, PIANO_PROPERTIES_KEY)) {
				(context.deserialize(
					jsonObject[PIANO_PROPERTIES_KEY],
					PianoAnalyticProperties::class.java
				) as PianoAnalyticProperties?)?.apply { normalize() }
			} else {
				null
			}
		
		val keywords: ArrayList<Keyword>? =
			if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, KEYWORDS_KEY)) {
				ParserUtils.deserializeList(context, jsonObject[KEYWORDS_KEY], Keyword::class.java)
			} else {
				null
			}
		// The first keyword in list order becomes the primary keyword: for keywords [A, B] it is
		// A. For a missing or empty list it is null, which makes every branch below return null,
		// so content without keywords is never deserialized.
		val primaryKeyword =
			if (keywords != null && !keywords.isEmpty()) {
				keywords[0]
			} else {
				null
			}
		
		// Both values are assigned exactly once in each arm of the following if, which lets them
		// be vals declared without initializers.
		val numberOfComments: Int
		val comments: ArrayList<Comment>?
		
		if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, COMMENTS_KEY) && jsonObject[COMMENTS_KEY].isJsonObject) {
			// The comments entry is used only when it is a JSON object; an array or primitive
			// there is treated like an absent entry. Inside it, the count and the list are read
			// independently, so {"nbItems": 3} gives numberOfComments 3 with a null list.
			val commentsObject = jsonObject.getAsJsonObject(COMMENTS_KEY)
			
			numberOfComments =
				if (ParserUtils.checkPresenceAndNotNullValue(commentsObject, NUMBER_OF_COMMENTS_KEY)) {
					commentsObject[NUMBER_OF_COMMENTS_KEY].asInt
				} else {
					0
				}
			
			comments =
				if (ParserUtils.checkPresenceAndNotNullValue(commentsObject, COMMENTS_LIST_KEY)) {
					ParserUtils
						.deserializeList(context, commentsObject[COMMENTS_LIST_KEY], Comment::class.java
					)
				} else {
					null
				}
			
		} else {
			// Without a comments object, the count is 0 and the list null, the same as an object
			// with neither key.
			numberOfComments = 0
			comments = null
		}
		
		val relatedContents =
			if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, RELATED_CONTENTS_KEY)) {
				ParserUtils
					.deserializeList(context,
						jsonObject[RELATED_CONTENTS_KEY],
						ContentLight::class.java)
			} else {
				null
			}
		
		val details =
			if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, DETAILS_KEY)) {
				// The detail object stays nullable. Every later read passes it to
				// checkPresenceAndNotNullValue first, and each details!! that follows relies on
				// that check failing whenever details is null.
				jsonObject.getAsJsonObject(DETAILS_KEY)
			} else {
				null
			}
		
		val previewText =
			if (ParserUtils.checkPresenceAndNotNullValue(details, PREVIEW_TEXT_KEY)) {
				details!![PREVIEW_TEXT_KEY].asString
			} else {
				null
			}
		
		// The preview image is a nested model, so it goes through ParserUtils.deserializeObject
		// with the context rather than asString.
		val previewImage =
			if (ParserUtils.checkPresenceAndNotNullValue(details, PREVIEW_IMAGE_KEY)) {
				ParserUtils
					.deserializeObject(context, details!![PREVIEW_IMAGE_KEY], Image::class.java)
			} else {
				null
			}
		
		val standFirst =
			if (ParserUtils.checkPresenceAndNotNullValue(details, STAND_FIRST_KEY)) {
				details!![STAND_FIRST_KEY].asString
			} else {
				null
			}
		
		val images =
			if (ParserUtils.checkPresenceAndNotNullValue(details, IMAGES_KEY)) {
				ParserUtils
					.deserializeList(context, details!![IMAGES_KEY], Image::class.java)
			} else {
				null
			}
		
		// The remaining-content count is read from the detail object, not the root, and defaults
		// to 0.
		val remainingContent =
			if (ParserUtils.checkPresenceAndNotNullValue(details, REMAINING_READING_KEY)) {
				details!![REMAINING_READING_KEY].asInt
			} else {
				0
			}

		// dfpTargeting is optional here but required by every branch, so content without a dfp
		// object always deserializes to null.
		val dfpTargeting =
			if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, DFP_KEY)) {
				context.deserialize(jsonObject[DFP_KEY], DfpTargeting::class.java) as DfpTargeting?
			} else {
				null
			}

		// The value under RESTRICTED_KEY becomes the paid flag passed last to each constructor; an
		// absent value means false.
		val paid =
			if(ParserUtils.checkPresenceAndNotNullValue(jsonObject, RESTRICTED_KEY)) {
				jsonObject[RESTRICTED_KEY].asBoolean
			} else {
				false
			}
		
		// Each branch reads its own detail fields and checks the common required set (key, title,
		// url, webUrl, creationDate, primaryKeyword, dfpTargeting) plus its own fields. It returns
		// null from deserialize on any miss, and passes the other shared values in the same order
		// to every constructor.
		return when (type) {
			ContentType.ARTICLE -> {
				// An article also needs its body string from the detail object.
				val body =
					if (ParserUtils.checkPresenceAndNotNullValue(details, ARTICLE_BODY_KEY)) {
						details!![ARTICLE_BODY_KEY].asString
					} else {
						null
					}
				
				if (key == null || title == null || url == null || webUrl == null || creationDate == null
					|| primaryKeyword == null || dfpTargeting == null || body == null) {
					return null
				}
				
				Article(key, title, headline, skinId, url, webUrl, author, gsoc,
						numberOfViews, numberOfComments, numberOfSigns, areCommentsAllowed,
						shouldAdsBeDisplayed, isOutbrainCompliant, hasUserAccessToContent, creationDate, modificationDate,
						primaryKeyword,
						analyticsDimensions ?: AnalyticsDimensions(),
						pianoAnalyticProperties ?: PianoAnalyticProperties(),
						keywords, comments, relatedContents, standFirst,
						images, previewText, previewImage, body, dfpTargeting, remainingContent, paid)
			}
			
			ContentType.AUDIO -> {
				// Audio reads its URL from the detail object's source key, the same key the video
				// branch uses for its source URL.
				val audioUrl =
					if (ParserUtils
							.checkPresenceAndNotNullValue(details, AUDIO_URL_KEY)) {
						details!![AUDIO_URL_KEY].asString
					} else {
						null
					}
				
				if (key == null || title == null || url == null || webUrl == null || creationDate == null
					|| primaryKeyword == null || dfpTargeting == null || audioUrl == null) {
					return null
				}
				
				Audio(key, title, headline, skinId, url, webUrl, author, gsoc,
						numberOfViews, numberOfComments, numberOfSigns, areCommentsAllowed,
						shouldAdsBeDisplayed, isOutbrainCompliant, hasUserAccessToContent, creationDate, modificationDate,
						primaryKeyword,
						analyticsDimensions ?: AnalyticsDimensions(),
						pianoAnalyticProperties ?: PianoAnalyticProperties(),
						keywords, comments, relatedContents, standFirst,
						images, previewText, previewImage, audioUrl, dfpTargeting,
						remainingContent, paid)
				
			}
			
			ContentType.GALLERY -> {
				// A gallery needs nothing beyond the common set; its pictures come through the
				// shared images list.
				if (key == null || title == null || url == null || webUrl == null || creationDate == null
					|| primaryKeyword == null || dfpTargeting == null) {
					return null
				}
				
				Gallery(key, title, headline, skinId, url, webUrl, author, gsoc,
						numberOfViews, numberOfComments, numberOfSigns, areCommentsAllowed,
						shouldAdsBeDisplayed, isOutbrainCompliant, hasUserAccessToContent, creationDate, modificationDate,
						primaryKeyword,
						analyticsDimensions ?: AnalyticsDimensions(),
						pianoAnalyticProperties ?: PianoAnalyticProperties(),
						keywords, comments, relatedContents, standFirst, images,
						previewText, previewImage, dfpTargeting, remainingContent, paid)
				
			}
			
			ContentType.LIVE -> {
				// These defaults apply when the detail object is missing: state WAITING and no
				// location, dates or instants. That still yields a plain Live if the common fields
				// are present.
				var liveState = Live.LiveState.WAITING
				var location: String? = null
				var startDate: Date? = null
				var endDate: Date? = null
				var instants: ArrayList<LiveInstant>? = null
				
				if (details != null) {
					liveState =
						if (ParserUtils.checkPresenceAndNotNullValue(details, LIVE_STATE_KEY)) {
							// deserializeState maps unknown state strings to WAITING, the same
							// result as an absent state.
							deserializeState(details[LIVE_STATE_KEY].asString)
						} else {
							Live.LiveState.WAITING
						}
					
					location =
						if (ParserUtils.checkPresenceAndNotNullValue(details, LIVE_LOCATION_KEY)) {
							details[LIVE_LOCATION_KEY].asString
						} else {
							null
						}
					
					startDate =
						if (ParserUtils.checkPresenceAndNotNullValue(details, LIVE_START_DATE_KEY)) {
							val dateString = details[LIVE_START_DATE_KEY].asString
							ParserUtils.parseDateWithTime(dateString)
						} else {
							null
						}
					
					endDate =
						if (ParserUtils.checkPresenceAndNotNullValue(details, LIVE_END_DATE_KEY)) {
							val dateString = details[LIVE_END_DATE_KEY].asString
							ParserUtils.parseDateWithTime(dateString)
						} else {
							null
						}
					
					instants =
						if (ParserUtils
								.checkPresenceAndNotNullValue(details, LIVE_INSTANTS_KEY)) {
							ParserUtils
								.deserializeList(context, details[LIVE_INSTANTS_KEY], LiveInstant::class.java)
						} else {
							null
						}
					
					// This type is read from the detail object, separately from the root type that
					// chose this branch.
					val liveType =
						if (ParserUtils.checkPresenceAndNotNullValue(details, LIVE_TYPE_KEY)) {
							details[LIVE_TYPE_KEY].asString
						} else {
							null
						}
					
					//Treat live event as Match Live if the value "Generic" is not set in the "type" field
					if (!liveType.isNullOrEmpty() && liveType != LIVE_TYPE_GENERIC_VALUE) {
						// Any non-empty type other than Generic takes the match path.
						// deserializeSportType turns unmatched names into SOCCER, so "Football"
						// gives SOCCER.
						val sportType = deserializeSportType(liveType)
						
						val local =
							if (ParserUtils.checkPresenceAndNotNullValue(details, LIVE_LOCAL_TEAM_KEY)) {
								ParserUtils
									.deserializeObject(context, details[LIVE_LOCAL_TEAM_KEY], Team::class.java)
							} else {
								null
							}
						
						val visitor =
							if (ParserUtils.checkPresenceAndNotNullValue(details, LIVE_VISITOR_TEAM_KEY)) {
								ParserUtils
									.deserializeObject(context, details[LIVE_VISITOR_TEAM_KEY], Team::class.java)
							} else {
								null
							}
						
						//Falls back to a plain Live when the match information is incomplete
						if (key != null && title != null && url != null && webUrl != null && creationDate != null
							&& primaryKeyword != null && dfpTargeting != null
							&& local != null && visitor != null) {
							// Returning here skips the plain Live construction below. When either
							// team is missing, control falls through and builds a plain Live from
							// the same values, so a match without teams still appears as a live.
							return MatchLive(key, title, headline, skinId, url, webUrl, author, gsoc,
											numberOfViews, numberOfComments, numberOfSigns, areCommentsAllowed,
											shouldAdsBeDisplayed, isOutbrainCompliant, hasUserAccessToContent, creationDate, modificationDate,
											primaryKeyword,
											analyticsDimensions ?: AnalyticsDimensions(),
											pianoAnalyticProperties ?: PianoAnalyticProperties(),
											keywords, comments, relatedContents, standFirst,
											images, previewText, previewImage, liveState, location, startDate,
											endDate, instants, local, visitor, sportType, dfpTargeting,
											remainingContent, paid)
						}
					}
				}
				
				/*Live*/
				if (key == null || title == null || url == null || webUrl == null || creationDate == null
					|| primaryKeyword == null || dfpTargeting == null) {
					return null
				}
				
				Live(key, title, headline, skinId, url, webUrl, author, gsoc,
					numberOfViews, numberOfComments, numberOfSigns, areCommentsAllowed,
					shouldAdsBeDisplayed, isOutbrainCompliant, hasUserAccessToContent, creationDate, modificationDate,
					primaryKeyword,
					analyticsDimensions ?: AnalyticsDimensions(),
					pianoAnalyticProperties ?: PianoAnalyticProperties(),
					keywords, comments, relatedContents, standFirst,
					images, previewText, previewImage, liveState, location, startDate,
					endDate, instants, dfpTargeting, remainingContent, paid)
			}
			
			ContentType.RICH_CONTENT -> {
				// The header video and components are both optional; only the common fields decide
				// whether rich content is built.
				val headerVideo = if (ParserUtils.checkPresenceAndNotNullValue(details, HEADER_VIDEO_KEY)) {
					ParserUtils.deserializeObject(context, details!![HEADER_VIDEO_KEY], NativeVideoComponent::class.java)
				} else {
					null
				}
				
				val components = if (ParserUtils.checkPresenceAndNotNullValue(details, RICH_CONTENT_COMPONENTS_KEY)) {
					ParserUtils.deserializeList(context, details!![RICH_CONTENT_COMPONENTS_KEY], BaseComponent::class.java)
				} else {
					null
				}
				
				if (key == null || title == null || url == null || webUrl == null || creationDate == null
					|| primaryKeyword == null || dfpTargeting == null) {
					return null
				}
				
				RichContent(key, title, headline, skinId, url, webUrl, author, gsoc,
					numberOfViews, numberOfComments, numberOfSigns, areCommentsAllowed,
					shouldAdsBeDisplayed, isOutbrainCompliant, hasUserAccessToContent, creationDate, modificationDate,
					primaryKeyword,
					analyticsDimensions ?: AnalyticsDimensions(),
					pianoAnalyticProperties ?: PianoAnalyticProperties(),
					keywords, comments, relatedContents, standFirst,
					images, previewText, previewImage, headerVideo, components,
					dfpTargeting, remainingContent, paid)
			}
			
			// This branch runs inside run, so return@run null makes null the value of the when,
			// which deserialize then returns; the outcome matches the plain return null of the
			// other branches.
			ContentType.RICH_LIVE -> run {
				val richLiveTitle = if (ParserUtils.checkPresenceAndNotNullValue(details, RICH_LIVE_LIVE_INFORMATIONS_KEY)) {
					details?.get(RICH_LIVE_LIVE_INFORMATIONS_KEY)?.asString
				} else {
					null
				}

				// deserializeInstantList gives null when details is null or lacks a usable id or
				// instants list, and that null rejects the whole rich live.
				val richLiveInstantsList = deserializeInstantList(context, details)

				val summary = if (ParserUtils.checkPresenceAndNotNullValue(details, RICH_LIVE_SUMMARY_KEY)) {
					ParserUtils.deserializeList(context, details?.get(RICH_LIVE_SUMMARY_KEY), BaseComponent::class.java)
				} else {
					null
				}

				// This check is stricter than the other branches: key, title, url and
				// richLiveTitle must be non-empty, so a key of "" is rejected here but accepted
				// elsewhere. The summary list and the instant list are required too.
				if (key.isNullOrEmpty()
					|| title.isNullOrEmpty()
					|| url.isNullOrEmpty()
					|| webUrl == null || creationDate == null || dfpTargeting == null
					|| primaryKeyword == null
					|| richLiveTitle.isNullOrEmpty()
					|| richLiveInstantsList == null
					|| summary == null) {
					return@run null
				}

				// The !! operators cannot fail, because the check above has already returned null
				// for each of these values.
				RichLive(
					key, title, headline, skinId, url, webUrl!!, author, gsoc,
					numberOfViews, numberOfComments, numberOfSigns, areCommentsAllowed, shouldAdsBeDisplayed,
					isOutbrainCompliant, hasUserAccessToContent, creationDate!!, modificationDate, primaryKeyword,
					analyticsDimensions ?: AnalyticsDimensions(),
					pianoAnalyticProperties ?: PianoAnalyticProperties(),
					keywords, comments, relatedContents, standFirst, images,
					previewText, previewImage, dfpTargeting!!, remainingContent, paid,
					richLiveInstantsList, richLiveTitle, summary
				)
			}

			ContentType.SURVEY -> {
				// Survey flags default to false and keep that value when the detail object is
				// missing; options then stays null, which rejects the survey.
				var isSurveyOpened = false
				var isSurveyRestricted = false
				var surveyShouldDisplayResults = false
				var options: ArrayList<SurveyOption>? = null

				if (details != null) {
					isSurveyOpened =
						if (ParserUtils.checkPresenceAndNotNullValue(details, SURVEY_IS_OPENED_KEY)) {
							details[SURVEY_IS_OPENED_KEY].asBoolean
						} else {
							false
						}
					
					isSurveyRestricted =
						if (ParserUtils.checkPresenceAndNotNullValue(details, SURVEY_IS_RESTRICTED_KEY)) {
							details[SURVEY_IS_RESTRICTED_KEY].asBoolean
						} else {
							false
						}
					
					surveyShouldDisplayResults =
						if (ParserUtils
								.checkPresenceAndNotNullValue(details, SURVEY_DISPLAY_RESULTS_KEY)) {
							details[SURVEY_DISPLAY_RESULTS_KEY].asBoolean
						} else {
							false
						}
					
					options =
						if (ParserUtils
								.checkPresenceAndNotNullValue(details, SURVEY_OPTIONS_KEY)) {
							ParserUtils
								.deserializeList(context, details[SURVEY_OPTIONS_KEY], SurveyOption::class.java)
						} else {
							null
						}
				}
				
				// A survey needs its options list; only a missing or null list fails here, and the
				// list's size is not checked.
				if (key == null || title == null || url == null || webUrl == null || creationDate == null
					|| primaryKeyword == null || dfpTargeting == null || options == null) {
					return null
				}
				
				Survey(key, title, headline, skinId, url, webUrl, author, gsoc,
						numberOfViews, numberOfComments, numberOfSigns, areCommentsAllowed,
						shouldAdsBeDisplayed, isOutbrainCompliant, hasUserAccessToContent, creationDate, modificationDate,
						primaryKeyword,
						analyticsDimensions ?: AnalyticsDimensions(),
						pianoAnalyticProperties ?: PianoAnalyticProperties(),
						keywords, comments, relatedContents, standFirst,
						images, previewText, previewImage, isSurveyOpened, isSurveyRestricted,
						surveyShouldDisplayResults, options, dfpTargeting, remainingContent, paid)
			}
			
			ContentType.VIDEO -> {
				// The provider stays optional and is passed as a raw string, while the source URL
				// is required.
				var providerString: String? = null
				var videoUrl: String? = null
				
				if (details != null) {
					providerString =
						if (ParserUtils
								.checkPresenceAndNotNullValue(details, VIDEO_PROVIDER_KEY)) {
							details[VIDEO_PROVIDER_KEY].asString
						} else {
							null
						}
					
					videoUrl =
						if (ParserUtils
								.checkPresenceAndNotNullValue(details, VIDEO_SOURCE_URL_KEY)) {
							details[VIDEO_SOURCE_URL_KEY].asString
						} else {
							null
						}
				}
				
				if (key == null || title == null || url == null || webUrl == null || creationDate == null
					|| primaryKeyword == null || dfpTargeting == null || videoUrl == null) {
					return null
				}
				
				Video(key, title, headline, skinId, url, webUrl, author, gsoc,
						numberOfViews, numberOfComments, numberOfSigns, areCommentsAllowed,
						shouldAdsBeDisplayed, isOutbrainCompliant, hasUserAccessToContent, creationDate, modificationDate,
						primaryKeyword,
						analyticsDimensions ?: AnalyticsDimensions(),
						pianoAnalyticProperties ?: PianoAnalyticProperties(),
						keywords, comments, relatedContents, standFirst,
						images, previewText, previewImage, providerString, videoUrl,
						dfpTargeting, remainingContent, paid)
			}
			
			else -> null
		}
	}
	
	/**
	 * Maps a sport name to MatchLive.SportType by exact, case-sensitive comparison with the
	 * companion constants. Null and any unmatched name, such as "basketball" in lower case, give
	 * SOCCER.
	 */
	private fun deserializeSportType(valueString: String?): MatchLive.SportType {
		if (valueString != null) {
			when (valueString) {
				MATCH_LIVE_SPORT_TYPE_BASKETBALL_VALUE -> return MatchLive.SportType.BASKETBALL
				MATCH_LIVE_SPORT_TYPE_HANDBALL_VALUE -> return MatchLive.SportType.HANDBALL
				MATCH_LIVE_SPORT_TYPE_HOCKEY_VALUE -> return MatchLive.SportType.HOCKEY
				MATCH_LIVE_SPORT_TYPE_RUGBY_VALUE -> return MatchLive.SportType.RUGBY
				MATCH_LIVE_SPORT_TYPE_VOLLEYBALl_VALUE -> return MatchLive.SportType.VOLLEYBALL
			}
		}
		return MatchLive.SportType.SOCCER
	}
	
	/**
	 * Only "Processing" and "Terminated" map to ONGOING and ENDED. Any other string gives WAITING,
	 * the same default the live branch uses when no state is present.
	 */
	private fun deserializeState(valueString: String): Live.LiveState {
		return if (valueString == LIVE_STATE_ONGOING_VALUE) {
			Live.LiveState.ONGOING
		} else if (valueString == LIVE_STATE_ENDED_VALUE) {
			Live.LiveState.ENDED
		} else {
			Live.LiveState.WAITING
		}
	}

	/**
	 * Builds the rich live instant list from the detail object. It needs a string under
	 * instantList as the id and a list of RichLive.Instant elements under instants; a miss on
	 * either gives null.
	 */
	private fun deserializeInstantList(context: JsonDeserializationContext, jsonObject: JsonObject?): RichLive.InstantList? {
		jsonObject ?: return null

		if(jsonObject.isJsonNull) {
			return null
		}

		val id = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, RICH_LIVE_INSTANT_LIST_KEY)) {
			jsonObject[RICH_LIVE_INSTANT_LIST_KEY].asString
		} else {
			null
		}

		val instants = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, RICH_LIVE_INSTANTS_KEY)) {
			ParserUtils.deserializeList(context, jsonObject[RICH_LIVE_INSTANTS_KEY], RichLive.Instant::class.java)
		} else {
			null
		}

		// An empty id string is rejected the same way as a missing one.
		return if (id.isNullOrEmpty() || instants == null) {
			null
		} else {
			RichLive.InstantList(id, instants)
		}
	}
	
	/**
	 * JSON field names and enum values compared by this parser; root fields and detail fields
	 * share this one table.
	 */
	companion object {
		private const val KEY_KEY = "key"
		private const val TYPE_KEY = "type"
		private const val TITLE_KEY = "title"
		private const val HEADLINE_KEY = "headline"
		private const val SKIN_ID_KEY = "skinId"
		private const val URL_KEY = "url"
		private const val WEB_URL_KEY = "weburl"
		private const val AUTHOR_KEY = "author"
		private const val ENCODED_DATA_KEY = "gsoc"
		private const val NUMBER_OF_VIEWS_KEY = "views"
		private const val NUMBER_OF_SIGNS_KEY = "signs"
		private const val ARE_COMMENTS_ALLOWED_KEY = "commentable"
		private const val SHOULD_ADS_BE_DISPLAYED_KEY = "ads"
		private const val IS_OUTBRAIN_COMPLIANT = "isOutbrainCompliant"
		private const val HAS_USER_ACCESS_TO_CONTENT = "authorized"
		private const val CREATION_DATE_KEY = "publication"
		private const val MODIFICATION_DATE_KEY = "modification"
		private const val DIMENSIONS_KEY = "dimensions"
		private const val PIANO_PROPERTIES_KEY = "pianoProperties"
		private const val KEYWORDS_KEY = "keywords"
		private const val COMMENTS_KEY = "comments"
		/**
		 * These two keys are looked up inside the comments object, not at the root.
		 */
		private const val NUMBER_OF_COMMENTS_KEY = "nbItems"
		private const val COMMENTS_LIST_KEY = "items"
		private const val RELATED_CONTENTS_KEY = "related"
		/**
		 * The nested object from which every branch reads its kind-specific fields.
		 */
		private const val DETAILS_KEY = "detail"
		private const val PREVIEW_TEXT_KEY = "preview"
		private const val PREVIEW_IMAGE_KEY = "image"
		private const val STAND_FIRST_KEY = "standfirst"
		private const val IMAGES_KEY = "images"
		private const val REMAINING_READING_KEY = "remainingContent"
		private const val ARTICLE_BODY_KEY = "body"
		private const val RICH_LIVE_LIVE_INFORMATIONS_KEY = "richLive"
		private const val RICH_LIVE_INSTANT_LIST_KEY = "instantList"
		/**
		 * Shares its name with LIVE_INSTANTS_KEY; the rich live branch reads it as
		 * RichLive.Instant elements, while the live branch uses LiveInstant.
		 */
		private const val RICH_LIVE_INSTANTS_KEY = "instants"
		private const val RICH_LIVE_SUMMARY_KEY = "summary"
		private const val RICH_CONTENT_COMPONENTS_KEY = "components"
		private const val HEADER_VIDEO_KEY = "headerVideo"
		/**
		 * AUDIO_URL_KEY and VIDEO_SOURCE_URL_KEY hold the same name; each is read only in its own
		 * branch, so they never clash.
		 */
		private const val AUDIO_URL_KEY = "source"
		private const val LIVE_STATE_KEY = "state"
		/**
		 * Values of the detail state field, matched exactly by deserializeState.
		 */
		private const val LIVE_STATE_ONGOING_VALUE = "Processing"
		private const val LIVE_STATE_ENDED_VALUE = "Terminated"
		private const val LIVE_LOCATION_KEY = "location"
		private const val LIVE_START_DATE_KEY = "start"
		private const val LIVE_END_DATE_KEY = "end"
		private const val LIVE_INSTANTS_KEY = "instants"
		/**
		 * Same string as TYPE_KEY, but read from the detail object in the live branch.
		 */
		private const val LIVE_TYPE_KEY = "type"
		/**
		 * A detail type equal to this value keeps a live as a plain Live instead of trying
		 * MatchLive.
		 */
		private const val LIVE_TYPE_GENERIC_VALUE = "Generic"
		private const val MATCH_LIVE_SPORT_TYPE_HOCKEY_VALUE = "Hockey"
		private const val MATCH_LIVE_SPORT_TYPE_BASKETBALL_VALUE = "BasketBall"
		private const val MATCH_LIVE_SPORT_TYPE_HANDBALL_VALUE = "Handball"
		private const val MATCH_LIVE_SPORT_TYPE_RUGBY_VALUE = "Rugby"
		private const val MATCH_LIVE_SPORT_TYPE_VOLLEYBALl_VALUE = "VolleyBall"
		private const val LIVE_LOCAL_TEAM_KEY = "local"
		private const val LIVE_VISITOR_TEAM_KEY = "visitor"
		private const val SURVEY_IS_OPENED_KEY = "open"
		private const val SURVEY_IS_RESTRICTED_KEY = "protected"
		private const val SURVEY_DISPLAY_RESULTS_KEY = "display"
		private const val SURVEY_OPTIONS_KEY = "options"
		private const val VIDEO_PROVIDER_KEY = "provider"
		private const val VIDEO_SOURCE_URL_KEY = "source"
		private const val DFP_KEY = "dfp"
		private const val RESTRICTED_KEY = "paid"
	}
}
