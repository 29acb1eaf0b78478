// Stand-in for the Didomi SDK's models (io.didomi.sdk): init parameters, vendors, the user's status and its transaction.
package io.didomi.sdk

fun interface DidomiCallable {
    fun call()
}

class DidomiInitializeParameters(val apiKey: String)

class Vendor(val id: String, val iabId: String, val purposeIds: List<String>)

class CurrentUserStatus(val purposes: Map<String, PurposeStatus>, val vendors: Map<String, VendorStatus>) {
    class PurposeStatus(val id: String, val enabled: Boolean)

    class VendorStatus(val id: String, val enabled: Boolean)
}

/** Collects enablings and applies them together on commit. */
class CurrentUserStatusTransaction internal constructor(private val didomi: Didomi) {
    private val vendorIds = mutableSetOf<String>()
    private val purposeIds = mutableSetOf<String>()

    fun enableVendor(id: String) = apply { vendorIds += id }

    fun enableVendors(vararg ids: String) = apply { vendorIds += ids }

    fun enablePurposes(vararg ids: String) = apply { purposeIds += ids }

    /** True when the user's status changed. */
    fun commit(): Boolean = didomi.enable(vendorIds, purposeIds)
}
