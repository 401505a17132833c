package com.zallavan.livedramb.db;

import com.zallavan.livedramb.models.data.LiveModel;

import java.util.List;

/**
 * Access to stored live entries, keyed by url; update and delete methods identify rows by that
 * url.
 */
public interface LiveDao {
    void insertAll(List<LiveData> liveData);

    void updateTitle(String url, String title);

    void updatePosition(String url, int position);

    void updateFields(String url, String title, String type, String referer, String backupUrl, String imageUrl);

    LiveModel findByUrl(String url);

    void deleteByUrl(String url);

    void deleteByCategory(String category);

    List<LiveModel> getAll();

    List<LiveModel> findByCategory(String category);

    int countByCategory(String category);

    int countByUrl(String url);

    boolean existsByUrl(String url);

    List<LiveModel> findByUrlAndType(String url, String type);

    /**
     * Offset is passed as a String while limit is an int; sort selects the ordering.
     */
    List<LiveModel> findPage(String category, String offset, int limit, int sort);

    void deleteAll();
}
