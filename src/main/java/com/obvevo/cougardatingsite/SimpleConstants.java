/*
 * Holds the app's fixed configuration strings: message names, push sender IDs, chat and API
 * endpoint URLs, image base URLs, namespace codes, and ad and analytics IDs. All are compile-time
 * constants, so screens build URLs by plain concatenation, e.g. SIMPLE_IMAGE_PROFILE_URL +
 * username + ".jpg".
 */
package com.obvevo.cougardatingsite;

public class SimpleConstants {

    /**
     * Prefix for the four message names below, e.g.
     * "com.obvevo.cougardatingsite.message_to_server". Because everything here is a compile-time
     * constant, each derived name folds into a single literal.
     */
    public static final String PACKAGE = "com.obvevo.cougardatingsite";
    public static final String MELON_MESSAGE_TO_SERVER = PACKAGE + ".message_to_server";
    public static final String MELON_MESSAGE_TO_CLIENT = PACKAGE + ".message_to_client";
    /**
     * The CAYIR pair carries an extra "cayir_" segment, so its names never collide with the MELON
     * pair.
     */
    public static final String CAYIR_MESSAGE_TO_SERVER = PACKAGE + ".cayir_message_to_server";
    public static final String CAYIR_MESSAGE_TO_CLIENT = PACKAGE + ".cayir_message_to_client";
    public static final String GCM_SENDER_ID_MELON = "YOUR_GCM_SENDER_ID_MELON";
    public static final String GCM_SENDER_ID_MELON_NEW = "YOUR_GCM_SENDER_ID_MELON_NEW";
    public static final String GCM_SENDER_ID_SIMPLE = "YOUR_GCM_SENDER_ID_SIMPLE";
    /**
     * CAYIR_CODE, MELON_NAMESPACE and SIMPLE_CODE hold the same literal but are separate
     * constants. Changing one leaves the others untouched.
     */
    public static final String CAYIR_CODE = "simple_cougar";
    public static final String CAYIR_ROOM = "simple_cougar.g";
    /**
     * Account endpoints on the chat host. Each repeats MELON_URL in full rather than being built
     * from it.
     */
    public static final String MELON_API_CREATE_USER = "https://chat.example/api/1/create_user";
    public static final String MELON_API_GET_USER_TOKEN = "https://chat.example/api/1/get_user_token";
    public static final String MELON_API_UPDATE_GCM_ID_WITH_NAMESPACE = "https://chat.example/api/1/update_gcm_id_with_namespace";
    public static final String MELON_NAMESPACE = "simple_cougar";
    public static final String MELON_DOMAIN = "chat.example";
    /**
     * Secure WebSocket address, distinct from the https base URL on the same host.
     */
    public static final String MELON_WS_URL = "wss://chat.example/chatsocket";
    public static final String MELON_URL = "https://chat.example";
    /**
     * Every SIMPLE_API address spells out host, port and app code in full, so editing SIMPLE_URL
     * or SIMPLE_DOMAIN does not move these endpoints.
     */
    public static final String SIMPLE_API_SEARCH_PROFILES = "https://api.example:8081/api/1/simple_cougar/search_profiles";
    public static final String SIMPLE_API_SEARCH_PROFILES_WITH_USERNAME = "https://api.example:8081/api/1/simple_cougar/search_profile_with_username";
    public static final String SIMPLE_API_LATEST_PROFILES = "https://api.example:8081/api/1/simple_cougar/latest_profiles";
    /**
     * The only API endpoint ending in a slash, so whatever is concatenated onto it becomes a
     * further path segment.
     */
    public static final String SIMPLE_API_GET_PROFILE_INFO = "https://api.example:8081/api/1/simple_cougar/get_profile_info/";
    public static final String SIMPLE_API_GET_PLACES = "https://api.example:8081/api/1/simple_cougar/get_places";
    public static final String SIMPLE_API_MELON_SIGNIN = "https://api.example:8081/api/1/simple_cougar/melon_signin";
    public static final String SIMPLE_API_PROFILE_UPDATE = "https://api.example:8081/api/1/simple_cougar/profile_update";
    public static final String SIMPLE_API_PROFILE_PHOTO_UPDATE = "https://api.example:8081/api/1/simple_cougar/profile_photo_update";
    public static final String SIMPLE_API_FAVORITED_ME_LIST = "https://api.example:8081/api/1/simple_cougar/favorited_me_list";
    public static final String SIMPLE_API_FAVORITE_LIST = "https://api.example:8081/api/1/simple_cougar/favorite_list";
    public static final String SIMPLE_API_FAVORITE_ADD = "https://api.example:8081/api/1/simple_cougar/favorite_add";
    public static final String SIMPLE_API_FAVORITE_DELETE = "https://api.example:8081/api/1/simple_cougar/favorite_delete";
    public static final String SIMPLE_API_FEEDBACK_ADD = "https://api.example:8081/api/1/simple_cougar/feedback_add";
    public static final String SIMPLE_API_IS_FAVORITED = "https://api.example:8081/api/1/simple_cougar/is_favorited";
    public static final String SIMPLE_API_NOTIFICATION_LIST = "https://api.example:8081/api/1/simple_cougar/notification_list";
    public static final String SIMPLE_API_UPDATE_LAST_SEEN = "https://api.example:8081/api/1/simple_cougar/update_last_seen";
    /**
     * Both image bases end in a slash, so a file name can be appended directly. The profile
     * screens append username + ".jpg" to the full-size base.
     */
    public static final String SIMPLE_IMAGE_PROFILE_URL = "https://images.example/apps/simple_cougar/images/profile/";
    public static final String SIMPLE_IMAGE_PROFILE_50_URL = "https://images.example/apps/simple_cougar/images/profile_50/";
    public static final String SIMPLE_CODE = "simple_cougar";
    public static final String SIMPLE_DOMAIN = "api.example:8081";
    public static final String SIMPLE_URL = "https://api.example:8081";
    public static final String ANALYTICS_PROPERTY_ID = ".";
    public static final String AD_UNIT_ID_BANNER = "YOUR_AD_UNIT_ID_BANNER";
    public static final String AD_UNIT_ID_INTERSTITIAL = "YOUR_AD_UNIT_ID_INTERSTITIAL";

}
