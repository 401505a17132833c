/*
 * Lazily builds one Room database named "live_database" for the whole process and exposes its two
 * DAOs.
 */
package com.zallavan.livedrama.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class LiveDatabase extends RoomDatabase {

    private static com.zallavan.livedrama.db.LiveDatabase instance;

    public abstract LiveDao getLiveDao();
    public abstract TopicDao getTopicDao();

    /**
     * Synchronized, so concurrent first calls build only one instance; the application context
     * keeps the singleton from holding a shorter-lived context.
     */
    public static synchronized com.zallavan.livedrama.db.LiveDatabase getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), com.zallavan.livedrama.db.LiveDatabase.class, "live_database")
                    .e()
                    .c()
                    .d();
        }
        return instance;
    }
}
