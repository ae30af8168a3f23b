/*
 * Binds articles to news rows and fetches each row's first image off the main thread. The
 * ImageView's tag holds the URL the view currently expects: getView and loadImage set it, and a
 * downloaded picture is applied only if the tag still matches, so a recycled row drops late
 * images. Of the two methods that change the shared list, only addData refreshes the views.
 */
package com.valmelia.news.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmelia.news.info.NewsInfo;
import com.valmelia.news.utils.MyLog;
import com.valmelia.qczl_news.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class NewsListAdapter extends BaseAdapter {

    private static final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Context mContext;
    /**
     * The same list object the caller passed in, not a copy, so changes made outside show up on
     * the next redraw.
     */
    private ArrayList<NewsInfo> mNewsInfos;
    private String mIp;
    private boolean isNative;

    /**
     * @param ip 新闻后台地址，自有后台的新闻图片路径相对于它
     */
    public NewsListAdapter(Context context, ArrayList<NewsInfo> newsInfos, String ip, boolean isNative) {
        mContext = context;
        mNewsInfos = newsInfos;
        mIp = ip;
        this.isNative = isNative;
    }

    public void addData(List<NewsInfo> newsInfos) {
        mNewsInfos.addAll(newsInfos);
        notifyDataSetChanged();
    }

    /** 打开一条新闻后，它的阅读数加一 */
    public void setUpList(int position) {
        NewsInfo newsInfo = mNewsInfos.get(position);
        // Traffic must hold an integer string (the parser defaults it to "0"), so "5" becomes "6";
        // the views are not notified here, so the caller has to redraw.
        newsInfo.setTraffic(String.valueOf(Integer.parseInt(newsInfo.getTraffic()) + 1));
    }

    @Override
    public int getCount() {
        return mNewsInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mNewsInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_news, parent, false);
        }
        NewsInfo newsInfo = mNewsInfos.get(position);
        ((TextView) convertView.findViewById(R.id.news_title)).setText(newsInfo.getTitle());
        ((TextView) convertView.findViewById(R.id.news_author)).setText(newsInfo.getAuthor());
        ((TextView) convertView.findViewById(R.id.news_time)).setText(newsInfo.getTime());
        ((TextView) convertView.findViewById(R.id.news_traffic)).setText("阅读 " + newsInfo.getTraffic());
        ImageView image = convertView.findViewById(R.id.news_image);
        ArrayList<String> images = newsInfo.getImages();
        // Only the first image is used; own-backend paths are relative and get mIp in front, other
        // paths are used as they are; no images hides the view.
        String url = images == null || images.isEmpty() ? null : (isNative ? mIp : "") + images.get(0);
        image.setVisibility(url == null ? View.GONE : View.VISIBLE);
        // 同一行重绘时不再重复取图
        if (url != null && !url.equals(image.getTag())) {
            // Clears the old article's picture while the new one downloads.
            image.setImageDrawable(null);
            loadImage(image, url);
        }
        return convertView;
    }

    /** 在后台线程取图，取到后显示在 imageView 上（若它还在等这张图） */
    public static void loadImage(final ImageView imageView, final String url) {
        // Set before the download starts, so a newer request for the same view wins over an older
        // one that finishes later.
        imageView.setTag(url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    // Views may only be touched on the main thread, hence the post.
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (url.equals(imageView.getTag())) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (IOException e) {
                    // On failure the view keeps whatever it showed.
                    MyLog.i("图片加载失败：" + url);
                }
            }
        }).start();
    }
}
