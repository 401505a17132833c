/*
 * Lazily builds one Room database named show_database and returns the same instance on later
 * calls; the method is synchronized so concurrent first calls cannot build two. showDao supplies
 * the DAO for the shows table.
 */
package com.zallavan.livedrama.shows.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class ShowDatabase extends RoomDatabase {

    private static ShowDatabase instance;

    public static synchronized ShowDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context is used so the singleton does not hold on to the caller's
            // context.
            instance = Room.databaseBuilder(context.getApplicationContext(),
                    ShowDatabase.class, "show_database")
                    .e()
                    .c()
                    .build();
        }
        return instance;
    }

    public abstract ShowDao showDao();

}
