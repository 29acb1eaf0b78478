/*
 * Observes one page of an entity's contents and posts it to a mediator. Non-final states become
 * ResourceLoading. A final state detaches the source, then gives the mapped failure,
 * ResourceNoData for a missing or empty page, or a ContentEntityList.
 */
package com.e_i.presse.repository.content

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.e_i.presse.businessmodel.editorial.content.ContentEntityList
import com.e_i.presse.core.repository.ResourceBase
import com.e_i.presse.core.repository.ResourceLoading
import com.e_i.presse.core.repository.ResourceNoData
import com.e_i.presse.core.repository.ResourceSuccess
import com.e_i.presse.webservice.editorial.contentlist.ContentsDto

/** Turns a page of an entity's contents into a [ContentEntityList]; an empty page gives no data. */
class PagedContentsByEntityCallback(
    private val contentsLiveData: MediatorLiveData<ResourceBase<ContentEntityList?>?>,
    private val source: LiveData<ResourceBase<ContentsDto>>
) : Observer<ResourceBase<ContentsDto>?> {

    override fun onChanged(value: ResourceBase<ContentsDto>?) {
        if (value == null) return
        if (!value.isFinal) {
            contentsLiveData.postValue(ResourceLoading())
            return
        }
        // Detached at the first final state, so a page is delivered only once.
        contentsLiveData.removeSource(source)
        val data = value.data
        val contents = data?.contents
        contentsLiveData.postValue(
            if (value.isSuccess) {
                // The total count comes from the answer. The entity is kept only when its name is
                // non-empty, so a nameless entity reaches the list as null.
                if (contents.isNullOrEmpty()) ResourceNoData() else ResourceSuccess(ContentEntityList(contents, data.numberOfItems, data.entity?.takeIf { !it.name.isNullOrEmpty() }))
            } else value.failure()
        )
    }
}
