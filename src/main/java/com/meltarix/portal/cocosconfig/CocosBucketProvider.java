package com.meltarix.portal.cocosconfig;

import android.content.Context;

import java.util.Random;

import javax.inject.Inject;

/**
 * The installation's A/B test bucket (0 to 99), drawn once and kept, so tests split the
 * installations the same way on every start.
 */
public class CocosBucketProvider {
    private static final String STORAGE_NAME = "cocos_bucket";
    private static final String BUCKET = "bucket";

    private final Context context;

    @Inject
    public CocosBucketProvider(Context context) {
        this.context = context;
    }

    public synchronized int getBucket() {
        android.content.SharedPreferences storage = context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
        if (!storage.contains(BUCKET)) {
            storage.edit().putInt(BUCKET, new Random().nextInt(100)).apply();
        }
        return storage.getInt(BUCKET, 0);
    }
}
