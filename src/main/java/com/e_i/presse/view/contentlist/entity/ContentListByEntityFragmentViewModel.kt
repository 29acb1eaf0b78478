/*
 * Lists the contents linked to one entity and tags each list page in analytics. The paged source
 * is built through ContentsByEntityDataSource.Factory only when an entity is present. Factory
 * takes the repositories and helpers from the application and passes the entity and tracking
 * properties through unchanged.
 */
package com.e_i.presse.view.contentlist.entity

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.e_i.presse.AppExecutors
import com.e_i.presse.BaseApplication
import com.e_i.presse.SessionData
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.businessmodel.editorial.content.ContentType
import com.e_i.presse.businessmodel.entity.Entity
import com.e_i.presse.helpers.analytics.AnalyticsHelper
import com.e_i.presse.helpers.readlater.ReadLaterHelper
import com.e_i.presse.helpers.user.UserCapabilitiesHelper
import com.e_i.presse.repository.GlobalConfigurationRepository
import com.e_i.presse.repository.ScreenLayoutRepository
import com.e_i.presse.repository.content.ContentRepository
import com.e_i.presse.repository.content.datasource.ContentsByEntityDataSource
import com.e_i.presse.view.contentlist.ContentListFragmentViewModelBase

/**
 * With a null entity, factoryCreator yields null. Otherwise the data source gets the
 * authentication state read from SessionData when the lambda runs.
 */
class ContentListByEntityFragmentViewModel(
    contentRepository: ContentRepository,
    screenLayoutRepository: ScreenLayoutRepository,
    globalConfigurationRepository: GlobalConfigurationRepository,
    appExecutors: AppExecutors,
    readLaterHelper: ReadLaterHelper,
    userCapabilitiesHelper: UserCapabilitiesHelper,
    val entity: Entity?,
    /**
     * Infos associées à l'ouverture de l'écran qui doivent être trackées.
     * On conserve la map dans une var, et on va la vider au premier appel de
     * callAnalyticsHelper() pour ne l'utiliser qu'une seule fois.
     */
    var trackingProperties: Map<String, String>?
) : ContentListFragmentViewModelBase(
    contentRepository, screenLayoutRepository, globalConfigurationRepository,
    appExecutors, readLaterHelper, userCapabilitiesHelper,
    factoryCreator = { entity?.let { ContentsByEntityDataSource.Factory(it, SessionData.isUserAuthenticated(),
        contentRepository, appExecutors) } }
) {

    // The page URL is the entity's URL, or null without an entity. The screen URL below is always
    // null.
    override fun getPageUrl(): String? {
        return entity?.url
    }

    override fun getScreenUrl(): String? {
        return null
    }

    // Both opening tags do nothing for this list.
    override fun tagLibraMemoriaOpening() {}

    override fun tagContentOpening(content: ContentLight?, contentType: ContentType?) {}

    override fun callAnalyticsHelper(pageNumber: Int) {
        // Without an entity, nothing is tagged and trackingProperties is left as it is.
        entity?.let {
            AnalyticsHelper.tagContentListScreen(
                it.url, pianoAnalyticProperties,
                dimensions, pageNumber,
                trackingProperties
            )
            // Clearing the map sends the opening properties only once. For example, page 1 is
            // tagged with the map and page 2 with null.
            trackingProperties = null
        }
    }

    class Factory(
        private val application: BaseApplication,
        private val entity: Entity?,
        private val trackingProperties: Map<String, String>?
    ) : ViewModelProvider.NewInstanceFactory() {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // The cast is unchecked: this factory returns this view model whatever modelClass is
            // requested.
            return ContentListByEntityFragmentViewModel(
                application.contentRepository,
                application.screenLayoutRepository,
                application.globalConfigurationRepository,
                application.appExecutors,
                application.readLaterHelper,
                application.userCapabilitiesHelper,
                entity,
                trackingProperties
            ) as T
        }
    }
}
