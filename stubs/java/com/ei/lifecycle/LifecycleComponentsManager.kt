// Stand-in for the maker's framework class com.ei.lifecycle.LifecycleComponentsManager.
package com.ei.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Told of every activity's lifecycle once EIApplication has registered it; subclasses override the
 * steps they follow.
 */
open class LifecycleComponentsManager : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
