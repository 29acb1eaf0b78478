package com.e_i.presse.businessmodel.portal.block

import java.io.Serializable

/**
 * Objet métier %Block (un bloc de %Portal).
 *
 * @property title le titre de bloc
 * @property skinKey le styleKey pour décorer
 */
abstract class Block(open val title: String?, val skinKey: String?) :
    Serializable {
    /** les types de blocs (à compléter au fur et à mesure).  */
    enum class BlockType {
        /** une liste de contenus  */
        CONTENT_LIST,

        /** un mini-formulaire d'inscription à la newsletter  */
        CTA,

        /** un bloc html (peut contenir des vidéos)  */
        HTML,

        /** un emplacement publicitaire  */
        AD,

        /** une liste d'entités (avec deep link)  */
        ENTITIES,

        /** un mini-sondage  */
        POLL,

        /** les contenus d'un carnet (avec deeplink pour ajouter le carnet aux préférnces)  */
        RECORDS;

        companion object {
            /**
             * lit le type de bloc passé
             *
             * @param blockType le type de bloc technique
             * @return le type de bloc, null si inconnu
             */
            fun parse(blockType: String): BlockType? {
                // The wire name "carnet" maps to RECORDS; every other name mirrors its constant.
                // An unmatched or differently cased name returns null, since there is no unknown
                // constant.
                return when (blockType) {
                    "contentList" -> CONTENT_LIST
                    "carnet" -> RECORDS
                    "cta" -> CTA
                    "html" -> HTML
                    "ad" -> AD
                    "entities" -> ENTITIES
                    "poll" -> POLL
                    else -> null
                }
            }
        }
    }

    companion object {
        /**
         * Changing this value stops previously serialized Block subclasses from deserializing.
         */
        private const val serialVersionUID = -6874026422755134448L
    }
}
