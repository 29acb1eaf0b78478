/*
 * Keeps the list of ElectionSubscription under ELECTION_SUBSCRIPTIONS; the TypeToken carries the
 * element type that a class literal would lose.
 */
package com.e_i.presse.storage.preferences

import com.e_i.presse.AppExecutors
import com.e_i.presse.Preferences
import com.e_i.presse.businessmodel.ElectionSubscription
import com.google.gson.reflect.TypeToken

class ElectionSubscriptionStorage(p: Preferences, e: AppExecutors) : StorageBase<List<ElectionSubscription>>(p, e, "ELECTION_SUBSCRIPTIONS", object : TypeToken<List<ElectionSubscription>>() {}.type)
