/*
 * Fills GoodsItem entries into card views for a RecyclerView through the base adapter's hooks.
 * createHolder inflates a card and sets the height of its picture. bindHolder loads the cover
 * picture and fills in the name and the formatted price.
 */
package com.valsario.coin.UI.Views.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsario.coin.Data.Goods.GoodsItem;
import com.valsario.coin.R;
import com.valsario.coin.UI.util.AmountFormatter;
import com.valsario.coin.UI.util.ImageLoader;
import com.yunfan.base.utils.DensityUtils;
import com.yunfan.base.widget.list.BaseRecyclerViewAdapter;

/**
 * Goods cards (picture, name, price) for a two-column grid; header and footer come from the base
 * adapter. A tap on a card goes to the adapter's OnItemClickListener.
 */
public class GoodsListAdapter extends BaseRecyclerViewAdapter<GoodsItem> {

    public GoodsListAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getViewType(int position) {
        // Only one card layout is used, so every position has view type 0.
        return 0;
    }

    @Override
    protected BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        return new GoodsHolder(LayoutInflater.from(context).inflate(R.layout.view_goods_item, parent, false));
    }

    @Override
    protected void bindHolder(BaseViewHolder holder, GoodsItem item) {
        GoodsHolder goodsHolder = (GoodsHolder) holder;
        ImageLoader.load(context, item.coverUrl, goodsHolder.coverImage);
        goodsHolder.nameText.setText(item.name);
        // The price is formatted by AmountFormatter first and then placed into the string resource
        // template.
        goodsHolder.priceText.setText(context.getString(R.string.yf_views_goods_price, AmountFormatter.format(item.price)));
    }

    private class GoodsHolder extends BaseViewHolder {
        final ImageView coverImage;
        final TextView nameText;
        final TextView priceText;

        GoodsHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) findView(R.id.img_goods_cover);
            nameText = (TextView) findView(R.id.tv_goods_name);
            priceText = (TextView) findView(R.id.tv_goods_price);
            // square picture over the card's width: half the screen less the 16dp side inset
            coverImage.getLayoutParams().height = DensityUtils.getScreenWidth(context) / 2 - DensityUtils.dp2px(context, 16f);
            // The whole card root is registered, so a tap anywhere on the card counts as an item
            // click.
            addClickView(itemView);
        }
    }
}
