/*
 * Static helpers that build strings for log and display messages, either by appending pieces to a
 * StringBuilder with a chosen starting capacity or by plain concatenation. Two helpers also write
 * to a log: one through AdLog and one through Android's verbose log.
 */
package app.aidl.util;

import android.util.Log;

import ad.display.AdLog;


public class StringHelpers {

    /**
     * String.valueOf turns null into "null", so a null str with offset 2 gives 4 + 2 = 6 instead
     * of throwing.
     */
    public static int stringLengthPlus(Object str, int offset) {
        return String.valueOf(str).length() + offset;
    }

    /**
     * Capacity only sizes the builder at the start; it grows if the parts are longer, so a low
     * value costs copying but never truncates.
     */
    public static String buildStringWithInt(int capacity, String part1, int value) {
        return new StringBuilder(capacity).append(part1).append(value).toString();
    }

    public static String buildStringWithTwoInts(int capacity, String part1, int value1, String part2, int value2) {
        return new StringBuilder(capacity).append(part1).append(value1).append(part2).append(value2).toString();
    }

    public static String buildStringWithLong(int capacity, String part1, long value) {
        return new StringBuilder(capacity).append(part1).append(value).toString();
    }

    public static String buildStringWithTwo(int capacity, String part1, String part2) {
        return new StringBuilder(capacity).append(part1).append(part2).toString();
    }

    public static String buildStringWithThree(int capacity, String part1, String part2, String part3) {
        return new StringBuilder(capacity).append(part1).append(part2).append(part3).toString();
    }

    public static String buildStringWithFour(int capacity, String part1, String part2, String part3, String part4) {
        return new StringBuilder(capacity).append(part1).append(part2).append(part3).append(part4).toString();
    }

    /**
     * A null prefix or obj is written as the text "null" by string concatenation.
     */
    public static String concatObject(String prefix, Object obj) {
        return prefix + obj;
    }

    public static String concatObjectAndString(String prefix, Object obj, String suffix) {
        return prefix + obj + suffix;
    }

    public static String concatStrings(String a, String b) {
        return a + b;
    }

    public static String concatThreeStrings(String a, String b, String c) {
        return a + b + c;
    }

    public static StringBuilder newBuilderFrom(String str) {
        return new StringBuilder().append(str);
    }

    /**
     * The caller's builder is changed: the exception text is added to its end before the whole
     * message goes to AdLog.error.
     */
    public static void logException(Exception e, StringBuilder message) {
        message.append(e.toString());
        AdLog.error(message.toString());
    }

    /**
     * The builder is returned unfinished, so the caller can keep appending before calling
     * toString.
     */
    public static StringBuilder buildStringBuilderWithFour(
            int capacity, String part1, String part2, String part3, String part4) {
        return new StringBuilder(capacity).append(part1).append(part2).append(part3).append(part4);
    }

    /**
     * The parameter named suffix is placed before the message, and the combined text is logged at
     * verbose level under tag.
     */
    public static void logVerbose(String suffix, Object message, String tag) {
        Log.v(tag, suffix + message);
    }
}
