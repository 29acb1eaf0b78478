package com.e_i.presse.helpers.dfpads

/**
 * The kind of list by block an ad is placed in; its value goes into the ad's key-values.
 */
enum class ListByBlockType(val value: String) {
    MAIN_LIST("main_list"),
}
