/*
 * Keeps one RateCampaign under the RATE_CAMPAIGN key, loaded back as that class by StorageBase.
 */
package com.e_i.presse.storage.preferences

import com.e_i.presse.AppExecutors
import com.e_i.presse.Preferences
import com.e_i.presse.businessmodel.RateCampaign

class RateCampaignStorage(p: Preferences, e: AppExecutors) : StorageBase<RateCampaign>(p, e, "RATE_CAMPAIGN", RateCampaign::class.java)
