// Stand-in for the sign-in and games service (not served by a reachable registry): an API a client asks for.
package com.google.android.gms.common.api;

public final class Api {
    public final String name;

    public Api(String name) {
        this.name = name;
    }
}
