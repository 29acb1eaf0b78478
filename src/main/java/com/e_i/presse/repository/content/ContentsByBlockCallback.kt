/*
 * Observes a keyword-block web service answer and forwards it to a mediator as a KeywordBlockList.
 * Non-final states become ResourceLoading. A final state detaches the source, then gives either
 * the mapped failure or the blocks matched by ContentRepository.extractRequestedBlocks. The list's
 * analytics, event, targeting and auto-redaction data are copied unchanged.
 */
package com.e_i.presse.repository.content

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockLayout
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockList
import com.e_i.presse.core.repository.ResourceBase
import com.e_i.presse.core.repository.ResourceLoading
import com.e_i.presse.core.repository.ResourceNoData
import com.e_i.presse.core.repository.ResourceSuccess

/**
 * Keeps, of the blocks answered, those requested (through [ContentRepository.extractRequestedBlocks],
 * which puts the requested layouts' model, skin and title back); none gives no data.
 */
class ContentsByBlockCallback(
    private val contentsByBlockLiveData: MediatorLiveData<ResourceBase<KeywordBlockList?>?>,
    private val source: LiveData<ResourceBase<KeywordBlockList>>,
    private val contentRepository: ContentRepository,
    private val requestedBlocks: List<KeywordBlockLayout>?
) : Observer<ResourceBase<KeywordBlockList>?> {

    /**
     * Null emissions are ignored and leave the mediator's value as it was.
     */
    override fun onChanged(value: ResourceBase<KeywordBlockList>?) {
        if (value == null) return
        if (!value.isFinal) {
            contentsByBlockLiveData.postValue(ResourceLoading())
            return
        }
        // The source is detached before posting, so only the first final state is ever forwarded.
        contentsByBlockLiveData.removeSource(source)
        val data = value.data
        if (!value.isSuccess || data == null) {
            // failure() keeps an error's message and code and a network error's kind; anything
            // else, such as a success without data, becomes ResourceNoData.
            contentsByBlockLiveData.postValue(value.failure())
            return
        }
        val blocks = contentRepository.extractRequestedBlocks(data, requestedBlocks)
        // An answer whose blocks all fail to match the request gives ResourceNoData rather than an
        // empty success.
        contentsByBlockLiveData.postValue(
            if (blocks.isEmpty()) ResourceNoData()
            else ResourceSuccess(
                KeywordBlockList(blocks, data.analyticsDimensions, data.pianoAnalyticProperties, data.event, data.targeting, data.blocsAutoRedac)
            )
        )
    }
}
