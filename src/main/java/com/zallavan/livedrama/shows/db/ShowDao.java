/*
 * Declares the operations on stored shows: insert, list by type, check or delete by type and name,
 * delete by type, and clear all.
 */
package com.zallavan.livedrama.shows.db;

import java.util.List;

public interface ShowDao {

    void insert(ShowData showData);

    List<ShowData> getShowsByType(String type);

    boolean existsByTypeAndName(String type, String name);

    void deleteByTypeAndName(String type, String name);

    void deleteByType(String type);

    void clearAll();

}
