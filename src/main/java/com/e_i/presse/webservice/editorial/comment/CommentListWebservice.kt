/*
 * Requests one page of a content's comments by key, page and size. It builds a CommentList from
 * the items array and the total count.
 */
package com.e_i.presse.webservice.editorial.comment

import com.e_i.presse.businessmodel.editorial.Comment
import com.e_i.presse.businessmodel.editorial.CommentList
import com.e_i.presse.webservice.editorial.EditorialWebserviceBase
import com.google.gson.JsonObject

/** A page of the comments of a content (its key), with their total number. */
class CommentListWebservice(contentKey: String, pageNumber: Int, pageSize: Int) : EditorialWebserviceBase<CommentList>("comments") {
    init {
        addParameter("key", contentKey)
        addParameter("page", pageNumber.toString())
        addParameter("size", pageSize.toString())
    }

    override fun parse(json: String): CommentList? {
        val answer = gson.fromJson(json, JsonObject::class.java)
        // Without an items array the whole result is null. Each item goes through the shared
        // editorial Gson.
        val comments = answer.getAsJsonArray("items")?.map { gson.fromJson(it, Comment::class.java) } ?: return null
        // When nbItems is absent, the total falls back to this page's count; for example, 20 items
        // on the page give a total of 20.
        return CommentList(comments, answer.get("nbItems")?.asInt ?: comments.size)
    }
}
