/*
 * Declares data-access operations on live entries: bulk and single inserts, lookups and deletes by
 * URL, deletion by key name, counts by category or title, category-and-channel queries, either
 * whole or paged by limit and offset, text search, and name and order updates keyed by URL.
 */
package com.zallavan.livedrama.db;

import com.zallavan.livedrama.models.data.LiveModel;

import java.util.List;

public interface LiveDao {

    void deleteAll();

    void insertAll(List<LiveData> liveData);

    boolean exists(String liveUrl);

    void updateName(String url, String name);

    int countByCategory(String category);

    int countByTitle(String channel);

    List<LiveModel> getLivesByKeys(String category, String channel);

    LiveModel findByUrl(String liveUrl);

    void deleteByKeyName(String folder);

    List<LiveModel> getLivesPageByKeys(String category, String channel, int limit, int offset);

    void insert(String category, String channel, String title, String liveUrl, String logoUrl, String groupTitle);

    void deleteByUrl(String url);

    List<LiveModel> getAll();

    List<LiveModel> search(String query);

    void updateOrder(String url, int order);

}
