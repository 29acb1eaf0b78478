/*
 * Keeps one PurchaseOrder under the PURCHASE_ORDER key, loaded back as that class by StorageBase.
 */
package com.e_i.presse.storage.preferences

import com.e_i.presse.AppExecutors
import com.e_i.presse.Preferences
import com.e_i.presse.businessmodel.PurchaseOrder

class PurchaseOrderStorage(p: Preferences, e: AppExecutors) : StorageBase<PurchaseOrder>(p, e, "PURCHASE_ORDER", PurchaseOrder::class.java)
