/*
 * A host sets the channel lists, reads selectedChannels back and is told of main switch toggles
 * through listener. Each channel switch writes straight into its NotificationModelSelected, and
 * the main switch's state decides whether both channel layouts are shown.
 */
package com.e_i.presse.view.notification

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import com.e_i.presse.R

/**
 * The notification settings: the main switch, then a switch per channel of the newsroom (custom) and of the
 * marketing tool (Batch).
 */
class NotificationSettingsView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) :
        LinearLayout(context, attributeSet, defStyleAttr) {

    enum class ChannelType { CUSTOM, BATCH }

    interface Listener {
        fun userHasToggledMainNotificationSwitch(value: Boolean)
    }

    var listener: Listener? = null

    private val mainSwitch: SwitchCompat
    private val customChannelsLayout: LinearLayout
    private val batchChannelsLayout: LinearLayout
    /**
     * The lists last shown per type; selectedChannels reads them, so it reflects every toggle made
     * since.
     */
    private val channels = mutableMapOf<ChannelType, List<NotificationModelSelected>>()

    var mainIsSelected: Boolean
        get() = mainSwitch.isChecked
        set(value) {
            // Detaching the listener first keeps a value set by code from reaching the host as a
            // user toggle; the same handler as in init is then attached again.
            mainSwitch.setOnCheckedChangeListener(null)
            mainSwitch.isChecked = value
            mainSwitch.setOnCheckedChangeListener { _, checked -> updateChannelsVisibility(); listener?.userHasToggledMainNotificationSwitch(checked) }
            updateChannelsVisibility()
        }

    /** The subscribed channels of each type. */
    val selectedChannels: Map<ChannelType, List<NotificationModelSelected>>
        get() = channels.mapValues { entry -> entry.value.filter { it.isSelected } }

    init {
        orientation = VERTICAL
        View.inflate(context, R.layout.notification_settings_view_layout, this)
        mainSwitch = findViewById(R.id.main_notification_switch)
        customChannelsLayout = findViewById(R.id.custom_channels_layout)
        batchChannelsLayout = findViewById(R.id.batch_channels_layout)
        mainSwitch.setOnCheckedChangeListener { _, checked -> updateChannelsVisibility(); listener?.userHasToggledMainNotificationSwitch(checked) }
    }

    fun setCustomChannels(customChannels: List<NotificationModelSelected>) {
        // The primary channel is the main switch
        showChannels(ChannelType.CUSTOM, customChannels.filter { !it.notificationModel.isPrimary }, customChannelsLayout)
    }

    fun setBatchChannels(batchChannels: List<NotificationModelSelected>) {
        showChannels(ChannelType.BATCH, batchChannels, batchChannelsLayout)
    }

    /**
     * The screen collapses this view (height 0) while notifications are off: the main switch stays shown so they
     * can be turned on again.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Children are measured with no height limit, then the view takes only the main switch's
        // height: with a 48 px switch the view is 48 px tall, and the channel layouts below it are
        // cut off.
        if (layoutParams?.height == 0) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            setMeasuredDimension(measuredWidth, mainSwitch.measuredHeight)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    private fun showChannels(type: ChannelType, list: List<NotificationModelSelected>, layout: LinearLayout) {
        // The list is stored before its switches are built, and a second call for the same type
        // replaces both the list and the switches.
        channels[type] = list
        layout.removeAllViews()
        list.forEach { channel ->
            layout.addView(SwitchCompat(context).apply {
                // A channel without a title shows its key.
                text = channel.notificationModel.title ?: channel.notificationModel.key
                isChecked = channel.isSelected
                setOnCheckedChangeListener { _, checked -> channel.isSelected = checked }
            })
        }
        // New channel switches follow the main switch at once, hidden while it is off.
        updateChannelsVisibility()
    }

    private fun updateChannelsVisibility() {
        // GONE, not INVISIBLE, so hidden channels take no space.
        val visibility = if (mainSwitch.isChecked) View.VISIBLE else View.GONE
        customChannelsLayout.visibility = visibility
        batchChannelsLayout.visibility = visibility
    }
}
