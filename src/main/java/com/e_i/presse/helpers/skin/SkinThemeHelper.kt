/*
 * Keeps a process-wide registry of skin themes keyed by skin key, filled by registerSkin and read
 * by getSkin. Each SkinTheme resolves named colors and image URLs to their light or dark variant
 * according to its isDarkMode flag. getSkin resets that flag from the context on every lookup.
 * Because one SkinTheme instance per key is shared, the flag reflects the latest lookup for every
 * holder.
 */
package com.e_i.presse.helpers.skin

import android.content.Context
import android.graphics.Color

import com.e_i.presse.businessmodel.editorial.Skin
import com.e_i.presse.extensions._isAppInDarkMode

import java.util.HashMap

object SkinThemeHelper {

    private val skinThemes = HashMap<String, SkinTheme>()

    private fun registerSkinTheme(skinKey: String, colors: List<Skin.ThemeItem>,
                                    backgroundImage: Skin.ThemeItem?, label: String,
                                    pictoImage: Skin.ThemeItem) {
        // Registering the same key again replaces the previous theme, and with duplicate color
        // names the later item wins.
        skinThemes[skinKey] = SkinTheme(hashMapOf(*colors.map { Pair(it.name, it) }.toTypedArray()),
                backgroundImage, label, pictoImage)
    }

    fun getSkin(skinKey: String?, context: Context) : SkinTheme? {
        return skinKey?.let {
            skinThemes[it]
        }.also {
            it?.isDarkMode = context._isAppInDarkMode()
        }
    }

    fun registerSkin(skin: Skin) {
        registerSkinTheme(skin.key, skin.colors, skin.backgroundImage, skin.shortTitle,
                skin.picto)
    }

    class SkinTheme(private val colors: HashMap<String, Skin.ThemeItem>,
                                private val backgroundImage: Skin.ThemeItem?, val label: String,
                                private val pictoImage: Skin.ThemeItem) {

        internal var isDarkMode: Boolean = false

        /**
         * Returns 0 when the name is absent or the chosen value cannot be parsed, since
         * Color.parseColor throws on formats it does not know. Callers cannot tell a failure from
         * a color whose int value is 0.
         */
        private fun getColor(name: String): Int {
            try {
                val item = colors[name]
                if (item != null) {
                    return Color.parseColor(if (isDarkMode) item.dark else item.light)
                }
            } catch (e: Exception) {}
            return 0
        }

        val mainColor get() = getColor("main")

        val darkerColor get() = getColor("darker")

        val lighterColor get() = getColor("lighter")

        val accentColor get() = getColor("accent")

        val textColor get() = getColor("text")

        val textMediumColor get() = getColor("textMedium")

        val backgroundColor get() = getColor("fondDePage")

        /**
         * Null when the skin has no background image.
         */
        val backgroundImageUrl get() = if(isDarkMode) backgroundImage?.dark else backgroundImage?.light

        val pictoUrl get() = if(isDarkMode) pictoImage.dark else pictoImage.light
    }
}
