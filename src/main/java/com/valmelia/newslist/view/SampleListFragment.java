/*
 * Shows one news channel as a pull-to-refresh list inside a tabbed pager, loading pages either
 * from the app's own server or, when is_native is false, from a signed recommendation API. On view
 * creation the raw response cached in SharedPreferences is parsed and shown at once, and then
 * LazyLoad asks for page 1 when the tab is visible. GetNewsInfo is the single entry for fetching;
 * both its GET path and the xutilsPost path share NewsInfos, mPagerNum, Info_data and the
 * isLoading flag, and every callback must clear isLoading or no further page is fetched. Scrolling
 * to the last row is what triggers the next page, while refresh always requests page 1.
 */
package com.valmelia.newslist.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nhaarman.listviewanimations.swinginadapters.prepared.ScaleInAnimationAdapter;
import com.valmelia.news.adapter.NewsListAdapter;
import com.valmelia.news.info.GetResultInfo;
import com.valmelia.news.info.NewsInfo;
import com.valmelia.news.mlistview.XListView;
import com.valmelia.news.utils.GetSubsidiaryUtils;
import com.valmelia.news.utils.JsonUtils;
import com.valmelia.news.utils.MyLog;
import com.valmelia.news.utils.MyLogUtils;
import com.valmelia.news.utils.MyNetUtils;
import com.valmelia.news.utils.MyParse;
import com.valmelia.news.utils.MyToastUtils;
import com.valmelia.news.utils.UrlTools;
import com.valmelia.qczl_news.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Acts as both the list's scroll listener and the XListView pull listener, and as a
 * ScrollTabHolderFragment it can report scroll offsets to the pager header through
 * mScrollTabHolder.
 */
