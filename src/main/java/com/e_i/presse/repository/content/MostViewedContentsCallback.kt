package com.e_i.presse.repository.content

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.core.repository.NetworkResponse
import com.e_i.presse.core.repository.ResourceBase
import com.e_i.presse.webservice.editorial.contentlist.ContentsDto

/**
 * Gives the most viewed list as a [NetworkResponse] once the answer is final: successful (without a
 * list when there is none) unless the call failed.
 */
class MostViewedContentsCallback(
    private val networkResponseLiveData: MediatorLiveData<NetworkResponse<List<ContentLight>?>?>,
    private val source: LiveData<ResourceBase<ContentsDto>>
) : Observer<ResourceBase<ContentsDto>?> {

    override fun onChanged(value: ResourceBase<ContentsDto>?) {
        if (value == null || !value.isFinal) return
        networkResponseLiveData.removeSource(source)
        networkResponseLiveData.postValue(
            if (value.isSuccess || value.isNoData) NetworkResponse(true, value.data?.contents) else NetworkResponse(false)
        )
    }
}
