/*
 * Room database holding the shows table, built once and shared through getInstance.
 */
package com.zallavan.livedramb.shows.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class ShowDatabase extends RoomDatabase {
  private static ShowDatabase instance;

  public abstract ShowDao getShowDao();

  /**
   * synchronized so concurrent first calls build a single instance; the application context is
   * passed to the builder rather than the caller's context.
   */
  public static synchronized ShowDatabase getInstance(Context context) {
    if (instance == null) {
      RoomDatabase.Builder databaseBuilder = Room.databaseBuilder(context.getApplicationContext(),
          ShowDatabase.class, "show_database");

      // A schema version change without a migration drops and recreates the database, losing every
      // stored show.
      databaseBuilder.fallbackToDestructiveMigration();

      // Lets ShowDao calls run on the main thread without Room throwing.
      databaseBuilder.allowMainThreadQueries();

      instance = (ShowDatabase) databaseBuilder.build();
    }
    return instance;
  }
}
