/*
 * Provides a static init method that does nothing when called.
 */
package com.e_i.presse.extensions;

public final class ExtensionsHelper {

    public static void init() {
        // Intentionally empty
    }
}
