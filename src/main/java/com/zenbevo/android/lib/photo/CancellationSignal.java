/*
 * Declares an empty final class with no members.
 */
package com.zenbevo.android.lib.photo;

public final class CancellationSignal {
}
