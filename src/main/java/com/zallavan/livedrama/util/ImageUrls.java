/*
 * Holds the image folder URLs for services, rooms, profiles and posts, each built once from
 * MyApplication.baseUrl when the class is initialized.
 */
package com.zallavan.livedrama.util;

import com.zallavan.livedrama.MyApplication;

public class ImageUrls {

  public static final String SERVICE_IMAGE_URL =
      MyApplication.baseUrl + "live/img/services/";
  public static final String ROOM_IMAGE_URL =
      MyApplication.baseUrl + "live/img/rooms/";
  public static final String PROFILE_IMAGE_URL =
      MyApplication.baseUrl + "live/img/users/profiles/";
  public static final String POST_IMAGE_URL =
      MyApplication.baseUrl + "live/img/users/posts/";

}
