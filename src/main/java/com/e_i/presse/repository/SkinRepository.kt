package com.e_i.presse.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.e_i.presse.AppExecutors
import com.e_i.presse.businessmodel.editorial.Skin
import com.e_i.presse.core.repository.RepositoryBase
import com.e_i.presse.core.repository.ResourceBase
import com.e_i.presse.core.repository.ResourceSuccess
import com.e_i.presse.helpers.skin.SkinThemeHelper
import com.e_i.presse.webservice.editorial.configuration.SkinsWebservice

/**
 * The skins of the sections and events. Each load replaces those kept in memory and registers
 * their themes; until the first load no skin is known.
 */
class SkinRepository(appExecutors: AppExecutors) : RepositoryBase(appExecutors) {
    @Volatile
    private var skins: Map<String, Skin> = emptyMap()

    /** The skin promoted on the home page, if any. */
    @Volatile
    var promotedSkin: Skin? = null
        private set

    /** Loads the skins. */
    val liveData: LiveData<ResourceBase<List<Skin>>>
        get() {
            val result = MediatorLiveData<ResourceBase<List<Skin>>>()
            val source = startWebService(SkinsWebservice())
            result.addSource(source) { resource ->
                val data = resource?.data
                if (resource != null && resource.isSuccess && data != null) {
                    data.skins.forEach { SkinThemeHelper.registerSkin(it) }
                    skins = data.skins.associateBy { it.key }
                    promotedSkin = data.promoted
                    result.value = ResourceSuccess(data.skins)
                } else {
                    @Suppress("UNCHECKED_CAST")
                    result.value = resource as ResourceBase<List<Skin>>?
                }
            }
            return result
        }

    fun getSkinValueByKey(key: String?): Skin? = skins[key]
}
