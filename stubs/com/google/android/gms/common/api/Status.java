// Stand-in for com.google.android.gms.common.api.Status (Google Play services base): the status
// code of a failed call.
package com.google.android.gms.common.api;

public final class Status {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
