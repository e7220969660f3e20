/*
 * Shared string constants: Backendless connection settings, the intent-extra and field keys passed
 * between screens, the app name, and the lowercase error fragment the messaging code looks for so
 * it can replace raw connection errors with a readable message.
 */
package com.altavik.acgdaily;

public class Constants {
    public static final String APP_VERSION = "v1";
    public static final String BACKENDLESS_APPLICATION_ID = "YOUR_BACKENDLESS_APPLICATION_ID";
    public static final String BACKENDLESS_SECRET_KEY = "YOUR_BACKENDLESS_SECRET_KEY";
    public static final String BACKENDLESS_SERVER_URL = "http://203.0.113.10/api";

    public static final String APP_NAME = "Otaku News";
    public static final String WEB_PAGE_TITLE_KEY = "webPageTitle";
    public static final String WHERE_CLAUSE_KEY = "whereClause";

    public static final String NEWS_OBJECT_ID_KEY = "objectId";
    public static final String POST_COMMENT_ID_KEY = "postCommentId";
    public static final String NEWS_TITLE_KEY = "title";
    public static final String NEWS_IMAGE_URL_KEY = "imageUrl";
    public static final String NEWS_SOURCE_URL_KEY = "sourceUrl";
    public static final String TAB_TITLE_KEY = "AppTitle";

    /**
     * This is matched with contains against lowercased error text, so it must stay lowercase to
     * match.
     */
    public static final String NO_INTERNET = "unable to resolve host";
    public static final String NO_INTERNET_MESSAGE = "Please check your internet connection";
}
