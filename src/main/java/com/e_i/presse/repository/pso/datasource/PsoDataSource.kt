/*
 * Pages the results of a leisure-event search: each page is fetched through PsoRepository.search
 * with the same URL and parameters, and every result becomes a LeisureEventItem. The Factory keeps
 * the search inputs and builds a new data source on each call, passing on the authentication flag
 * and executors held by its base class.
 */
package com.e_i.presse.repository.pso.datasource

import androidx.lifecycle.LiveData
import com.e_i.presse.core.AppExecutors
import com.e_i.presse.businessmodel.pso.PsoResults
import com.e_i.presse.businessmodel.pso.`object`.SearchParameters
import com.e_i.presse.core.repository.PageKeyedDataSourceBase
import com.e_i.presse.core.repository.ResourceBase
import com.e_i.presse.helpers.dfpads.AdSpacing
import com.e_i.presse.repository.content.`object`.ItemBase
import com.e_i.presse.repository.pso.PsoRepository
import com.e_i.presse.repository.pso.items.LeisureEventItem

/** The pages of a leisure-event search: by its URL, or else by its parameters. */
class PsoDataSource private constructor(
    private val url: String?,
    private val parameters: SearchParameters?,
    private val psoRepository: PsoRepository,
    isUserAuthenticated: Boolean,
    appExecutors: com.e_i.presse.core.AppExecutors
) : PageKeyedDataSourceBase<ItemBase, PsoResults>(isUserAuthenticated, appExecutors) {

    /**
     * Whatever page number and size PageKeyedDataSourceBase asks for reach the web service as they
     * are.
     */
    override fun getPage(pageNumber: Int, pageSize: Int): LiveData<ResourceBase<PsoResults>> =
        psoRepository.search(url, parameters, pageNumber, pageSize)

    /**
     * Rows keep the order of the results, one row each.
     */
    override fun convertSpecificData(data: PsoResults, isInitial: Boolean): List<ItemBase> = data.map { LeisureEventItem(it) }

    /** No ads are placed among the results: shouldDfpAdsBePlaced and adSpacing are not read. */
    class Factory(
        private val url: String?,
        private val parameters: SearchParameters?,
        private val psoRepository: PsoRepository,
        shouldDfpAdsBePlaced: Boolean,
        adSpacing: AdSpacing?,
        isUserAuthenticated: Boolean,
        appExecutors: AppExecutors
    ) : PageKeyedDataSourceBase.Factory<ItemBase, PsoResults>(isUserAuthenticated, appExecutors) {
        /**
         * Each call gives a new instance with the same search.
         */
        override fun createDataSource(): PageKeyedDataSourceBase<ItemBase, PsoResults> =
            PsoDataSource(url, parameters, psoRepository, isUserAuthenticated, appExecutors)
    }
}
