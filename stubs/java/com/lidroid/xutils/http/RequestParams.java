/* Stand-in for xUtils 2's RequestParams: the query-string parameters of a request. */
package com.lidroid.xutils.http;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Percent-encodes each name and value in UTF-8, joined with '&'.
 */
public class RequestParams {

    private final StringBuilder query = new StringBuilder();

    public void addQueryStringParameter(String name, String value) {
        query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(name, StandardCharsets.UTF_8))
                .append('=').append(URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8));
    }

    public String getQueryString() {
        return query.toString();
    }
}
