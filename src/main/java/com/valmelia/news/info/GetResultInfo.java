/*
 * Gson-style holder for the recommendation answer: public fields are filled by matching JSON
 * names, and ResultBean describes one entry of result.
 */
package com.valmelia.news.info;

import java.util.List;

/** 推荐接口的返回：{"status":"success","result":[...]} */
public class GetResultInfo {

    public String status;
    public List<ResultBean> result;

    public static class ResultBean {
        public String title;
        public String docid;
        public String date;
        public String url;
        public String source;
        public List<String> imageUrls;
        public String image;
    }
}
