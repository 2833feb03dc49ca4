// Stands in for Play services ads' com.google.android.gms.ads.AdRequest, which is not served here: a request
// with nothing in it.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
