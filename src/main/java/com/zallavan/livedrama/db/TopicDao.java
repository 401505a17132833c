package com.zallavan.livedrama.db;

import com.zallavan.livedrama.models.data.TopicModel;

import java.util.List;

public interface TopicDao {
    // Topics whose type column matches the given value
    List<TopicModel> get(String type);

    // Inserts or replaces the given topics
    void insertAll(List<TopicData> data);

    /**
     * Removes topics whose type equals the value. A null type matches no rows.
     */
    void deleteByType(String type);

    /**
     * Empties the topics table.
     */
    void deleteAll();
}
