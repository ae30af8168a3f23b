/*
 * Turns the backend's channel answer into NewsInfo objects, in array order.
 */
package com.valmelia.news.utils;

import com.valmelia.news.info.NewsInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class MyParse {

    /**
     * 解析新闻后台的栏目新闻：{"data":[{"id","title","author","time","traffic","recordJumpUrl","images":[]}]}
     * 没有新闻时返回 null
     */
    public static ArrayList<NewsInfo> NewsInfoParser(String json) throws JSONException {
        // Malformed JSON throws here; a missing, non-array or empty data field yields null rather
        // than an empty list, so callers must check for null.
        JSONArray data = new JSONObject(json).optJSONArray("data");
        if (data == null || data.length() == 0) {
            return null;
        }
        ArrayList<NewsInfo> newsInfos = new ArrayList<NewsInfo>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.getJSONObject(i);
            NewsInfo newsInfo = new NewsInfo();
            // id, title and recordJumpUrl are required, and a missing one throws and drops the
            // whole page; author and time fall back to empty strings and traffic to "0".
            newsInfo.setId(item.getString("id"));
            newsInfo.setTitle(item.getString("title"));
            newsInfo.setAuthor(item.optString("author"));
            newsInfo.setTime(item.optString("time"));
            newsInfo.setTraffic(item.optString("traffic", "0"));
            newsInfo.setRecordJumpUrl(item.getString("recordJumpUrl"));
            ArrayList<String> images = new ArrayList<String>();
            JSONArray imageArray = item.optJSONArray("images");
            // Missing images give an empty list, never null.
            for (int j = 0; imageArray != null && j < imageArray.length(); j++) {
                images.add(imageArray.getString(j));
            }
            newsInfo.setImages(images);
            newsInfos.add(newsInfo);
        }
        return newsInfos;
    }
}
