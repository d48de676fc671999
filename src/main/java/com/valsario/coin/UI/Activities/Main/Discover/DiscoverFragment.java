/*
 * Shows the discover tab: a list of the first three notices, a list of the first three news items,
 * an action banner sized from the screen width, and links to the full lists and to the invite
 * screen. Each list is loaded by sending a request through the engine manager and keeping its
 * request id. Replies arrive as events 2020/2021 for notices and 2030/2031 for news, and onEvent
 * only acts on a reply whose busiId equals the kept id. Pull-to-refresh sends both requests again.
 * The events registered in initData are unregistered in unregisterEvents.
 */
package com.valsario.coin.UI.Activities.Main.Discover;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valsario.coin.App.request.RequestBuilder;
import com.valsario.coin.App.ValsarioApplication;
import com.valsario.coin.Data.News.NewsItem;
import com.valsario.coin.Data.News.NoticeItem;
import com.valsario.coin.Engine.manager.EngineManager;
import com.valsario.coin.Event.EventListener;
import com.valsario.coin.Event.EventManager;
import com.valsario.coin.Event.EventParams;
import com.valsario.coin.R;
import com.valsario.coin.Router.Router;
import com.valsario.coin.UI.Views.Fragment.BaseFragment;
import com.valsario.coin.UI.Views.Fragment.FragmentCallback;
import com.yunfan.base.utils.DensityUtils;
import com.yunfan.base.widget.statusbar.StatusBarUtils;

import java.util.List;

import org.json.JSONException;

public class DiscoverFragment extends BaseFragment implements EventListener, FragmentCallback {

    private EngineManager engineManager;
    private EventManager eventManager;

    private View rootView;
    private SwipeRefreshLayout refreshLayout;

    private RecyclerView noticeRecycler;
    private NoticeAdapter noticeAdapter;

    private RecyclerView newsRecycler;
    private NewsAdapter newsAdapter;

    private RelativeLayout actionArea;
    private ImageView actionIcon;


    /**
     * Ids of the latest notice and news requests, -1 until the first request is sent. Each new
     * request overwrites its id, so a reply to an earlier request fails the comparison in onEvent
     * and is dropped.
     */
    private int noticeBusiId = -1;
    private int newsBusiId = -1;

