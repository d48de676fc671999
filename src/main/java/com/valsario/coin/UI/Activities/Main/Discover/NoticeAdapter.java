/*
 * Adapter for the discover screen's notice list: every row uses one layout and shows only the
 * notice title. The base adapter calls createHolder to inflate a row and bindHolder to fill it.
 * NoticeHolder looks up its title view in bindViews during construction.
 */
package com.valsario.coin.UI.Activities.Main.Discover;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsario.coin.Data.News.NoticeItem;
import com.valsario.coin.R;
import com.yunfan.base.widget.list.BaseRecyclerViewAdapter;

public class NoticeAdapter extends BaseRecyclerViewAdapter<NoticeItem> {

    public NoticeAdapter(Context context){
        super(context);
    }

    @Override
    protected int getViewType(int position) {
        return 0;
    }

    @Override
    protected BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        return new NoticeHolder(LayoutInflater.from(context).inflate(R.layout.yf_adapter_discover_notice, parent, false));
    }

    @Override
    protected void bindHolder(BaseViewHolder holder, NoticeItem data) {
        // Returns without binding when the item is null or the holder is missing or not a
        // NoticeHolder, so the row keeps whatever text it had.
        if(data == null || (holder == null || (!(holder instanceof NoticeHolder)))){
            return;
        }
        NoticeHolder noticeHolder = (NoticeHolder)holder;
        noticeHolder.titleText.setText(data.title);
    }

    public class NoticeHolder extends BaseViewHolder{
        TextView titleText;

        NoticeHolder(View view){
            super(view);
            bindViews(view);
        }

        @Override
        protected void bindViews(View view) {
            titleText = (TextView) view.findViewById(R.id.tv_notice_title);
        }
    }
}
