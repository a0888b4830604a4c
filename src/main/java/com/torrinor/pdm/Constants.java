/*
 * Fixes this build's edition as PAID, one of four Type values.
 */
package com.torrinor.pdm;

public class Constants {
    public enum Type { FREE, PAID, INDUS, UNDERGROUND }
    public static final Type type = Type.PAID;
}
