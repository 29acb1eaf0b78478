package com.e_i.presse.businessmodel.portal.block

import com.e_i.presse.businessmodel.navigation.Link

/**
 * Objet métier %PollBlock (un bloc de type sondage utilisé dans %Portal).
 */
class PollBlock(
    title: String?,
    skinKey: String?,
    /** la clé technique de l'enquête  */
    val key: String,
    /** la question posée  */
    val headline: String,
    /** vrai si l'enquête est ouverte  */
    val isOpen: Boolean,
    /** vrai si cette enquête est protégée  */
    val isProtected: Boolean,
    /** vrai si cette enquête doit être affichée en version compacte  */
    val isCompact: Boolean,
    /** vrai si les résultats peuvent être affichés  */
    val canDisplayResults: Boolean,
    /** le nombre total de votes  */
    val numberOfVotes: Int,
    /** optionnellement, un lien  */
    val link: Link?,
    /** les réponses à la question  */
    val options: List<PollOption>
) : Block(title, skinKey) {
    /**
     * Marque la réponse au pourcentage le plus élevé.
     */
    init {
        // maxByOrNull keeps the first option with the highest percent, so on a tie only the
        // earliest in the list is flagged. An empty list flags nothing. The flag is written onto
        // the passed PollOption objects themselves. For example, percents 40, 40, 20 flag only the
        // first option.
        options.maxByOrNull { it.percent }?.isTopOption = true
    }

    /**
     * Classe utilisée pour contenir les réponses à un sondage.
     */
    class PollOption(
        /** la clé technique de la réponse  */
        val key: String,
        /** le libellé de la réponse  */
        val label: String,
        /** le rang sur la question  */
        val position: Int,
        /** le nombre de votes  */
        val count: Int,
        /** le pourcentage de votes (arrondi entier)  */
        val percent: Int
    ) : java.io.Serializable {
        /** vrai si cette option a le `percent` le plus élevé  */
        internal var isTopOption = false
        override fun equals(other: Any?): Boolean {
            // Options are equal by key alone; label, position, counts, percent and isTopOption are
            // ignored.
            return if (other is PollOption) {
                other.key == key
            } else super.equals(other)
        }

        override fun hashCode(): Int {
            return key.hashCode()
        }
    }

    companion object {
        private const val serialVersionUID = 7747595480920827547L
    }
}
