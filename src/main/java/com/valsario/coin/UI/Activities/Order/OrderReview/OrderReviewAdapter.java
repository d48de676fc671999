/*
 * Binds each OrderInfo of an order review list to one row layout, so every position uses view type
 * 0 and the same GoodsViewHolder. createHolder inflates the row, and the holder looks up its views
 * once. bindHolder then fills the name and quantity from the order. It takes the price,
 * contribution percentage, spec title and cover from the product model whose id equals the order's
 * product_model_id.
 */
package com.valsario.coin.UI.Activities.Order.OrderReview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsario.coin.Data.Goods.GoodsModelInfo;
import com.valsario.coin.Data.Order.OrderInfo;
import com.valsario.coin.R;
import com.valsario.coin.UI.util.AmountFormatter;
import com.valsario.coin.UI.util.ImageLoader;
import com.yunfan.base.widget.list.BaseRecyclerViewAdapter;

public class OrderReviewAdapter extends BaseRecyclerViewAdapter<OrderInfo> {

    public OrderReviewAdapter(Context context) {
        super(context);
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    @Override
    protected BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        return new GoodsViewHolder(LayoutInflater.from(context).inflate(R.layout.yf_adapter_order_review_item, parent, false));
    }

    @Override
    protected void bindHolder(BaseViewHolder viewHolder, OrderInfo data) {
        if(data == null){
            return;
        }
        GoodsViewHolder holder = (GoodsViewHolder) viewHolder;
        // Only the item at index 0 of the adapter's data hides the spacer view, so the list starts
        // flush while every later row is separated from the one above it.
        if(indexOf(data) == 0){
            holder.placeHolderView.setVisibility(View.GONE);
        }
        else{
            holder.placeHolderView.setVisibility(View.VISIBLE);
        }
        holder.name.setText(data.product.title);
        holder.count.setText("x" + data.quantity);
        // Models are scanned in order, and only a non-null one whose id equals product_model_id
        // writes the price, contribution, spec and cover views.
        for(GoodsModelInfo model : data.product.models){
            if(model != null && model.id == data.product_model_id){
                holder.price.setText(AmountFormatter.format(model.sale_price));
                // The rebate is a fraction shown as a whole percent: movePointRight(2) scales it
                // and intValue drops what is left after the point. So 0.125 becomes 12.5, then 12,
                // and displays as 含贡献点: 12%, where %% prints the literal sign.
                holder.contribute.setText(String.format("含贡献点: %d%%", java.math.BigDecimal.valueOf(model.rebat).movePointRight(2).intValue() ));
                holder.size.setText(model.title);
                String cover;
                // The cover prefers the model's first image and falls back to the product's first
                // image.
                if(model.images != null && !model.images.isEmpty()){
                    cover = model.images.get(0);
                }
                else if(data.product.images != null && !data.product.images.isEmpty()){
                    cover = data.product.images.get(0);
                }
                else{
                    // With no image on either the model or the product, the placeholder replaces
                    // a recycled row's cover.
                    cover = null;
                }
                ImageLoader.load(context, cover, holder.cover, ImageLoader.buildOptions(15, 1, 1));
            }
        }
    }

    private class GoodsViewHolder extends BaseViewHolder{

        public View placeHolderView;

        public ImageView cover;
        //商品名
        private TextView name;
        //商品价格
        private TextView price;
        //规格
        private TextView size;
        //贡献点
        private TextView contribute;
        //数量
        private TextView count;

        /**
         * Views are looked up once here and reused each time the row is rebound to another order.
         */
        public GoodsViewHolder(View itemView) {
            super(itemView);
            placeHolderView = findView(R.id.view_place_holder);
            cover = (ImageView)findView(R.id.img_goods_cover);
            name = (TextView)findView(R.id.tv_goods_name);
            price = (TextView)findView(R.id.tv_goods_price);
            size = (TextView)findView(R.id.tv_goods_size);
            contribute = (TextView)findView(R.id.tv_goods_contribute);
            count = (TextView)findView(R.id.tv_goods_count);
        }
    }
}
