package com.e_i.presse.repository.content

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.e_i.presse.core.repository.ResourceBase
import com.e_i.presse.core.repository.ResourceError
import com.e_i.presse.core.repository.ResourceLoading
import com.e_i.presse.core.repository.ResourceNetworkError
import com.e_i.presse.core.repository.ResourceNoData
import com.e_i.presse.core.repository.ResourceSuccess
import com.e_i.presse.repository.content.`object`.ContentListDto
import com.e_i.presse.webservice.editorial.contentlist.ContentsDto

/**
 * Turns a content list answer into a [ContentListDto]: loading until the answer is final, then its
 * contents (no data when there are none) or its failure. The source is let go once final.
 */
class ContentsCallback(
    private val contentsLiveData: MediatorLiveData<ResourceBase<ContentListDto?>?>,
    private val source: LiveData<ResourceBase<ContentsDto>>
) : Observer<ResourceBase<ContentsDto>?> {

    override fun onChanged(value: ResourceBase<ContentsDto>?) {
        if (value == null) return
        if (!value.isFinal) {
            contentsLiveData.postValue(ResourceLoading())
            return
        }
        contentsLiveData.removeSource(source)
        val contents = value.data?.contents
        contentsLiveData.postValue(
            if (value.isSuccess) {
                if (contents.isNullOrEmpty()) ResourceNoData() else ResourceSuccess(ContentListDto(contents))
            } else value.failure()
        )
    }
}

/** The same failure (no data, network error or error) for another type of resource. */
internal fun <T> ResourceBase<*>.failure(): ResourceBase<T> = when (this) {
    is ResourceError -> ResourceError(message, returnCode)
    is ResourceNetworkError -> ResourceNetworkError()
    else -> ResourceNoData()
}
