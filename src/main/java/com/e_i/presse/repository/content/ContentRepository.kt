/*
 * Exposes editorial content from web services as LiveData of ResourceBase states, and stores
 * survey votes through a DAO. Most fetchers build a web service, start it with startWebService,
 * and wrap the returned LiveData in a MediatorLiveData whose observer turns each web-service state
 * into a ResourceBase state for the caller. Block requests are sent as one semicolon-separated
 * string built from the page's block list. Most-viewed contents are cached in two instance fields
 * shared by all calls and refetched after CACHE_IN_MINUTES. At construction, survey votes older
 * than one day are purged on the disk executor.
 */
package com.e_i.presse.repository.content

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.e_i.presse.AppExecutors
import com.e_i.presse.businessmodel.editorial.content.ContentBase
import com.e_i.presse.businessmodel.editorial.content.ContentEntityList
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.businessmodel.editorial.content.ContentLightList
import com.e_i.presse.businessmodel.editorial.layout.BlockModel
import com.e_i.presse.businessmodel.editorial.layout.ElectionPortalLayout
import com.e_i.presse.businessmodel.editorial.layout.FrontPageLayout
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlock
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockLayout
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockList
import com.e_i.presse.businessmodel.editorial.layout.ScreenLayout
import com.e_i.presse.businessmodel.editorial.layout.ThemedScreenLayout
import com.e_i.presse.core.extensions._addDays
import com.e_i.presse.core.extensions._addMinutes
import com.e_i.presse.core.repository.NetworkBoundResource2
import com.e_i.presse.core.repository.NetworkResponse
import com.e_i.presse.core.repository.RepositoryBase
import com.e_i.presse.core.repository.ResourceBase
import com.e_i.presse.core.repository.ResourceError
import com.e_i.presse.core.repository.ResourceLoading
import com.e_i.presse.core.repository.ResourceNetworkError
import com.e_i.presse.core.repository.ResourceNoData
import com.e_i.presse.core.repository.ResourceSuccess
import com.e_i.presse.repository.content.`object`.ContentListDto
import com.e_i.presse.storage.database.SurveyVoteDao
import com.e_i.presse.storage.database.entity.SurveyVoteEntity
import com.e_i.presse.webservice.editorial.contentdetail.ContentDetailWebservice
import com.e_i.presse.webservice.editorial.contentlist.ContentsByBlockWebservice
import com.e_i.presse.webservice.editorial.contentlist.ContentsByEntityWebservice
import com.e_i.presse.webservice.editorial.contentlist.ContentsByKeywordWebservice
import com.e_i.presse.webservice.editorial.contentlist.ContentsBySearchWebservice
import com.e_i.presse.webservice.editorial.contentlist.ContentsByTypeWebservice
import com.e_i.presse.webservice.editorial.contentlist.ContentsDto
import com.e_i.presse.webservice.editorial.contentlist.MostViewedWebservice
import com.e_i.presse.webservice.editorial.gsoc.IncrementViewCountWebservice
import com.e_i.presse.webservice.editorial.gsoc.SendSurveyVoteWebservice
import com.ei.webservice.WebService
import com.ei.webservice.exceptions.ConnectionException
import com.ei.webservice.exceptions.NetworkException
import com.ei.webservice.exceptions.WebServiceException

import java.util.Date

/**
 * ContentRepository :
 *
 * communication with the web services and the sql lite database.
 *
 */