public class SampleListFragment extends ScrollTabHolderFragment implements AbsListView.OnScrollListener,
        XListView.IXListViewListener {

    private static final String ARG_POSITION = "position";
    private static final String ARG_CHANNELID = "channelid";
    private static final String IMAGEURLS = "imageUrls";
    private static final String IS_NATIVE = "is_native";
    private static final String ARG_TITLE = "title";
    private static final String CLIENTINFO = "clientInfo";
    /**
     * Index of this tab in the pager, passed back with every scroll report so the holder knows
     * which list moved.
     */
    private int mPosition;
    private String mChannelID;
    private String mImageUrls;
    private String title;
    /**
     * Adjusted index of the last visible row, compared against count to decide that the bottom of
     * the list was reached.
     */
    private int lastItem;
    /**
     * Number of items currently held in NewsInfos, refreshed after each merge and also sent as
     * history_count to the recommendation API.
     */
    private int count;
    private int firstItem;
    /**
     * Full list shown to the user; row positions map to it with an offset of two, so position 2 is
     * NewsInfos.get(0).
     */
    private ArrayList<NewsInfo> NewsInfos = null;
    /**
     * Items parsed from the latest response, or from the cache; null after a parse failure and
     * then checked before merging.
     */
    private ArrayList<NewsInfo> addNewsInfos = null;
    /**
     * Next page number to request; a fresh page 1 sets it to 1 and then increments it, so after
     * the first load it is 2.
     */
    private int mPagerNum = 1;
    private LinearLayout mNoNewsText;
    /**
     * Guards against overlapping requests: GetNewsInfo does nothing while it is true, and each
     * success and failure path resets it.
     */
    private boolean isLoading = false;
    /**
     * Chooses the data source: true uses the app server's paged GET, false uses init_data and the
     * signed POST.
     */
    boolean is_native = true;
    /**
     * Raw text of the last page-1 response for this channel, as stored under "info_data" plus the
     * channel id; an empty value means nothing is cached.
     */
    private String Info_data;
    private SharedPreferences preferences;
    private ArrayList<String> mListItems;
    private String clientInfo;

    private HttpUtils httpUtils;
    private NewsListAdapter mAdapter;
    private DisplayMetrics metric;
    private RelativeLayout mPublicDialog;
    private boolean isInit = false;
    private XListView mListView;
    private Handler mHandler = new Handler();
    /**
     * Time sent as history_timestamp; set from the newest item on refresh and from the oldest item
     * when paging down, and defaulted to the request time in init_data.
     */
    String mhistory_time;
    String app_id = "YOUR_APP_ID";
    String app_key = "YOUR_APP_KEY";
    String uploadurl = "http://o.go2yd.com/open-api/op383/recommend_channel";

    /**
     * Puts all construction values into the arguments Bundle rather than fields, so onCreate can
     * read them back when the framework recreates the fragment.
     */
    public static Fragment newInstance(int position, String mChannelID, String imageUrls, boolean is_native,
                                       String mtitle, String clientinfo) {
        SampleListFragment f = new SampleListFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        b.putString(ARG_CHANNELID, mChannelID);
        b.putString(IMAGEURLS, imageUrls);
        b.putBoolean(IS_NATIVE, is_native);
        b.putString(ARG_TITLE, mtitle);
        b.putString(CLIENTINFO, clientinfo);
        f.setArguments(b);
        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads back exactly the keys written by newInstance; calling onCreate on an instance
        // built without newInstance would find no arguments.
        mPosition = getArguments().getInt(ARG_POSITION);
        mChannelID = getArguments().getString(ARG_CHANNELID);
        mImageUrls = getArguments().getString(IMAGEURLS);
        is_native = getArguments().getBoolean(IS_NATIVE);
        title = getArguments().getString(ARG_TITLE);
        clientInfo = getArguments().getString(CLIENTINFO);
        httpUtils = new HttpUtils();
        // NewsInfos must exist before onCreateView, because initInfoData and the click handler
        // read its size.
        NewsInfos = new ArrayList<NewsInfo>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list, null);
        mNoNewsText = v.findViewById(R.id.nonewstext);
        mNoNewsText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the empty-state view retries from page 1 and shows the loading overlay;
                // when offline only a toast appears.
                if (MyNetUtils.isConnected(getActivity())) {
                    mPublicDialog.setVisibility(View.VISIBLE);
                    mPagerNum = 1;
                    GetNewsInfo(mChannelID, "1", "refresh");
                } else
                    Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_SHORT).show();
            }
        });
        // mPublicDialog is assigned after the click listener above is set, which is fine because
        // the listener only reads it later when tapped.
        mPublicDialog = v.findViewById(R.id.public_dialog);
        mPublicDialog.setVisibility(View.GONE);
        mListView = v.findViewById(R.id.listView);
        // With no header image URLs the list is told to drop its header.
        if (TextUtils.isEmpty(mImageUrls)) {
            mListView.setNoHeader();
        }
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        mListView.setOnScrollListener(this);
        mListView.setHeaderDividersEnabled(false);
        mListView.setFooterDividersEnabled(false);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only rows from position 2 whose index still exists in NewsInfos open an article;
                // for example position 5 with three items gives index 3, which is ignored.
                if (position >= 2 && position - 2 < NewsInfos.size()) {
                    MyLog.i(NewsInfos.size() + "");
                    for (NewsInfo newsInfo : NewsInfos) {
                        MyLog.i(NewsInfos.size() + "" + NewsInfos.get(position - 2).getRecordJumpUrl());
                    }
                    Intent intent = new Intent();
                    intent.setClassName(getActivity(), "com.valmelia.activity.WebActivity");
                        // Adds onapp=yes with the right separator: "a?x=1" becomes
                        // "a?x=1&onapp=yes" and "a" becomes "a?onapp=yes".
                        String url = NewsInfos.get(position - 2).getRecordJumpUrl();
                        if (url.contains("?")){
                            url += "&onapp=yes";
                        }else {
                            url += "?onapp=yes";
                        }
                        // The first image, when present, is passed as share_img; an empty image
                        // list makes get(0) throw, which the catch absorbs so the article still
                        // opens.
                        try {
                            if (NewsInfos.get(position - 2).getImages() != null) {
                                if (!TextUtils.isEmpty(NewsInfos.get(position - 2).getImages().get(0))) {
                                    intent.putExtra("share_img",
                                            NewsInfos.get(position - 2).getImages().get(0));
                                } else {
                                    MyLog.show("没有数据");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        intent.putExtra("url", url);
                        startActivity(intent);
                        // The adapter is told which row was opened and then redrawn.
                        mAdapter.setUpList(position - 2);
                        mAdapter.notifyDataSetChanged();
                }
            }
        });
        preferences = getActivity().getSharedPreferences("news_data",
                Context.MODE_PRIVATE);
        // Cached page-1 text for this channel is shown immediately; with no cache the loading
        // overlay stays up until the network answers.
        Info_data = preferences.getString("info_data" + mChannelID, "");
        if (!Info_data.equals("")) {
            initInfoData(Info_data);
        } else {
            mPublicDialog.setVisibility(View.VISIBLE);
        }
        // isInit marks the view as ready so LazyLoad can fire; LazyLoad clears it so the first
        // fetch happens only once per view.
        isInit = true;

        LazyLoad();
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // OnScroll is registered here, after the fragment itself was registered as scroll listener
        // in onCreateView; OnScroll also forwards scroll events to mScrollTabHolder.
        mListView.setOnScrollListener(new OnScroll());

        if (NewListMainFragment.NEEDS_PROXY) {
            // Touch events are used for scroll proxying between the ViewPager
            // and the ListViews.
            mListView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    // Each touch reports a zero scroll for this tab, and returning false leaves
                    // the touch for the list to handle normally.
                    if (mScrollTabHolder != null) {
                        mScrollTabHolder.onScroll(mListView, 0, 0, 0, mPosition);
                    }
                    return false;
                }
            });
        }

    }

    /**
     * Aligns this list with the shared header: a height of 0 with the list already past its first
     * row leaves it where it is; otherwise the row after the first visible one is placed
     * scrollHeight pixels from the top, for example row 1 at 120 px.
     */
    @Override
    public void adjustScroll(int scrollHeight) {
        MyLog.i(mPosition + ":" + scrollHeight + "," + mListView.getFirstVisiblePosition());
        if (scrollHeight == 0 && mListView.getFirstVisiblePosition() >= 1) {
            return;
        }

        mListView.setSelectionFromTop(mListView.getFirstVisiblePosition() + 1, scrollHeight);
    }

    /**
     * Part of the tab-holder contract; this fragment reports nothing through it.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount,
                         int pagePosition) {

    }

    /**
     * Ends both the pull-down and the load-more indicators and sets the shown refresh time to a
     * fixed label.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }

    //增加网络下拉刷新的监听事件
    public void onRefresh() {
        MyLog.i("刷新最新");
        // Runs two seconds after the pull; onLoad is called right after the request is started, so
        // the indicator stops without waiting for the reply.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                if (MyNetUtils.isConnected(getActivity())) {
                    if (!is_native) {
                        try {
                            MyLog.i("NewsInfos:" + NewsInfos.size());
                            // For the recommendation API the newest item, at index 0, supplies the
                            // history time sent with the refresh.
                            if (NewsInfos != null && NewsInfos.size() != 0) {
                                mhistory_time = "" + GetSubsidiaryUtils.getStringToDate(NewsInfos.get(0).getTime());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    GetNewsInfo(mChannelID, "1", "refresh");
                } else {
                    MyToastUtils.toast(getActivity(), "网络无连接");
                }
                onLoad();
            }
        }, 2000);
    }

    //增加网络加载更多的监听事件
    @Override
    public void onLoadMore() {
        MyLog.i("加载更多");
        // Only warns when offline; the next page itself is fetched when scrolling stops at the
        // last row, and this just ends the footer animation after two seconds.
        if (!MyNetUtils.isConnected(getActivity())) {
            Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_SHORT).show();
        }
        mHandler.postDelayed(new Runnable() {
            public void run() {

                onLoad();
            }
        }, 2000);
    }

    /**
     * 当滚动事件改变状态的时候 ,每次滑动到最低，加载下10条数据
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires when the list comes to rest with lastItem equal to count; for example 10 items,
        // first visible 9 and 5 visible give 9 + 5 - 4 = 10, which triggers page mPagerNum.
        if (lastItem == count && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

            MyLog.i(lastItem + "到最后项的时候加载");
            if (MyNetUtils.isConnected(getActivity())) {
                if (!is_native) {
                    MyLog.i("NewsInfos:" + NewsInfos.size());
                    if (NewsInfos != null && NewsInfos.size() != 0) {
                        // Paging down sends the time of the oldest item, the last one in
                        // NewsInfos.
                        mhistory_time = "" + GetSubsidiaryUtils.getStringToDate(NewsInfos.get(NewsInfos.size() - 1).getTime());
                    }
                }
                GetNewsInfo(mChannelID, (mPagerNum) + "", "page_down");
            } else {
                Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_SHORT).show();

            }
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    onLoad();
                }
            }, 2000);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 计算最后可见条目的索引
        lastItem = firstVisibleItem + visibleItemCount - 4;
        firstItem = firstVisibleItem;
    }

    /**
     * Does nothing while a request is in flight. The action argument is used only for logging here
     * and is not forwarded to init_data.
     */
    public void GetNewsInfo(String channelID, String pageNum, final String action) {
        if (!isLoading) {
            isLoading = true;
            if (!is_native) {
                String net = MyNetUtils.getNetworkType(getActivity());
                String versionName = GetSubsidiaryUtils.getVerName(getActivity());
                // User id saved in the "user" preferences, or empty, which makes init_data fall
                // back to a hashed device id.
                String id = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("id", "");
                // The number of items already loaded is sent as the history count; pageNum only
                // decides how xutilsPost merges the reply.
                init_data(title, id, app_id, versionName, net, count + "", pageNum);
            } else {
                // Ten items per page; any merge that leaves fewer than ten items turns off
                // pull-to-load.
                String getSize = "10";

                // For example page 2 yields the server base, the news path, then
                // key=<channel>&pageNum=2&getSize=10.
                final String url = NewListMainFragment.mUrlIp + UrlTools.URL_NEWSINFO + "key=" + channelID
                        + "&pageNum=" + pageNum + "&getSize=" + getSize;
                MyLog.i("获取对应栏目的新闻信息：" + url);
                httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        MyLog.i("获取栏目对应的新闻信息失败：原因--》" + error + " , " + msg);
                        mPublicDialog.setVisibility(View.GONE);
                        // A failure keeps the cached list if there is one; with no cache the list
                        // is emptied and the tappable empty-state view is shown for a retry.
                        if (Info_data.equals("")) {
                            mListView.setAdapter(null);
                            mListView.setPullLoadEnable(false);
                            mNoNewsText.setVisibility(View.VISIBLE);
                        }
                        isLoading = false;

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        mPublicDialog.setVisibility(View.GONE);
                        String s = responseInfo.result;
                        // A page-1 reply identical to the cache means the list already shows it;
                        // on the first load it only advances mPagerNum to 2, later it changes
                        // nothing.
                        if (!(mPagerNum == 1) && pageNum.equals("1") && s.equals(Info_data)) {
                            isLoading = false;
                        } else if (mPagerNum == 1 && pageNum.equals("1") && s.equals(Info_data)) {
                            mPagerNum++;
                            isLoading = false;
                        } else {
                            try {
                                addNewsInfos = MyParse.NewsInfoParser(s);

                            } catch (JSONException e) {
                                MyLogUtils.i("JSON", "解析错误2");
                                addNewsInfos = null;
                                isLoading = false;
                            } finally {
                                // Results are applied only while the fragment is attached;
                                // getActivity is needed for preferences and the adapter.
                                if (getActivity() != null) {

                                    // Only a page-1 reply that parsed is written to the cache and
                                    // to Info_data, so later comparisons and failures see it.
                                    if (pageNum.equals("1") & addNewsInfos != null & NewsInfos != null) {
                                        SharedPreferences mPreferences = getActivity().getSharedPreferences("news_data",
                                                Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = mPreferences.edit();
                                        editor.putString("info_data" + mChannelID, s);
                                        editor.commit();
                                        Info_data = s;
                                    }
                                    if (addNewsInfos == null && NewsInfos.size() > 0) {
                                        mNoNewsText.setVisibility(View.GONE);
                                    } else if (addNewsInfos == null && NewsInfos.size() == 0) {
                                        mListView.setAdapter(null);
                                        mListView.setPullLoadEnable(false);
                                        mNoNewsText.setVisibility(View.VISIBLE);
                                    } else {
                                        // Page 1 replaces the list, other pages append; the count
                                        // is then refreshed for the bottom-of-list check.
                                        if (pageNum.equals("1")) {
                                            NewsInfos.clear();
                                        }
                                        NewsInfos.addAll(addNewsInfos);
                                        count = NewsInfos.size();
                                        if (count < 10) {
                                            mListView.setPullLoadEnable(false);
                                        }
                                        if (pageNum.equals("1")) {
                                            // Image host for the adapter: the shared mUrlIp when
                                            // set, else the one saved under "UrlIp".
                                            String mIp;
                                            if (NewListMainFragment.mUrlIp.equals("")) {
                                                mIp = preferences.getString("UrlIp", "");
                                            } else {
                                                mIp = NewListMainFragment.mUrlIp;
                                            }
                                            mNoNewsText.setVisibility(View.GONE);
                                            // A new adapter wrapped in the scale-in animation is
                                            // installed for page 1, and mPagerNum is set to 1 so
                                            // the increment below makes it 2.
                                            mAdapter = new NewsListAdapter(getActivity(), addNewsInfos, mIp,
                                                    is_native);
                                            ScaleInAnimationAdapter scaleInAnimationAdapter = new
                                                    ScaleInAnimationAdapter(mAdapter, 0);
                                            scaleInAnimationAdapter.setAbsListView(mListView);
                                            mListView.setAdapter(scaleInAnimationAdapter);
                                            mPagerNum = 1;
                                        } else {
                                            // Later pages are pushed into the existing adapter,
                                            // which must have been created by a page-1 load first.
                                            if (mAdapter != null) mAdapter.addData(addNewsInfos);
                                        }
                                        mPagerNum++;
                                    }
                                    isLoading = false;
                                }
                            }

                        }
                    }


                });
            }
        }


    }
    /**
     * Builds the first list from cached text with the same parser the live path uses; unlike a
     * network page 1 it installs the adapter without the animation wrapper.
     */
    public void initInfoData(String s) {
        try {
            MyLog.show("s" + s);
            if (is_native) {
                addNewsInfos = MyParse.NewsInfoParser(s);
            } else {
                parse_yidianzixun(s, "refresh");
            }
        } catch (JSONException e) {
            MyLog.i("解析错误2");
        } finally {
            MyLog.i("title" + (addNewsInfos == null ? 0 : addNewsInfos.size()) + "dsad" + NewsInfos.size());
            // Three outcomes: nothing parsed but items present keeps the list, nothing parsed and
            // nothing shown shows the empty view, otherwise the cached items are appended and
            // shown.
            if (addNewsInfos == null && NewsInfos.size() > 0) {
                Toast.makeText(getActivity(), "无更多信息", Toast.LENGTH_SHORT).show();
                mNoNewsText.setVisibility(View.GONE);
            } else if ((addNewsInfos == null || addNewsInfos.size() == 0) && NewsInfos.size() == 0) {
                mListView.setAdapter(null);
                mListView.setPullLoadEnable(false);
                mNoNewsText.setVisibility(View.VISIBLE);
            } else {
                mNoNewsText.setVisibility(View.GONE);
                NewsInfos.addAll(addNewsInfos);
                count = NewsInfos.size();
                if (count < 10) {
                    mListView.setPullLoadEnable(false);
                }

                String mIp;
                if (NewListMainFragment.mUrlIp.equals("")) {
                    mIp = preferences.getString("UrlIp", "");
                } else {
                    mIp = NewListMainFragment.mUrlIp;
                }
                mAdapter = new NewsListAdapter(getActivity(), addNewsInfos, mIp, is_native);
                mListView.setAdapter(mAdapter);

            }
        }
    }

    @Override
    public void LazyLoad() {
        // isVisible comes from the parent class; both flags are needed so the first fetch waits
        // for a created view on a visible tab.
        if (isInit && isVisible) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MyLog.i("加载一次");
                    GetNewsInfo(mChannelID, "1", "refresh");
                }
            }, 10);
            isInit = false;
        }
    }

    /**
     * Same bottom-reached paging as the fragment's own listener, but it also forwards every scroll
     * to mScrollTabHolder so the header can follow.
     */
    public class OnScroll implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (lastItem == count && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (MyNetUtils.isConnected(getActivity())) {
                    if (!is_native) {
                        MyLog.show("NewsInfos:" + NewsInfos.size());
                        if (NewsInfos.size() != 0)
                            mhistory_time = "" + GetSubsidiaryUtils.getStringToDate(NewsInfos.get(NewsInfos.size() - 1).getTime());
                    }
                    MyLog.i("下拉");
                    GetNewsInfo(mChannelID, "" + mPagerNum, "page_down");
                } else {
                    Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_SHORT).show();

                }
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        onLoad();
                    }
                }, 2000);
            }

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (mScrollTabHolder != null) {
                mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPosition);
            }
            // For example first visible 8 and 5 visible give 8 + 5 - 3 = 10, matching count 10 and
            // so loading the next page once scrolling stops.
            lastItem = firstVisibleItem + visibleItemCount - 3;
            firstItem = firstVisibleItem;


        }
    }

    /**
     * Builds the signed request: timestamp is the current time, the nonce is a random GUID, and
     * secretkey is the SHA hash of md5(app_key) followed by nonce and timestamp.
     */
    public void init_data(String channel, String user_id, String appid, String version, String net,
                          String history_count, String page_num) {
        String timestamp = "" + GetSubsidiaryUtils.getStringToDate(GetSubsidiaryUtils.getCurDate());
        String random = GetSubsidiaryUtils.getRandomGUID();
        String secretkey = GetSubsidiaryUtils.encryptToSHA(GetSubsidiaryUtils.md5(app_key) + random + timestamp);
        MyLog.i("clientInfo"+clientInfo);
        // With no history time yet, the request time itself is sent.
        if (TextUtils.isEmpty(mhistory_time)) {
            mhistory_time = timestamp;
        }
        if (TextUtils.isEmpty(user_id)) {
            user_id = GetSubsidiaryUtils.md5(GetSubsidiaryUtils.getImei(getActivity()));
            MyLog.show("user_id" + user_id);
        }

        // Action is always "refresh" and refresh "1" from this caller, so the reply is parsed by
        // the refresh branch of parse_yidianzixun; page_num is not sent, only used on the reply.
        xutilsPost(uploadurl, appid, timestamp, random, secretkey, user_id, "refresh", "1", channel, "22", history_count,
                mhistory_time, version, net, "android", page_num, clientInfo);

    }



    /*
	 * Posts the channel request to the recommendation API and merges the
	 * returned articles into the list.
	 */
    public void xutilsPost(String url, String appid, String timestamp, String nonce, String secretkey,
                           String rd_userid, final String action, String refresh, String channel, String mcount, String history_count,
                           String history_timestamp, String version, String net, String plat, final String page_num, String clientInfo) {
        // Every value goes into the query string, including the signature fields.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("appid", appid);
        params.addQueryStringParameter("timestamp", timestamp);
        params.addQueryStringParameter("nonce", nonce);
        params.addQueryStringParameter("secretkey", secretkey);
        params.addQueryStringParameter("3rd_userid", rd_userid);
        params.addQueryStringParameter("action", action);
        params.addQueryStringParameter("refresh", refresh);
        params.addQueryStringParameter("channel", channel);
        params.addQueryStringParameter("count", mcount);
        params.addQueryStringParameter("history_count", history_count);
        params.addQueryStringParameter("history_timestamp", history_timestamp);
        params.addQueryStringParameter("version", version);
        params.addQueryStringParameter("net", net);
        params.addQueryStringParameter("platform", plat);
        params.addQueryStringParameter("clientInfo",clientInfo);
        HttpUtils mHttpUtils = new HttpUtils();
        mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> result) {
                        mPublicDialog.setVisibility(View.GONE);
                        // A page-1 reply equal to the cache after the first load is ignored apart
                        // from clearing isLoading.
                        if (!(mPagerNum == 1) && page_num.equals("1") && result.result.equals(Info_data)) {
                            isLoading = false;
                        } else {
                            parse_yidianzixun(result.result, action);
                            // An unchanged first reply: an empty parse shows the empty view,
                            // otherwise mPagerNum moves on since the cached items are already
                            // shown.
                            if (mPagerNum == 1 && page_num.equals("1") && result.result.equals(Info_data)) {
                                if (addNewsInfos.size() == 0 || addNewsInfos == null
                                        && NewsInfos.size() == 0) {
                                    mListView.setAdapter(null);
                                    mListView.setPullLoadEnable(false);
                                    mNoNewsText.setVisibility(View.VISIBLE);
                                } else if (NewsInfos.size() > 0) {
                                    mPagerNum++;
                                }
                                isLoading = false;
                            } else {
                                if (getActivity() != null) {
                                    // The cache is written only for a page-1 reply that produced
                                    // at least one item, so an empty reply keeps the previous
                                    // cache.
                                    if (page_num.equals("1") & (addNewsInfos != null) & (NewsInfos != null) && addNewsInfos.size() != 0) {
                                        SharedPreferences mPreferences = getActivity().getSharedPreferences(
                                                "news_data", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = mPreferences.edit();
                                        editor.putString("info_data" + mChannelID, result.result);
                                        editor.commit();
                                        Info_data = result.result;
                                    }
                                    if (addNewsInfos == null && NewsInfos.size() > 0) {
                                        mNoNewsText.setVisibility(View.GONE);
                                    } else if (addNewsInfos == null && NewsInfos.size() == 0) {
                                        MyLog.i("没有数据");
                                        mListView.setAdapter(null);
                                        mListView.setPullLoadEnable(false);
                                        mNoNewsText.setVisibility(View.VISIBLE);
                                    } else {
                                        if (page_num.equals("1") && addNewsInfos.size() != 0) {
                                            MyLog.show(">>>>>>...clear");
                                            // For example old [A, B, C] and new [D, B]: B is
                                            // removed from the old list, leaving [A, C], and the
                                            // new list becomes [D, B, A, C] before it replaces
                                            // NewsInfos.
                                            if (NewsInfos.size() != 0 && addNewsInfos.size() != 0) {
                                                for (int i = 0; i < NewsInfos.size(); i++) {
                                                    MyLog.show("以前的数据" + NewsInfos.get(i).getTitle());
                                                }
                                                // Drop old entries that came back again, then append the rest after the new ones
                                                for (int i = 0; i < addNewsInfos.size(); i++) {
                                                    MyLog.show("获取的" + addNewsInfos.get(i).getTitle());
                                                    for (int j = 0; j < NewsInfos.size(); j++) {
                                                        if (addNewsInfos.get(i).getId()
                                                                .equals(NewsInfos.get(j).getId())) {
                                                            MyLog.show("去除相同" + NewsInfos.get(j).getTitle());
                                                            NewsInfos.remove(j);
                                                        }
                                                    }
                                                }
                                                for (int j = 0; j < NewsInfos.size(); j++) {
                                                    addNewsInfos.add(NewsInfos.get(j));
                                                }

                                            }
                                            NewsInfos.clear();
                                        }
                                        NewsInfos.addAll(addNewsInfos);
                                        for (int i = 0; i < NewsInfos.size(); i++) {
                                            MyLog.show("zuixind" + NewsInfos.get(i).getTitle());
                                        }
                                        count = NewsInfos.size();
                                        MyLog.show(">>>>>>...count" + count);
                                        if (count < 10) {
                                            mListView.setPullLoadEnable(false);
                                        }
                                    }

                                    if (page_num.equals("1")) {
                                        // The adapter gets the merged page-1 list with animation,
                                        // and mPagerNum goes to 1 and then to 2 below; an empty
                                        // page 1 keeps the current adapter.
                                        if (addNewsInfos.size() != 0 && addNewsInfos != null) {
                                            String mIp;
                                            if (NewListMainFragment.mUrlIp.equals("")) {
                                                mIp = preferences.getString("UrlIp", "");
                                            } else {
                                                mIp = NewListMainFragment.mUrlIp;
                                            }
                                            mNoNewsText.setVisibility(View.GONE);
                                            mAdapter = new NewsListAdapter(getActivity(), addNewsInfos, mIp,
                                                    is_native);
                                            ScaleInAnimationAdapter scaleInAnimationAdapter = new
                                                    ScaleInAnimationAdapter(mAdapter, 0);
                                            scaleInAnimationAdapter.setAbsListView(mListView);
                                            mListView.setAdapter(scaleInAnimationAdapter);
                                            mPagerNum = 1;
                                        }
                                    } else {
                                        if (mAdapter != null) mAdapter.addData(addNewsInfos);
                                    }
                                    mPagerNum++;
                                    isLoading = false;

                                }

                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        mPublicDialog.setVisibility(View.GONE);
                        // Same failure handling as the GET path: keep cached items, otherwise show
                        // the empty view.
                        if (Info_data.equals("")) {
                            mListView.setAdapter(null);
                            mListView.setPullLoadEnable(false);
                            mNoNewsText.setVisibility(View.VISIBLE);
                        }
                        isLoading = false;
                    }
                });
    }

    /**
     * Maps a reply with status "success" to NewsInfo items: title, docid as id, date as time, url
     * as jump link, source as author, traffic "0"; any other status leaves addNewsInfos empty but
     * not null.
     */
    public void parse_yidianzixun(String json, String action) {
        GetResultInfo resultInfo = JsonUtils.getModel(json, GetResultInfo.class);
        List<GetResultInfo.ResultBean> result = resultInfo.result;
        addNewsInfos = new ArrayList<>();
        if ("success".equals(resultInfo.status)) {
            for (int i = 0; i < result.size(); i++) {
                // For any action except "refresh" the first two results, indices 0 and 1, are
                // skipped; five results give three items.
                if (!action.equals("refresh")) {
                    if (i > 1) {
                        NewsInfo newsInfo = new NewsInfo();
                        newsInfo.setTitle(result.get(i).title);
                        newsInfo.setId(result.get(i).docid);
                        newsInfo.setTraffic("0");
                        newsInfo.setTime(result.get(i).date);
                        newsInfo.setRecordJumpUrl(result.get(i).url);
                        newsInfo.setAuthor(result.get(i).source);
                        ArrayList<String> imglist = new ArrayList<>();
                        // Images come from imageUrls when that list is non-empty, else from the
                        // single image field; with neither, no image list is set.
                        if (result.get(i).imageUrls != null && result.get(i).imageUrls.size() > 0) {
                            for (String imageUrl : result.get(i).imageUrls) {
                                imglist.add(imageUrl);
                            }
                            newsInfo.setImages(imglist);
                        } else {
                            if (!TextUtils.isEmpty(result.get(i).image)){
                                imglist.add(result.get(i).image);
                                newsInfo.setImages(imglist);
                            }else {
                                MyLog.show("图片为空");
                            }
                        }
                        addNewsInfos.add(newsInfo);
                    }
                } else {
                    NewsInfo newsInfo = new NewsInfo();
                    newsInfo.setTitle(result.get(i).title);
                    newsInfo.setId(result.get(i).docid);
                    newsInfo.setTraffic("0");
                    newsInfo.setTime(result.get(i).date);
                    newsInfo.setRecordJumpUrl(result.get(i).url);
                    newsInfo.setAuthor(result.get(i).source);
                    ArrayList<String> imglist = new ArrayList<>();
                    if (result.get(i).imageUrls != null && result.get(i).imageUrls.size() > 0) {
                        for (String imageUrl : result.get(i).imageUrls) {

                            imglist.add(imageUrl);
                        }
                        newsInfo.setImages(imglist);
                    } else {
                        if (!TextUtils.isEmpty(result.get(i).image)){
                            imglist.add(result.get(i).image);
                            newsInfo.setImages(imglist);
                        }else {
                            MyLog.show("图片为空");
                        }
                    }
                    addNewsInfos.add(newsInfo);
                }
            }


        }


    }

}
