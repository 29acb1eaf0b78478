package com.e_i.presse.lifecycle

import com.ei.lifecycle.LifecycleComponentsManager

/**
 * The app's lifecycle components manager: it follows no step beyond the framework's.
 */
class CustomLifecycleComponentsManager : LifecycleComponentsManager()
