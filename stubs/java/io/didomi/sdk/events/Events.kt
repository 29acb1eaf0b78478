// Stand-in for the Didomi SDK's events (io.didomi.sdk.events): the listener and the events it receives.
package io.didomi.sdk.events

open class EventListener {
    open fun consentChanged(event: ConsentChangedEvent) {}

    open fun noticeClickAgree(event: NoticeClickAgreeEvent) {}

    open fun noticeClickMoreInfo(event: NoticeClickMoreInfoEvent) {}

    open fun preferencesClickAgreeToAll(event: PreferencesClickAgreeToAllEvent) {}
}

class ConsentChangedEvent

class NoticeClickAgreeEvent

class NoticeClickMoreInfoEvent

class PreferencesClickAgreeToAllEvent
