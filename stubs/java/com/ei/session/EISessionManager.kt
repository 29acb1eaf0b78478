// Stand-in for the maker's framework class com.ei.session.EISessionManager.
package com.ei.session

/** The framework's session manager, as EIApplication.getSessionManager gives it; no caller reads any. */
open class EISessionManager
