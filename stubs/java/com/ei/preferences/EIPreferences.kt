// Stand-in for the maker's framework class com.ei.preferences.EIPreferences.
package com.ei.preferences

/** The framework's preferences, as EIApplication.createPreferences gives them; no caller reads any. */
open class EIPreferences
