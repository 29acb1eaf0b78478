package com.e_i.presse.view.notification

import com.e_i.presse.businessmodel.NotificationModel

/**
 * A notification channel and whether the user subscribes to it.
 */
class NotificationModelSelected(val notificationModel: NotificationModel, var isSelected: Boolean)
