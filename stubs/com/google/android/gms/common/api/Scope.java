// Stand-in for Google Play services' OAuth scope: sign-in is not rebuilt here.
package com.google.android.gms.common.api;

public class Scope {
    private final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }
}
