package com.e_i.presse.webservice.rating

import com.e_i.presse.businessmodel.RateCampaign
import com.e_i.presse.webservice.JsonWebserviceBase

/** The running rating campaign, none when it is the last one seen. */
class RateCampaignWebservice(lastCampaignId: String) : JsonWebserviceBase<RateCampaign>("rating/campaign", RateCampaign::class.java) {
    init {
        addParameter("lastCampaignId", lastCampaignId)
    }
}
