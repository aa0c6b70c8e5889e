package com.meltarix.portal.android.onlinestorage.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;

import java.io.InputStream;

import okhttp3.OkHttpClient;

/**
 * Glide fetches the module's thumbnails through one OkHttp client, so that a closing screen can
 * stop the downloads it started.
 */
public final class OkHttpGlideModule {

    private static OkHttpClient client;

    private OkHttpGlideModule() {
    }

    public static synchronized void register(Context context) {
        if (client == null) {
            client = new OkHttpClient();
            Glide.get(context).getRegistry().replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(client));
        }
    }

    /**
     * Cancels the thumbnail downloads still running and closes the idle connections.
     */
    public static synchronized void clear() {
        if (client != null) {
            client.dispatcher().cancelAll();
            client.connectionPool().evictAll();
        }
    }
}
