/*
 * Declares a final class with no fields or methods.
 */
package com.e_i.presse.extensions;

public final class EmptyExtensions {
}
