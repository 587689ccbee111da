// Stand-in for Google Mobile Ads' AdRequest: carries nothing, since no ad service is reachable.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
