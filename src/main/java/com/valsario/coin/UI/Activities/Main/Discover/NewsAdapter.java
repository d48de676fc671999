/*
 * Adapter for the discover screen's news list: every row uses one layout and shows only the item's
 * title. The base adapter calls createHolder to inflate a row and bindHolder to fill it.
 * NewsHolder looks up its title view in bindViews while it is being constructed.
 */
package com.valsario.coin.UI.Activities.Main.Discover;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsario.coin.Data.News.NewsItem;
import com.valsario.coin.R;
import com.yunfan.base.widget.list.BaseRecyclerViewAdapter;

public class NewsAdapter extends BaseRecyclerViewAdapter<NewsItem> {

    public NewsAdapter(Context context){
        super(context);
    }

    @Override
    protected int getViewType(int position) {
        return 0;
    }

    @Override
    protected BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        return new NewsHolder(LayoutInflater.from(context).inflate(R.layout.yf_adapter_discover_news, parent, false));
    }

    @Override
    protected void bindHolder(BaseViewHolder holder, NewsItem data) {
        // Holders that are null or of another type are skipped, leaving the row unchanged.
        if(holder == null || (!(holder instanceof NewsHolder))){
            return;
        }
        NewsHolder newsHolder = (NewsHolder)holder;
        newsHolder.titleText.setText(data.title);
    }

    public class NewsHolder extends BaseViewHolder{
        TextView titleText;

        NewsHolder(View view){
            super(view);
            bindViews(view);
        }

        @Override
        protected void bindViews(View view) {
            titleText = (TextView) view.findViewById(R.id.tv_news_title);
        }
    }
}
