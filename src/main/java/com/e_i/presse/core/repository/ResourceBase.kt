package com.e_i.presse.core.repository

/**
 * State of a request, as repositories emit it: initial and loading come first; success, no data,
 * error and network error end it (isFinal). Only a success carries data.
 */
abstract class ResourceBase<T>(val data: T? = null) {
    val isSuccess: Boolean get() = this is ResourceSuccess
    val isNoData: Boolean get() = this is ResourceNoData
    val isError: Boolean get() = this is ResourceError
    val isNetworkError: Boolean get() = this is ResourceNetworkError
    val isLoading: Boolean get() = this is ResourceLoading
    val isFinal: Boolean get() = this !is ResourceInitial && this !is ResourceLoading
}

/** Nothing asked yet. */
class ResourceInitial<T> : ResourceBase<T>()

class ResourceLoading<T> : ResourceBase<T>()

class ResourceSuccess<T>(data: T? = null) : ResourceBase<T>(data)

/** The request succeeded with nothing to show. */
class ResourceNoData<T> : ResourceBase<T>()

/** The server or the app refused the request; returnCode is the server's code, 0 when none. */
class ResourceError<T>(message: String?, @JvmField val returnCode: Int = 0) : ResourceBase<T>() {
    /** The failure's message, empty when there is none. */
    @JvmField
    val message: String = message ?: ""
}

/** No network, or the server could not be reached. */
class ResourceNetworkError<T> : ResourceBase<T>()
