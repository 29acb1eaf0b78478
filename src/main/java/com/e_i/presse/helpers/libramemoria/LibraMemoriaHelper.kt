package com.e_i.presse.helpers.libramemoria

/**
 * Where the obituaries module goes: in the lists of a local edition ("/edition-<town>/..."), opening that town's
 * page of the obituaries site ("avis-de-deces/<town>/", relative to it).
 */
object LibraMemoriaHelper {

    /** 1-based position of the module in a simple content list. */
    const val MODULE_POSITION_ON_CONTENT_LIST = 5

    private const val EDITION_PREFIX = "edition-"
    private const val OBITUARIES_PATH = "avis-de-deces/"

    fun shouldLibraBePlaced(relativeUrl: String?): Boolean = editionTown(relativeUrl) != null

    fun getEditionBaseUrl(relativeUrl: String?): String? = editionTown(relativeUrl)?.let { "$OBITUARIES_PATH$it/" }

    private fun editionTown(relativeUrl: String?): String? {
        val section = relativeUrl?.trimStart('/')?.substringBefore('/')?.substringBefore('?') ?: return null
        return if (section.startsWith(EDITION_PREFIX) && section.length > EDITION_PREFIX.length) section.substring(EDITION_PREFIX.length) else null
    }
}
