package com.e_i.presse.helpers

/**
 * Where a link leads, as NavigationHelper.analyzeLink finds it. The class of content follows the type: CONTENT a
 * ContentLight, LIST a MenuListContent, ENTITY an Entity, CUSTOMER_AREA a Pair(label, url), the others the URL.
 */
class DeepLinkResult(val type: Type, val content: Any?, val trackingProperties: HashMap<String, String>?) {

    enum class Type {
        CONTENT, LIST, EXTERNAL, ELECTION, KIOSK, ENTITY, PSO_SEARCH, PSO_DETAIL, CUSTOMER_AREA_HOME, CUSTOMER_AREA, DIVERTO
    }
}
