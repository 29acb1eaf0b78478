/*
 * Supplies a fixed list of ten default Keyword entries for onboarding. The keywords getter builds
 * the list on its first access and stores it in cachedKeywords. Every later access returns that
 * same list instance.
 */
package com.e_i.presse.view.onboarding.mynews

import com.e_i.presse.businessmodel.editorial.Keyword

object OnBoardingHelper {
    /**
     * Null until the getter first runs. After that it holds the one list that every caller
     * receives.
     */
    private var cachedKeywords: MutableList<Keyword>? = null

    // Default keywords, built once and then reused
    val keywords: List<Keyword>?
        get() {
            // Reads the cache into a local, so the null check, the filling and the return all work
            // on one value.
            var keywordsCopy = cachedKeywords
            if (keywordsCopy == null) {
                keywordsCopy = ArrayList()

                keywordsCopy.add(
                    Keyword(
                        "Edition Chalon-sur-Saône",
                        "/edition-chalon-sur-saone",
                        "Edition Chalon-sur-Saône"
                    )
                )
                keywordsCopy.add(Keyword("Edition Macon", "/edition-macon", "Edition Macon"))
                keywordsCopy.add(
                    Keyword(
                        "Edition Charolais - Brionnais",
                        "/edition-charolais-brionnais",
                        "Edition Charolais - Brionnais"
                    )
                )
                keywordsCopy.add(
                    Keyword(
                        "Edition Montceau-les-Mines",
                        "/edition-montceau-les-mines",
                        "Edition Montceau-les-Mines"
                    )
                )
                // The first and third values of this entry differ only in the case of "le" and
                // "Le".
                keywordsCopy.add(
                    Keyword(
                        "Edition le Creusot",
                        "/edition-le-creusot",
                        "Edition Le Creusot"
                    )
                )
                keywordsCopy.add(Keyword("Edition Autun", "/edition-autun", "Edition Autun"))
                keywordsCopy.add(Keyword("Edition Bresse", "/edition-bresse", "Edition Bresse"))
                keywordsCopy.add(Keyword("Saône et Loire", "/saone-et-loire", "Saône et Loire"))
                keywordsCopy.add(Keyword("Politique", "/politique", "Politique"))
                // Unlike the entries above, this entry's third value differs from its first.
                keywordsCopy.add(
                    Keyword(
                        "Elan Chalon (basket)",
                        "/sport/elan-chalon-basket",
                        "Sport"
                    )
                )

                cachedKeywords = keywordsCopy
            }

            // The declared type is nullable, but this getter never returns null: it returns either
            // the cached list or the one it has just built.
            return keywordsCopy
        }
}
