/*
 * Sends a PUT to the OneSignal notifications endpoint marking one notification as opened for one
 * app and player, with no authentication and no parsing of the reply.
 */
package com.e_i.presse.webservice.notifications

import com.ei.webservice.WebService
import org.xml.sax.InputSource

class NotificationTrackOpenedWebservice(notificationId: String, applicationId: String,
                                        userId: String) : WebService(notificationId, null, false) {

  /**
   * The parameters are added at construction, so every request from an instance carries the same
   * app, player and opened flag.
   */
  init {
    addParameter("app_id", applicationId)
    addParameter("player_id", userId)
    addParameter("opened", true)
  }

  companion object {
    private const val BASE_URL = "https://onesignal.com/api/v1/notifications/"
  }

  override fun getBaseUrl(): String {
    return BASE_URL
  }

  override fun getHttpMethod(): HTTP_METHOD {
    return HTTP_METHOD.PUT
  }

  override fun parseResponse(inputSource: InputSource?): Boolean {
    return false
  }

  override fun needsAuthentication(): Boolean {
    return false
  }
}
