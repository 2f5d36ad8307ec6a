// Stand-in for the platform's hidden com.android.internal.util.Predicate, which ACRA 4.9.2 calls
// and which Android SDK 35 no longer holds.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
