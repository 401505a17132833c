/*
 * Provides one shared Room database named live_database that gives access to LiveDao and TopicDao.
 */
package com.zallavan.livedramb.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class LiveDatabase extends RoomDatabase {
    public abstract LiveDao getLiveDao();

    public abstract TopicDao getTopicDao();

    private static LiveDatabase instance;

    /**
     * The method is synchronized so that two threads cannot both build the instance, and it uses
     * the application context. The destructive fallback drops the tables on an unmigrated version
     * change, losing saved favourites.
     */
    public static synchronized LiveDatabase getInstance(Context context) {
        if (instance == null) {
            RoomDatabase.Builder builder = Room.databaseBuilder(
                    context.getApplicationContext(), LiveDatabase.class, "live_database");
            builder.fallbackToDestructiveMigration();
            builder.allowMainThreadQueries();
            instance = (LiveDatabase) builder.build();
        }
        return instance;
    }
}
