/*
 * Renders award summaries as list rows, one per PositionSummary, showing its time string and five
 * amounts: total, deal, action, agent and user. createViewHolder inflates the row, and
 * AwardViewHolder finds the six text views once. bindViewHolder fills them, passing each amount
 * through AmountFormatter and showing the time string as given.
 */
package com.valsario.coin.UI.Activities.Me.Award;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsario.coin.Data.Asset.position.PositionSummary;
import com.valsario.coin.R;
import com.valsario.coin.UI.util.AmountFormatter;
import com.yunfan.base.widget.list.BaseListAdapter;

public class AwardAdapter extends BaseListAdapter<PositionSummary> {

    public AwardAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseListAdapter.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.yf_adapter_award, parent, false);
        return new AwardViewHolder(view);
    }

    @Override
    protected void bindViewHolder(BaseListAdapter.ViewHolder viewHolder, PositionSummary item, int position) {

        // A null item leaves the row unbound.
        if (item == null) {
            return;
        }

        // The cast holds because createViewHolder in this adapter only creates AwardViewHolder
        // instances.
        AwardViewHolder awardViewHolder = (AwardViewHolder) viewHolder;

        //time text

        awardViewHolder.timeText.setText(item.time);
        //total text
        String totalText = AmountFormatter.format(item.totalAward);
        // Every amount column goes through AmountFormatter, so all five share one number format.
        awardViewHolder.totalText.setText(totalText );

        //deal text
        String dealText = AmountFormatter.format(item.dealAward);
        awardViewHolder.dealText.setText(dealText);

        //action text
        String actionText = AmountFormatter.format(item.actionAward);
        awardViewHolder.actionText.setText(actionText);

        //agent text
        String agentText = AmountFormatter.format(item.agentAward);
        awardViewHolder.agentText.setText(agentText);

        //user text
        String userText = AmountFormatter.format(item.userAward);
        awardViewHolder.userText.setText(userText);
    }

    /**
     * Holds the six row views. The fields are public so bindViewHolder can set them directly.
     */
    private class AwardViewHolder extends BaseListAdapter.ViewHolder {

        // time
        public TextView timeText;
        // deal award
        public TextView dealText;
        // action award
        public TextView actionText;
        // agent award
        public TextView agentText;
        // user award
        public TextView userText;
        // total award
        public TextView totalText;

        /**
         * Each field is bound to one view id in the inflated award row.
         */
        public AwardViewHolder(View itemView) {
            super(itemView);
            this.timeText = (TextView) findView(R.id.tv_award_time);
            this.dealText = (TextView) findView(R.id.tv_award_deal);
            this.actionText = (TextView) findView(R.id.tv_award_action);
            this.agentText = (TextView) findView(R.id.tv_award_agent);
            this.userText = (TextView) findView(R.id.tv_award_user);
            this.totalText = (TextView) findView(R.id.tv_award_total);
        }
    }

}