    @Override
    protected View createView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.fragment_discover, null);
        refreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_container);

        noticeRecycler = (RecyclerView)rootView.findViewById(R.id.rec_notice);
        noticeAdapter = new NoticeAdapter(getContext());
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        // Auto-measure lets the list measure all of its rows. The same three settings are applied
        // to the news list below.
        manager.setAutoMeasureEnabled(true);
        noticeRecycler.setLayoutManager(manager);
        noticeRecycler.setAdapter(noticeAdapter);
        noticeRecycler.setFocusable(false);
        noticeRecycler.setNestedScrollingEnabled(false);

        newsRecycler = (RecyclerView)rootView.findViewById(R.id.rec_news);
        newsAdapter = new NewsAdapter(getContext());
        LinearLayoutManager manager2 = new LinearLayoutManager(getContext());
        manager2.setAutoMeasureEnabled(true);
        newsRecycler.setLayoutManager(manager2);
        newsRecycler.setAdapter(newsAdapter);
        newsRecycler.setFocusable(false);
        newsRecycler.setNestedScrollingEnabled(false);


        actionArea = (RelativeLayout)rootView.findViewById(R.id.tl_action_area);
        // height is 0.625 of the width left after 48dp of margins
        actionArea.getLayoutParams().height = (int)((DensityUtils.getScreenWidth(getContext()) - DensityUtils.dp2px(getContext(), 48.0F)) * 0.625f);
        actionIcon = (ImageView)rootView.findViewById(R.id.img_action_ico);

        // These calls use engineManager, which is set in initData, so initData must already have
        // run when createView is called.
        requestNotices();
        requestNews();

        return rootView;
    }

    @Override
    protected void initData() {
        engineManager = (EngineManager)ValsarioApplication.getManager("ENGINE_MGR");
        eventManager = (EventManager)ValsarioApplication.getManager("EVENT_MGR");
        // 2020 and 2030 carry loaded notices and news. 2021 and 2031, for the same request ids,
        // change no data and only stop the refresh spinner.
        eventManager.register(2020, this);
        eventManager.register(2021, this);
        eventManager.register(2030, this);
        eventManager.register(2031, this);
    }

    @Override
    public void onEvent(int id, EventParams params) {
        switch (id){
            case 2020:
                // A reply for any other request id returns here and leaves the spinner as it is.
                if(params.busiId != noticeBusiId) {
                    return;
                }
                onNoticeLoaded(params);
                break;
            case 2021:
                if(params.busiId != noticeBusiId){
                    return;
                }
                // A matching 2021 reply updates nothing but still falls through to stop the
                // refresh spinner below.
                break;
            case 2030:
                if(params.busiId != newsBusiId){
                    return;
                }
                onNewsLoaded(params);
                break;
            case 2031:
                if(params.busiId != newsBusiId){
                    return;
                }
                break;
            default:
                return;
        }
        // Reached only by a reply that matches one of the current ids. The spinner stops on the
        // first such reply, even while the other list's request is still pending.
        refreshLayout.setRefreshing(false);
    }

    @Override
    protected void bindListeners() {
        rootView.findViewById(R.id.ll_invite_friend).setOnClickListener(moreClickListener);
        rootView.findViewById(R.id.tv_more_news).setOnClickListener(moreClickListener);
        rootView.findViewById(R.id.tv_notice_more).setOnClickListener(moreClickListener);
        // Registers this fragment as its own callback; onCallback is empty.
        setFragmentCallback(this);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestNotices();
                requestNews();
            }
        });
    }

    @Override
    protected void unregisterEvents() {
        eventManager.unregister(2020, this);
        eventManager.unregister(2021, this);
        eventManager.unregister(2030, this);
        eventManager.unregister(2031, this);
    }

    @Override
    public void onCallback() {

    }

    @Override
    public void onResumed() {
        super.onResumed();
        // Light status bar mode is set again every time the fragment resumes.
        StatusBarUtils.setLightMode(getActivity(), true);
    }

    @Override
    public void onPaused() {
        super.onPaused();
    }

    private void onNoticeLoaded(EventParams params){
        // params.obj is cast unchecked to a notice list. The adapter is given that list and the
        // whole list is redrawn.
        List<NoticeItem> items = (List<NoticeItem>)params.obj;
        noticeAdapter.setData(items);
        noticeAdapter.notifyDataSetChanged();
    }

    private void onNewsLoaded(EventParams params){
        List<NewsItem> items = (List<NewsItem>)params.obj;
        newsAdapter.setData(items);
        newsAdapter.notifyDataSetChanged();

    }

    // requests the first three notices
    private void requestNotices(){
        try {
            noticeBusiId = engineManager.nextRequestId();
            // build returns an array. The paging fields go into element 1, then element 0 is
            // serialized and sent.
            org.json.JSONObject[] requests = RequestBuilder.build(noticeBusiId, 310);
            requests[1].put("page", 1);
            requests[1].put("page_SIZE", 3);
            engineManager.sendRequest(requests[0].toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // requests the first three news items
    private void requestNews(){
        try {
            newsBusiId = engineManager.nextRequestId();
            org.json.JSONObject[] requests = RequestBuilder.build(newsBusiId, 320);
            requests[1].put("page", 1);
            requests[1].put("page_SIZE", 3);
            engineManager.sendRequest(requests[0].toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One listener serves all three links. It maps the clicked view's id to an intent action
     * string and hands the intent to Router.
     */
    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = null;
            switch (v.getId()){
                case R.id.tv_more_news:
                    intent = new Intent("com.valsario.coin.UI.Activities.News.NewsListActivity");
                    break;
                case R.id.tv_notice_more:
                    intent = new Intent("com.valsario.coin.UI.Activities.News.NoticesListActivity");
                    break;
                case R.id.ll_invite_friend:
                    intent = new Intent("com.valsario.coin.UI.Activities.Me.Invite.InviteFriendsActivity");
                    break;
                // Views other than the three wired in bindListeners return without starting
                // anything.
                default:
                    return;
            }
            Router.getInstance().open(getContext(), intent, "");
        }
    };
}
