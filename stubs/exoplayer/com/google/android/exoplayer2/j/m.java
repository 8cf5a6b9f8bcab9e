// Stand-in for ExoPlayer's DefaultDataSourceFactory: keeps its arguments; the stand-in player opens Uris itself.
package com.google.android.exoplayer2.j;

import android.content.Context;

public final class m {

    final Context context;
    final o baseDataSourceFactory;

    public m(Context context, k listener, o baseDataSourceFactory) {
        this.context = context;
        this.baseDataSourceFactory = baseDataSourceFactory;
    }
}
