/*
 * Pages an entity's contents through ContentRepository.getPagedContentsByEntity. It is built with
 * DFP and partner ads off and no ad spacing, and the ad and Libra hooks are all disabled. The base
 * class therefore only wraps contents in ContentItems, while this class may put the entity's card
 * at the head of the first page. The Factory builds a fresh data source with the same entity and
 * flags.
 */
package com.e_i.presse.repository.content.datasource

import androidx.lifecycle.LiveData
import com.e_i.presse.AppExecutors
import com.e_i.presse.businessmodel.editorial.content.ContentEntityList
import com.e_i.presse.businessmodel.entity.Entity
import com.e_i.presse.core.repository.PageKeyedDataSourceBase
import com.e_i.presse.core.repository.ResourceBase
import com.e_i.presse.repository.content.ContentRepository
import com.e_i.presse.repository.content.`object`.EntityItem
import com.e_i.presse.repository.content.`object`.ItemBase

/** The contents about an entity, without ads or the Libra module. */
class ContentsByEntityDataSource(
    private val entity: Entity,
    isUserAuthenticated: Boolean,
    contentRepository: ContentRepository,
    appExecutors: AppExecutors
) : ContentsBaseDataSource<ContentEntityList>(isUserAuthenticated, false, false, null, contentRepository, appExecutors) {

    /**
     * Required by the base class; with ads disabled it is never used to build a request here.
     */
    override fun getUrlForAdTargeting() = entity.url

    override fun shouldAdsBeDisplayed() = false

    override fun addLibraModule(itemList: MutableList<ItemBase>) {}

    override fun shouldLibraModuleBeDisplayed() = false

    /** The entity's card, for an entity with data, heads the first page. */
    override fun convertSpecificData(contents: ContentEntityList, isInitial: Boolean): List<ItemBase> {
        // The base class numbers the pages, so it runs first and the card is added afterwards
        // without counting as a content.
        val items = super.convertSpecificData(contents, isInitial)
        val card = contents.card
        // The card appears only on the initial page, only when the entity has data and the answer
        // carries a card.
        return if (isInitial && entity.hasData && card != null) listOf(EntityItem(card)) + items else items
    }

    /**
     * The entity's label is what the content request is keyed by.
     */
    override fun getPage(pageNumber: Int, pageSize: Int): LiveData<ResourceBase<ContentEntityList?>?> =
        contentRepository.getPagedContentsByEntity(entity.label, false, pageNumber, pageSize)

    class Factory(
        private val entity: Entity,
        isUserAuthenticated: Boolean,
        contentRepository: ContentRepository,
        appExecutors: AppExecutors
    ) : ContentsBaseDataSource.Factory<ContentEntityList>(isUserAuthenticated, false, false, null, contentRepository, appExecutors) {
        // Each call returns a new instance whose page and ad counters start at zero.
        override fun createDataSource(): PageKeyedDataSourceBase<ItemBase, ContentEntityList> =
            ContentsByEntityDataSource(entity, isUserAuthenticated, contentRepository, executors)
    }
}
