/*
 * Data access operations on stored shows: insert, query by type, existence check by type and name,
 * and deletion by type and name, by type, or of every row.
 */
package com.zallavan.livedramb.shows.db;

import java.util.List;

public interface ShowDao {
  void insert(ShowData showData);

  List<ShowData> getShowsByType(String type);

  void deleteByTypeAndName(String type, String name);

  void deleteByType(String type);

  void clearAll();

  boolean existsByTypeAndName(String type, String name);
}
