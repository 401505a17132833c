/*
 * Storage contract for topic rows, which are grouped, deleted and read by a type string.
 */
package com.zallavan.livedramb.db;

import com.zallavan.livedramb.models.data.TopicModel;

import java.util.List;

public interface TopicDao {
    void insertAll(List<TopicData> topicData);

    void deleteAll();

    void deleteByType(String type);

    List<TopicModel> get(String type);
}
