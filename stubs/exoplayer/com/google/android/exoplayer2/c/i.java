// Stand-in for ExoPlayer's HttpMediaDrmCallback: keeps the license URL and request headers; sends nothing.
package com.google.android.exoplayer2.c;

import com.google.android.exoplayer2.j.o;

import java.util.HashMap;
import java.util.Map;

public final class i {

    final String licenseUrl;
    final Map<String, String> requestProperties = new HashMap<>();

    public i(String licenseUrl, o dataSourceFactory) {
        this.licenseUrl = licenseUrl;
    }

    public void a(String name, String value) {
        requestProperties.put(name, value);
    }
}
