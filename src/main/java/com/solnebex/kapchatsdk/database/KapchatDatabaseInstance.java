/*
 * Lazily builds one shared KapchatDatabaseHelper under a lock; later calls reuse it and ignore
 * their context.
 */
package com.solnebex.kapchatsdk.database;

import android.content.Context;

/**
 * Get instance of KapchatDatabaseHelper
 *
 */
public class KapchatDatabaseInstance {

    private static KapchatDatabaseHelper instance = null;

    public static synchronized KapchatDatabaseHelper getInstance(Context context) {
        if(instance==null)
            instance = new KapchatDatabaseHelper(context);
        return instance;
    }

}
