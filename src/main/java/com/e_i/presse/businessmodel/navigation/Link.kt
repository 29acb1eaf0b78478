package com.e_i.presse.businessmodel.navigation

import java.io.Serializable

/**
 * Définition d'un lien utilisé par l'app pour naviguer vers du contenu.
 */
class Link : Serializable {
    /** le libellé du lien */
    val label: String

    /** le type du lien */
    val type: LinkType

    /** la cible du lien (clé ou URL selon le `type`) */
    val target: String

    /** le numéro de page cible, le cas échéant */
    var targetPage: Int? = null

    /** URL de l'image correspondant au pictogramme */
    val picto: String?

    constructor(label: String, picto: String?, type: LinkType, target: String, targetPage: Int? = null) {
        this.label = label
        this.picto = picto
        this.type = type
        this.target = target
        this.targetPage = targetPage
    }

    /** ne prend pas en compte `targetPage` */
    override fun equals(other: Any?): Boolean {
        // Two links are equal when label, picto, type and target match, even if their targetPage
        // values differ. The type check compares enum constants by identity.
        return if (other is Link) {
            other.label == label && other.picto == picto
                    && other.type === type && other.target == target
        } else super.equals(other)
    }

    /** ne prend pas en compte `targetPage` */
    override fun hashCode(): Int {
        var result = label.hashCode()
        result = 31 * result + (picto?.hashCode() ?: 0)
        result = 31 * result + type.hashCode()
        result = 31 * result + target.hashCode()
        return result
    }

    /** les différents types de liens (à compléter au fur et à mesure) */
    enum class LinkType {
        /** une CollectionRef  */
        CONTENT_LIST,

        /** un Content  */
        CONTENT_DETAIL,

        /** une ressource de l'API  */
        DEEP_LINK,

        /** une URL externe, dans l'idéal un lien https ou mailto  */
        EXTERNAL,

        /** lien de l'intérieur vers le portail bibiloplus  */
        PORTAL,

        /** lien dont le type est inconnu  */
        UNKNOWN;

        companion object {
            /**
             * lit le type de lien passé
             *
             * @param linkType le type de lien techique
             * @return le type de lien, null si inconnu
             */
            fun parse(linkType: String): LinkType? {
                // Matching is exact and case-sensitive. An unrecognised string yields null, never
                // UNKNOWN, so callers decide what an unknown type becomes.
                return when (linkType) {
                    "contentList" -> CONTENT_LIST
                    "contentDetail" -> CONTENT_DETAIL
                    "deeplink" -> DEEP_LINK
                    "external" -> EXTERNAL
                    "portal" -> PORTAL
                    else -> null
                }
            }
        }
    }

    companion object {
        /**
         * Changing this value stops previously serialized Link instances from deserializing.
         */
        private const val serialVersionUID = 4054698246508575157L
    }
}
