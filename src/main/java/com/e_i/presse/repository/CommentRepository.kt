package com.e_i.presse.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.e_i.presse.AppExecutors
import com.e_i.presse.businessmodel.editorial.CommentList
import com.e_i.presse.core.repository.RepositoryBase
import com.e_i.presse.core.repository.ResourceBase
import com.e_i.presse.core.repository.ResourceError
import com.e_i.presse.core.repository.ResourceSuccess
import com.e_i.presse.webservice.editorial.comment.CommentListWebservice
import com.e_i.presse.webservice.editorial.gsoc.SendCommentWebservice

/** The comments of the contents: read by pages, and posted by the connected user. */
class CommentRepository(appExecutors: AppExecutors) : RepositoryBase(appExecutors) {

    fun getComments(contentKey: String, pageNumber: Int, pageSize: Int): LiveData<ResourceBase<CommentList>> =
        startWebService(CommentListWebservice(contentKey, pageNumber, pageSize))

    /**
     * Posts a comment on the content of this encoded GSOC key. Success carries the server's message;
     * a comment the server refuses gives an error with its message.
     */
    fun sendCommentForContent(encodedKey: String, title: String, text: String): LiveData<ResourceBase<String>> {
        val result = MediatorLiveData<ResourceBase<String>>()
        val source = startWebService(SendCommentWebservice(encodedKey, title, text))
        result.addSource(source) { resource ->
            val response = resource?.data
            @Suppress("UNCHECKED_CAST")
            result.value = when {
                resource == null || !resource.isSuccess || response == null -> resource as ResourceBase<String>?
                response.success -> ResourceSuccess(response.message ?: "")
                else -> ResourceError(response.message, 0)
            }
        }
        return result
    }
}
