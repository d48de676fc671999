/*
 * Fills the fixed-width cards of a home section's horizontal strip with a cover image, the item
 * name, the formatted price and a contribution percentage. Card and cover sizes are computed once
 * per holder from the screen width, while bindHolder only sets the content.
 */
package com.valsario.coin.UI.Activities.Main.Home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsario.coin.Data.Goods.GoodsItem;
import com.valsario.coin.R;
import com.valsario.coin.UI.util.AmountFormatter;
import com.valsario.coin.UI.util.ImageLoader;
import com.yunfan.base.utils.DensityUtils;
import com.yunfan.base.widget.list.BaseRecyclerViewAdapter;

public class HomeListModelGoodsAdapter extends BaseRecyclerViewAdapter<GoodsItem> {
    public HomeListModelGoodsAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getViewType(int position) {
        return 0;
    }

    @Override
    protected BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        return new GoodsViewHolder(LayoutInflater.from(context).inflate(R.layout.yf_adapter_list_home_model_goods_item, parent, false));
    }

    @Override
    protected void bindHolder(BaseViewHolder holder, GoodsItem itemData) {
        // A null item is skipped, leaving the recycled card's previous content in place.
        if(itemData  == null){
            return;
        }
        GoodsViewHolder viewHolder = (GoodsViewHolder) holder;

        ImageLoader.load(context, itemData.coverUrl, viewHolder.coverImage, ImageLoader.buildOptions(15, 1, 1));
        viewHolder.nameText.setText(itemData.name);

        // AmountFormatter turns the raw price value into the displayed text.
        viewHolder.priceText.setText(AmountFormatter.format(itemData.price));

        double contributeRate = itemData.contributeRate;
        // The rate as written in decimal is truncated, so 0.155 shows as "15%", 0.29 as "29%".
        viewHolder.contributeText.setText(java.math.BigDecimal.valueOf(contributeRate).movePointRight(2).intValue() + "%");
    }

    private class GoodsViewHolder extends BaseViewHolder {
        public LinearLayout rootLayout;
        public ImageView coverImage;
        public TextView nameText;
        public TextView priceText;
        public TextView contributeText;

        public GoodsViewHolder(View itemView) {
            super(itemView);

            rootLayout = (LinearLayout) findView(R.id.ll_gooods_root);
            addClickView(rootLayout);

            // The card width is (2 × screen width − 160dp) / 5, using integer division. For
            // example, with a 1080px screen and 160dp = 480px, this gives (2160 − 480) / 5 =
            // 336px.
            rootLayout.getLayoutParams().width = (DensityUtils.getScreenWidth(context) * 2 - DensityUtils.dp2px(context, 160f)) / 5;
            coverImage = (ImageView) findView(R.id.img_goods_cover);
            ViewGroup.LayoutParams params = coverImage.getLayoutParams();
            // The cover is square and 16dp narrower than the card, since 240dp/5 is 16dp more than
            // 160dp/5. With 240dp = 720px this gives (2160 − 720) / 5 = 288px, which is 48px less
            // than the 336px card.
            params.height = params.width = (DensityUtils.getScreenWidth(context) * 2 - DensityUtils.dp2px(context, 240.0f)) / 5;

            nameText = (TextView) findView(R.id.tv_goods_name);
            priceText = (TextView) findView(R.id.tv_goods_price);
            contributeText = (TextView) findView(R.id.tv_goods_contribute_value);
        }
    }
}
