// Stand-in for Google Play services' common.api.Status (not served here): the result code a
// failed place search reports.
package com.google.android.gms.common.api;

public final class Status {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }
}
