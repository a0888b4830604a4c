package app.aidl.util;

import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import b.d.a.c.f;
import b.f.b.a.d.b.p;
import b.f.b.a.g.a.Pu;
import b.f.b.a.g.a.wR;
import b.f.b.a.g.a.yR;
import ad.display.B;

import java.util.concurrent.Executor;

public class StringHelpers {

    public static int sumWithCount(int count, int a, int b, int c) {
        // Result of f.a(count) is added to a, b and c; int overflow wraps silently.
        return f.a(count) + a + b + c;
    }

    public static int stringLengthPlus(Object str, int offset) {
        // String.valueOf turns null into "null", so a null str gives 4 + offset.
        return String.valueOf(str).length() + offset;
    }

    public static RemoteException wrapAsRemoteException(String message, Throwable e) {
        // The cause goes only to p.c; the returned RemoteException carries neither message nor
        // cause.
        p.c(message, e);
        return new RemoteException();
    }

    public static b.f.b.a.e.a_2 readBinderInterface(Parcel parcel) {
        b.f.b.a.e.a_2 binderInterface = b.f.b.a.e.a_2.a_3.a(parcel.readStrongBinder());
        // The parcel is recycled here, so callers must not use it after this returns.
        parcel.recycle();
        return binderInterface;
    }

    public static Pu newNamedTask(Object pk, Executor executor, String name) {
        Pu task = new Pu<>(pk, executor);
        p.a(task, name);
        return task;
    }

    public static String buildStringWithInt(int capacity, String part1, int value) {
        // Capacity only presizes the builder; a small value just grows, but a negative one throws.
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

    public static String appendViewLabel(RecyclerView view, StringBuilder builder) {
        // Appends to the caller's builder in place, so the caller sees the added text.
        builder.append(view.l());
        return builder.toString();
    }

    public static String concatObject(String prefix, Object obj) {
        // A null obj is appended as "null".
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

    public static void writeInterfaceToParcel(wR parcel, IInterface value, int flags) {
        // Order: take a parcel from parcel.a(), write value into it, then pass it to b with flags.
        Parcel p = parcel.a();
        yR.a(p, value);
        parcel.b(flags, p);
    }

    public static void logException(Exception e, StringBuilder message) {
        // Mutates the caller's message builder before it is logged.
        message.append(e.toString());
        B.b(message.toString());
    }

    public static StringBuilder buildStringBuilderWithFour(
            int capacity, String part1, String part2, String part3, String part4) {
        return new StringBuilder(capacity).append(part1).append(part2).append(part3).append(part4);
    }

    public static void logVerbose(String suffix, Object message, String tag) {
        // suffix is placed before message in the logged text.
        Log.v(tag, suffix + message);
    }
}
