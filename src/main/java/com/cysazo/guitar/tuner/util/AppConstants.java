/*
 * Holds app-wide string constants in one place.
 */
package com.cysazo.guitar.tuner.util;

public final class AppConstants {
    /**
     * The contact number shown on the purchase notes page.
     */
    public static final String QQ_NUMBER = "123456789";
}
