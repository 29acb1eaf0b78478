/*
 * Carries read-only feature switches and optional nested settings as one Serializable value. Every
 * property is a val, so an instance cannot change after it is built.
 */
package com.e_i.presse.businessmodel

import com.e_i.presse.businessmodel.globalconfiguration.CMPConfiguration
import java.io.Serializable

class GlobalConfiguration(
        val partnerAdsSwitchOn: Boolean,
        val nativeGamAdsSwitchOn: Boolean,
        val webViewGamAdsSwitchOn: Boolean,
        val isPooolEnabled: Boolean,
        val isNewCustomerAreaEnabled: Boolean,
        val customerAreaHomepageUrl: String?,
        val customerAreaHelpUrl: String?,
        val electionConfiguration: ElectionConfiguration?,
        val cmpConfiguration: CMPConfiguration?,
        val kioskPromoConfiguration: Map<String, Int>?
) : Serializable {
    companion object {
        /**
         * A fixed version id lets stored instances deserialize after recompiles. Changing it makes
         * previously stored objects fail to load.
         */
        private const val serialVersionUID: Long = -1235769857204472506
    }
}