class ContentRepository(appExecutors: AppExecutors, private val surveyVoteDao: SurveyVoteDao) :
    RepositoryBase(appExecutors) {
    /**
     * Set only when a successful, non-empty most-viewed response is saved. While it is null,
     * shouldFetch always returns true.
     */
    private var mostViewedContentsLastUpdate: Date? = null
    /**
     * In-memory cache of the last non-empty most-viewed list. It lives as long as this repository
     * instance and is read by loadFromDb and shouldFetch.
     */
    private var mostViewedCurrentObject: List<ContentLight>? = null

    init {

        // Runs on the diskIO executor so the constructor does not block on the database. The
        // cutoff is now minus one day, so only votes from the last 24 hours are kept.
        appExecutors.diskIO.execute { this.surveyVoteDao.deleteAllSurveyVotesPriorToDate(Date()._addDays(-1)) }
    }

    /**
     * Returns the response blocks, in response order, whose layout equals one of the requested
     * layouts. Each match gets the requested blockModel, skinKey and non-empty title copied onto
     * it. A null or empty list on either side gives an empty result.
     */
    fun extractRequestedBlocks(
        response: List<KeywordBlock>?,
        requestedBlocks: List<KeywordBlockLayout>?
    ): List<KeywordBlock> {
        val results = ArrayList<KeywordBlock>()
        if (requestedBlocks != null && requestedBlocks.isNotEmpty() && response != null && response.isNotEmpty()) {

            for (baseBlock in response) {

                if (requestedBlocks.contains(baseBlock.blockLayout)) {

                    // indexOf returns the first equal layout, so if two requested layouts are
                    // equal, the first one's settings are copied.
                    val blockLayout = requestedBlocks[requestedBlocks.indexOf(baseBlock.blockLayout)]
                    (baseBlock.blockLayout as KeywordBlockLayout).blockModel = blockLayout.blockModel
                    (baseBlock.blockLayout as KeywordBlockLayout).skinKey = blockLayout.skinKey
                    // A null or empty requested title keeps the title that came with the response.
                    if (blockLayout.title != null && blockLayout.title.isNotEmpty())
                        (baseBlock.blockLayout as KeywordBlockLayout).title = blockLayout.title

                    // The response block objects are changed in place and added as they are, not
                    // copied.
                    results.add(baseBlock)
                }

            }
        }

        return results
    }

    /**
     * build webservice string for contents by block webservices
     *
     * @param blocksToBeRequested : The blocks to be requested from the webservice
     * @param page                : The currently displayed page
     * @return The formated string for the webservice
     */
    private fun buildWebserviceString(
        blocksToBeRequested: List<KeywordBlockLayout>?,
        page: ScreenLayout?
    ): String {
        // Stays empty when the page is null or either list is empty. getContentsByBlock treats an
        // empty string as no data and makes no request.
        var blockWebservicedString = ""
        if (page != null) {
            if (page.blocks != null && page.blocks!!.isNotEmpty() && blocksToBeRequested != null && blocksToBeRequested.isNotEmpty()) {

                // Keeps every page block up to and including the last requested one, so earlier
                // blocks are sent too, flagged false. Example: page blocks [A,B,C,D] with
                // requested [B,C] gives [A,B,C]. If the last requested block is not on the page,
                // indexOf is -1 and the sublist is empty.
                val sublistWebserviceBlocks = page.blocks!!.subList(
                    0, page.blocks!!.indexOf(blocksToBeRequested.last()) + 1
                )

                // Blocks that are not KeywordBlockLayout are dropped from the request string.
                var webserviceBlocks = sublistWebserviceBlocks.mapNotNull { it as? KeywordBlockLayout }

                for (block in webserviceBlocks) {


                    // Each entry is "relativeUrl,numberOfItems,requested,flag;", for example
                    // "url,5,true,true;". The last field is false for GALLERY or MAGAZINE blocks,
                    // and for every block on an ElectionPortalLayout page.
                    blockWebservicedString += (
                        "${block.relativeUrl}," +
                                "${block.numberOfItems}," +
                                "${blocksToBeRequested.contains(block)}," +
                                "${block.blockModel != BlockModel.GALLERY && block.blockModel!= BlockModel.MAGAZINE && page !is ElectionPortalLayout};"
                    )
                }

            }
        }



        // Removes the trailing separator. "a,5,true,true;b,3,false,true;" becomes
        // "a,5,true,true;b,3,false,true".
        if (blockWebservicedString.endsWith(";")) {
            blockWebservicedString = blockWebservicedString.substring(0, blockWebservicedString.length - 1)
        }

        return blockWebservicedString
    }


    /**
     * Builds an observer that maps a ContentsDto resource into a ContentLightList resource. Null
     * responses are ignored and non-final responses post loading. A final response detaches the
     * source, then posts one of: success with non-empty contents, NoData for empty or null
     * contents or a NoData state, NetworkError, or an error.
     */
    private fun getListObserver(
        contentLiveData: MediatorLiveData<ResourceBase<ContentLightList?>?>,
        source: LiveData<ResourceBase<ContentsDto?>?>
    ): Observer<ResourceBase<ContentsDto?>> {
        return Observer<ResourceBase<ContentsDto?>> { response ->

            if (response != null) {
                if (response.isFinal) {
                    // Detaching on the final state means later emissions from this web-service
                    // LiveData no longer reach the caller.
                    contentLiveData.removeSource(source)

                    if (response.isSuccess) {
                        val data = response.data

                        if (data?.contents != null && data.contents!!.isNotEmpty()) {
                            val contents = ContentLightList(
                                data.title,
                                data.contents!!,
                                data.skinKey,
                                data.numberOfItems,
                                data.event,
                                data.dimensions,
                                data.pianoAnalyticProperties,
                                data.dfp,
                                data.blocsAutoRedac,
                                data.listLinks
                            )
                            contentLiveData.postValue(ResourceSuccess(contents))
                        } else {
                            contentLiveData.postValue(ResourceNoData())
                        }

                    } else if (response.isNoData) {
                        contentLiveData.postValue(ResourceNoData())
                    } else if (response.isNetworkError) {
                        contentLiveData.postValue(ResourceNetworkError())
                    } else {
                        // Any other final, non-successful state is read as a ResourceError to pass
                        // on its message and return code.
                        contentLiveData.postValue(
                            ResourceError(
                                (response as ResourceError<ContentsDto?>).message,
                                response.returnCode
                            )
                        )
                    }

                } else {
                    contentLiveData.postValue(ResourceLoading())
                }
            }

        }
    }

    /**
     * Hands out the DAO's LiveData of vote keys directly, with no mapping.
     */
    val allVotes: LiveData<List<String?>>
        get() = surveyVoteDao.allVoteKeys

    fun getContent(relativeUrl: String?): LiveData<ResourceBase<ContentBase?>?> {
        val webservice = ContentDetailWebservice(relativeUrl)

        // The LiveData from startWebService is returned as it is, with no mediator in between.
        return startWebService(webservice)
    }

    fun getContents(relativeUrl: String, numberOfContents: Int): LiveData<ResourceBase<ContentListDto?>?> {
        val contentsLiveData = MediatorLiveData<ResourceBase<ContentListDto?>?>()

        // Always asks for page 1, without event or folder, and uses numberOfContents as the page
        // size.
        val webservice = ContentsByKeywordWebservice(relativeUrl, false, false, 1, numberOfContents)
        val webserviceLiveData = startWebService(webservice)

        // ContentsCallback receives both the mediator and the source, and turns the web-service
        // states into ContentListDto states.
        contentsLiveData.addSource(webserviceLiveData, ContentsCallback(contentsLiveData, webserviceLiveData))

        return contentsLiveData
    }

    fun getContentsByBlock(
        shouldRequestEvent: Boolean,
        keywordBlockLayout: List<KeywordBlockLayout>?,
        page: ScreenLayout?,
        shouldGenericModuleBePlaced : Boolean
    ): LiveData<ResourceBase<KeywordBlockList?>?> {

        val contentsByBlockLiveData = MediatorLiveData<ResourceBase<KeywordBlockList?>?>()
        // Loading is posted before the request starts, so observers see a state even when no
        // request is made.
        contentsByBlockLiveData.postValue(ResourceLoading())

        // Only front-page and themed layouts supply a key; any other page, or null, sends an empty
        // key.
        val key = when (page){
            is FrontPageLayout -> page.key
            is ThemedScreenLayout -> page.key
            else -> ""
        }
        val blockWebServiceString = buildWebserviceString(keywordBlockLayout, page)
        // An empty string posts NoData without a network call. This happens when nothing is
        // requested or when the last requested block is not on the page.
        if (blockWebServiceString.isNotEmpty()) {
            val webservice =
                ContentsByBlockWebservice(blockWebServiceString, shouldRequestEvent, shouldRequestEvent, key, shouldGenericModuleBePlaced)
            val webserviceLiveData = startWebService(webservice)

            // The callback is given this repository and the requested layouts along with the
            // mediator and source.
            contentsByBlockLiveData.addSource(
                webserviceLiveData,
                ContentsByBlockCallback(contentsByBlockLiveData, webserviceLiveData, this, keywordBlockLayout)
            )
        } else {
            contentsByBlockLiveData.postValue(ResourceNoData())
        }

        return contentsByBlockLiveData

    }


    fun getMostViewedContents(
        maximumResultsNumber: Int,
        sinceHours: Int,
        excludedTags: String?
    ): LiveData<ResourceBase<List<ContentLight>?>?> {

        // The in-memory fields play the role of local storage for NetworkBoundResource2.
        // loadFromDb reads mostViewedCurrentObject, shouldFetch checks its age, and saveCallResult
        // replaces it.
        return object : NetworkBoundResource2<List<ContentLight>, List<ContentLight>>(appExecutors) {

            override fun loadFromDb(): LiveData<List<ContentLight>?> {
                val data: MutableLiveData<List<ContentLight>?> =
                    MediatorLiveData<List<ContentLight>?>()
                // setValue is used, so this must run on the main thread, as LiveData requires.
                data.value = mostViewedCurrentObject
                return data
            }

            override fun createCall(): LiveData<NetworkResponse<List<ContentLight>?>?> {

                val networkResponseMediatorLiveData =
                    MediatorLiveData<NetworkResponse<List<ContentLight>?>?>()
                val webservice =
                    MostViewedWebservice(maximumResultsNumber, sinceHours, excludedTags!!)
                val sourceLiveData = startWebService(webservice)

                networkResponseMediatorLiveData.addSource(
                    sourceLiveData,
                    MostViewedContentsCallback(networkResponseMediatorLiveData, sourceLiveData)
                )

                return networkResponseMediatorLiveData
            }

            override fun saveCallResult(contents: NetworkResponse<List<ContentLight>?>) {
                // A failed or empty response leaves the previous cache and timestamp in place, so
                // the next call fetches again.
                if (contents.successful && contents.result != null && contents.result!!.isNotEmpty()) {
                    mostViewedCurrentObject = contents.result
                    mostViewedContentsLastUpdate = Date()
                }
            }

            // Fetch again when nothing is cached or the cache is older than CACHE_IN_MINUTES
            override fun shouldFetch(data: List<ContentLight>?): Boolean {
                // The data argument is ignored; only the fields decide. Example: if the last
                // update was at 10:00, a call at 10:30 uses the cache, and a call at 11:01
                // fetches.
                return (mostViewedCurrentObject == null ||
                        mostViewedContentsLastUpdate == null ||
                        Date().after(
                            mostViewedContentsLastUpdate!!._addMinutes(
                                CACHE_IN_MINUTES
                            )
                        ))
            }
        }.asLiveData()
    }

    fun getPagedContentsByEntity(
        entityLabel: String?,
        withEvent: Boolean,
        pageNumber: Int,
        pageSize: Int
    ): LiveData<ResourceBase<ContentEntityList?>?> {

        val contentsMediatorLiveData = MediatorLiveData<ResourceBase<ContentEntityList?>?>()
        // Loading is posted first so observers have a state before the entity request answers.
        contentsMediatorLiveData.postValue(ResourceLoading())

        val webservice = ContentsByEntityWebservice(entityLabel, withEvent, pageNumber, pageSize)
        val webserviceLiveData = startWebService(webservice)

        contentsMediatorLiveData.addSource(
            webserviceLiveData,
            PagedContentsByEntityCallback(contentsMediatorLiveData, webserviceLiveData)
        )

        return contentsMediatorLiveData

    }

    fun getPagedContentsByKeyword(
        keyword: String,
        withEvent: Boolean,
        withFolder: Boolean,
        pageNumber: Int,
        pageSize: Int
    ): LiveData<ResourceBase<ContentLightList?>?> {

        val contentsMediatorLiveData = MediatorLiveData<ResourceBase<ContentLightList?>?>()

        val webservice =
            ContentsByKeywordWebservice(keyword, withEvent, withFolder, pageNumber, pageSize)
        val webserviceLiveData = startWebService(webservice)

        // Shares getListObserver, so keyword, search and type lists all map states the same way.
        contentsMediatorLiveData.addSource(webserviceLiveData, getListObserver(contentsMediatorLiveData, webserviceLiveData))

        return contentsMediatorLiveData
    }

    fun getPagedContentsBySearch(
        searchCriterion: String,
        pageNumber: Int,
        pageSize: Int
    ): LiveData<ResourceBase<ContentLightList?>?> {

        val contentsMediatorLiveData = MediatorLiveData<ResourceBase<ContentLightList?>?>()

        val webservice = ContentsBySearchWebservice(searchCriterion, pageNumber, pageSize)
        val webserviceLiveData = startWebService(webservice)

        contentsMediatorLiveData.addSource(webserviceLiveData, getListObserver(contentsMediatorLiveData, webserviceLiveData))

        return contentsMediatorLiveData
    }

    fun getPagedContentsByType(
        typeFilter: String,
        keyword: String,
        withFolder: Boolean,
        pageNumber: Int,
        pageSize: Int
    ): LiveData<ResourceBase<ContentLightList?>?> {

        val contentsMediatorLiveData = MediatorLiveData<ResourceBase<ContentLightList?>?>()

        val webservice =
            ContentsByTypeWebservice(typeFilter, keyword, withFolder, pageNumber, pageSize)
        val webserviceLiveData = startWebService(webservice)

        contentsMediatorLiveData.addSource(webserviceLiveData, getListObserver(contentsMediatorLiveData, webserviceLiveData))

        return contentsMediatorLiveData
    }

    fun getSurveyVoteForContent(surveyKey: String?): LiveData<SurveyVoteEntity?> {
        // Returns the DAO's LiveData directly; it follows later saves of the vote for this key.
        return surveyVoteDao.getVoteForSurvey(surveyKey)
    }

    fun incrementViewCountOfContent(encodedData: String?): LiveData<ResourceBase<String?>?> {
        // encodedData must be non-null, or this throws before any request is made.
        val webservice = IncrementViewCountWebservice(encodedData!!)

        return startWebService(webservice)
    }

    fun sendSurveyVoteForContent(surveyId: String, optionPosition: Int): LiveData<ResourceBase<String?>?> {
        // Results come only from the listener below, not from the LiveData that startWebService
        // returns.
        val liveData = MutableLiveData<ResourceBase<String?>?>()

        val webservice = SendSurveyVoteWebservice(
            surveyId, optionPosition.toString(),
            object : SendSurveyVoteWebservice.Listener {
                override fun sendSurveyParsed() {
                    // Success carries an empty string; no parsed data is passed on.
                    liveData.postValue(ResourceSuccess(""))
                }

                override fun onServiceFinished(webservice: WebService) {}

                override fun onServiceStarted(webservice: WebService) {
                    liveData.postValue(ResourceLoading())
                }

                // Network and connection failures post NetworkError; every other web-service error
                // is reported as NoData, not as an error.
                override fun onError(error: WebServiceException, webservice: WebService) {
                    liveData.postValue(
                        if (error is NetworkException || error is ConnectionException)
                            ResourceNetworkError()
                        else
                            ResourceNoData()
                    )
                }
            }
        )

        // The return value is ignored, because the listener already posts every state to liveData.
        startWebService(webservice)

        return liveData
    }

    fun setSurveyVoteForContent(vote: SurveyVoteEntity?) {
        // The save runs on the disk executor and nothing reports when it finishes.
        appExecutors.diskIO.execute { surveyVoteDao.save(vote) }
    }

    companion object {
        /**
         * Cache lifetime for most-viewed contents, in minutes, read by shouldFetch.
         */
        private val CACHE_IN_MINUTES = 60
    }

}
