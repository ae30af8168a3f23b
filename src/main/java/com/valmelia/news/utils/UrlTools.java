/*
 * Endpoint path; its trailing question mark lets query parameters follow directly.
 */
package com.valmelia.news.utils;

public class UrlTools {

    /** 栏目新闻列表，接在 UrlIp 之后，参数 key、pageNum、getSize */
    public static final String URL_NEWSINFO = "news/getNewsInfo?";
}
