// Stand-in for the sign-in and games service (not served by a reachable registry): an OAuth scope.
package com.google.android.gms.common.api;

public final class Scope {
    public final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }
}
