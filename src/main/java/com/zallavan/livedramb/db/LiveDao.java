package com.zallavan.livedramb.db;

import com.zallavan.livedramb.models.data.LiveModel;

import java.util.List;

/**
 * Access to stored live entries, keyed by id_live; favourites are rows with is_favorite set,
 * ordered by order_id.
 */
public interface LiveDao {
    void insertAll(List<LiveData> liveData);

    void deleteByTopic(String type, String idTopic);

    void updatePosition(String idLive, int orderId);

    void updateChannel(String name, String url, String imgUrl, String agent, String backup, String idLive);

    LiveModel getById(String idLive);

    LiveModel findByUrl(String url);

    void removeFavourite(String idLive);

    void addFavourite(String idLive);

    List<LiveModel> getFavourites();

    List<LiveModel> searchByName(String name);

    int countById(String idLive);

    int countByUrl(String url);

    int getOrderId(String idLive);

    boolean isFavourite(String idLive);

    List<LiveModel> getByTopic(String type, String idTopic);

    /**
     * One page of getByTopic: limit rows starting at offset.
     */
    List<LiveModel> getByTopic(String type, String idTopic, int offset, int limit);

    void deleteAll();
}
