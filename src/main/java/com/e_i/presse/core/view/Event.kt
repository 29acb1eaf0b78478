package com.e_i.presse.core.view

/** A value for LiveData observers that must act on it once, such as a message or a navigation. */
open class Event<T>(private val content: T) {
    var hasBeenHandled = false
        private set

    /** The content on the first read, null on the next ones. */
    val contentIfNotHandled: T?
        get() = if (hasBeenHandled) null else content.also { hasBeenHandled = true }

    /** The content, whether handled or not. */
    fun peekContent(): T = content
}
