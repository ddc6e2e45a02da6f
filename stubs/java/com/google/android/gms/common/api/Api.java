// Stand-in for Google Play services' com.google.android.gms.common.api.Api (Play services cannot be had here).
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions> {

    public interface ApiOptions {
        interface HasOptions extends ApiOptions {
        }
    }

    public Api() {
    }
}
