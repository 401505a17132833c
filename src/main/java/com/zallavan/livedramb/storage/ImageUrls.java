/*
 * Holds base URL prefixes for service, room, profile and post images. Each is built from
 * MyApplication.userAgent when the class is first initialized.
 */
package com.zallavan.livedramb.storage;

import com.zallavan.livedramb.MyApplication;

public class ImageUrls {
    public static final String servicesImageUrl = MyApplication.userAgent + "live/img/services/";
    public static final String roomsImageUrl = MyApplication.userAgent + "live/img/rooms/";
    public static final String profilesImageUrl = MyApplication.userAgent+"live/img/users/profiles/";
    public static final String postsImageUrl = MyApplication.userAgent+"live/img/users/posts/";
}
