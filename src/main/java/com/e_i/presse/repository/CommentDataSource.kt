/*
 * Feeds a paged comment list: the base page-keyed source asks getPage for each page,
 * CommentRepository fetches it from the server, and each page's comments are wrapped into Items.
 * The Factory builds a fresh source with the same key, authentication flag, repository and
 * executors each time the paging library needs a new one.
 */
package com.e_i.presse.repository

import androidx.lifecycle.LiveData
import com.e_i.presse.core.AppExecutors
import com.e_i.presse.businessmodel.editorial.Comment
import com.e_i.presse.businessmodel.editorial.CommentList
import com.e_i.presse.core.repository.PageKeyedDataSourceBase
import com.e_i.presse.core.repository.ResourceBase

/** The comments of a content (its key), page by page. */
class CommentDataSource(
    private val contentKey: String,
    isUserAuthenticated: Boolean,
    private val commentRepository: CommentRepository,
    appExecutors: AppExecutors
) : PageKeyedDataSourceBase<CommentDataSource.Item, CommentList>(isUserAuthenticated, appExecutors) {

    /** A comment of the list. */
    class Item(val comment: Comment)

    /**
     * Page number and size come from the base class; the content key stays fixed for the life of
     * the source.
     */
    override fun getPage(pageNumber: Int, pageSize: Int): LiveData<ResourceBase<CommentList>> =
        commentRepository.getComments(contentKey, pageNumber, pageSize)

    /**
     * Every comment of the page becomes one Item, in the order of the page.
     */
    override fun convertSpecificData(data: CommentList, isInitial: Boolean): List<Item> = data.map { Item(it) }

    class Factory(
        private val contentKey: String,
        isUserAuthenticated: Boolean,
        private val commentRepository: CommentRepository,
        appExecutors: AppExecutors
    ) : PageKeyedDataSourceBase.Factory<Item, CommentList>(isUserAuthenticated, appExecutors) {
        /**
         * isUserAuthenticated and appExecutors here are the base factory's, as the Factory keeps
         * neither itself.
         */
        override fun createDataSource(): PageKeyedDataSourceBase<Item, CommentList> =
            CommentDataSource(contentKey, isUserAuthenticated, commentRepository, appExecutors)
    }
}
