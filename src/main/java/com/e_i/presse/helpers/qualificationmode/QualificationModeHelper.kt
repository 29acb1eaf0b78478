package com.e_i.presse.helpers.qualificationmode

import android.content.Context
import android.view.Menu
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import com.e_i.presse.R
import com.e_i.presse.storage.preferences.QualificationModeStorage

/**
 * The hidden qualification mode: tapping the bottom bar's items in the order of SEQUENCE (positions in the bar)
 * offers to switch it; the choice is kept in its storage.
 */
object QualificationModeHelper {

    private val SEQUENCE = listOf(0, 0, 1, 1, 0)

    private var storage: QualificationModeStorage? = null
    private val taps = ArrayList<Int>()

    var qualificationMode: Boolean? = null
        private set
    var menus: Menu? = null

    fun initialize(storage: QualificationModeStorage) {
        this.storage = storage
        qualificationMode = storage.loadFromStorageSynchronized()
    }

    /** Records a tap on the bottom bar item; true when the taps end the sequence (which starts over then). */
    fun handleQualificationSequence(itemId: Int): Boolean {
        val menu = menus ?: return false
        val position = (0 until menu.size()).firstOrNull { menu.getItem(it).itemId == itemId } ?: return false
        taps.add(position)
        if (taps.size > SEQUENCE.size) taps.removeAt(0)
        if (taps == SEQUENCE) {
            taps.clear()
            return true
        }
        return false
    }

    /** Tells what the switch does; confirming switches the mode. */
    fun showQualificationModeDialog(@Suppress("UNUSED_PARAMETER") fragmentManager: FragmentManager, context: Context, title: Int, message: String) {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.common_action_ok) { _, _ ->
                val mode = qualificationMode != true
                qualificationMode = mode
                storage?.saveToStorage(mode)
            }
            .setNegativeButton(R.string.common_action_cancel, null)
            .show()
    }
}
