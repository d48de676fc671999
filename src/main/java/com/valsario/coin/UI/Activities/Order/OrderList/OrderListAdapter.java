/*
 * Binds one order row per OrderInfo for an order list. Each bind computes the total price and
 * finds the product model matching the order's product_model_id, which fills size, unit price,
 * contribution and cover. It then hides every action button and shows only those allowed by the
 * order's state. setMode chooses the state that drives this: mode 0 uses status, any other mode
 * uses sale_status. The item area and the action buttons are handed to addClickView in the holder.
 */
package com.valsario.coin.UI.Activities.Order.OrderList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsario.coin.Data.Goods.GoodsModelInfo;
import com.valsario.coin.Data.Order.OrderInfo;
import com.valsario.coin.R;
import com.valsario.coin.UI.util.AmountFormatter;
import com.valsario.coin.UI.util.ImageLoader;
import com.yunfan.base.widget.list.BaseListAdapter;

public class OrderListAdapter extends BaseListAdapter<OrderInfo> {
    /**
     * 0 (the default) shows regular order states and actions; any other value shows after-sale
     * states.
     */
    private int mode;


    /**
     * Only rows bound after this call change; rows already on screen change when they are next
     * rebound.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public OrderListAdapter(Context context) {
        super(context);
        mode = 0;
    }

    @Override
    protected ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View orderView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.yf_adapter_order, parent, false);
        return new OrderViewHolder(orderView);
    }

    @Override
    protected void bindViewHolder(ViewHolder holder, OrderInfo bean, int position) {

        // A null item leaves the recycled row showing whatever it showed before.
        if(bean == null){
            return;
        }

        OrderViewHolder orderViewHolder = (OrderViewHolder)holder;

        // Only the first row shows the place tag; the else branch is needed because holders are
        // reused across positions.
        if(position == 0){
            orderViewHolder.placeTagView.setVisibility(View.VISIBLE);
        }else{
            orderViewHolder.placeTagView.setVisibility(View.GONE);
        }

        double price = 0;
        // With currency_type 1 the total is multiplied by currency_percent, e.g. total_amount 200
        // and currency_percent 0.5 give 100; any other type shows total_amount unchanged.
        if(bean.currency_type == 1){
            price = bean.total_amount * bean.currency_percent;
            orderViewHolder.priceView.setText(String.format(context.getString(R.string.yf_order_total_price),AmountFormatter.format(price)));
        }else {
            price = bean.total_amount ;
            orderViewHolder.priceView.setText(String .format(context.getString(R.string.yf_order_total_price),AmountFormatter.format(price)));
        }
        orderViewHolder.nameView.setText(bean.product.title);
        // Only the model whose id equals product_model_id fills the goods fields; if none matches,
        // size, unit price, contribution and cover keep the previous item's values. bean.product
        // and its models list must be non-null here.
        for(GoodsModelInfo goodsModelInfo : bean.product.models){
            if(goodsModelInfo == null){
                continue;
            }
            if(goodsModelInfo.id != bean.product_model_id){
                continue;
            }
            orderViewHolder.sizeView.setText(String.format(context.getString(R.string.yf_order_goods_size),goodsModelInfo.title));
            orderViewHolder.goodsPriceView.setText(AmountFormatter.format(goodsModelInfo.sale_price));
            // rebat is shown as a whole percentage: BigDecimal moves the decimal point two places
            // right and intValue truncates, so 0.125 becomes 12.5 and then 12.
            orderViewHolder.contributeView.setText(String.format(context.getString(R.string.yf_order_contribution_value),java.math.BigDecimal.valueOf(goodsModelInfo.rebat).movePointRight(2).intValue()));
            String picUrl = "";
            // The model's first image is preferred, then the product's first image. With neither,
            // the placeholder replaces a recycled row's cover.
            if(goodsModelInfo.images != null && !goodsModelInfo.images.isEmpty()){
                picUrl = goodsModelInfo.images.get(0);
            }else {
                if(bean.product.images != null && !bean.product.images.isEmpty()){
                    picUrl = bean.product.images.get(0);
                }else {
                    picUrl = null;
                }
            }
            ImageLoader.load(context,picUrl,orderViewHolder.coverView, ImageLoader.buildOptions(15, 1, 1));
        }
        // Every button is hidden and the bottom area and divider are shown before the switch,
        // because a reused row may still carry the visibility set for another state.
        orderViewHolder.cancelButton.setVisibility(View.GONE);
        orderViewHolder.payButton.setVisibility(View.GONE);
        orderViewHolder.deleteButton.setVisibility(View.GONE);
        orderViewHolder.confirmButton.setVisibility(View.GONE);
        orderViewHolder.logisticsButton.setVisibility(View.GONE);
        orderViewHolder.afterSaleButton.setVisibility(View.GONE);
        orderViewHolder.closeButton.setVisibility(View.GONE);
        orderViewHolder.bottomButtonArea.setVisibility(View.VISIBLE);
        orderViewHolder.dividerView.setVisibility(View.VISIBLE);

        if(mode == 0){
            // Unpaid orders offer cancel and pay; paid ones only cancel; shipped ones confirm
            // receipt and logistics; completed ones delete and logistics; codes 5 and 6 both show
            // as cancelled with delete. Unknown codes show an error label and no buttons.
            switch (bean.status){
                case 1://待付款
                    orderViewHolder.stateView.setText("待付款");
                    orderViewHolder.stateView.setTextColor(0xFFFF2D54);

                    orderViewHolder.cancelButton.setVisibility(View.VISIBLE);
                    orderViewHolder.payButton.setVisibility(View.VISIBLE);
                    break;
                case 2://已付款
                    orderViewHolder.stateView.setText("已付款");
                    orderViewHolder.stateView.setTextColor(0xFFFF2D54);

                    orderViewHolder.cancelButton.setVisibility(View.VISIBLE);

                    break;
                case 3://已发货
                    orderViewHolder.stateView.setText("已发货");
                    orderViewHolder.stateView.setTextColor(0xFFFF2D54);

                    orderViewHolder.confirmButton.setVisibility(View.VISIBLE);
                    orderViewHolder.logisticsButton.setVisibility(View.VISIBLE);
                    break;
                case 4://已完成
                    orderViewHolder.stateView.setText("已完成");
                    orderViewHolder.stateView.setTextColor(0xFF999999);

                    orderViewHolder.deleteButton.setVisibility(View.VISIBLE);
                    orderViewHolder.logisticsButton.setVisibility(View.VISIBLE);
                    break;
                case 5:
                case 6://已取消
                    orderViewHolder.stateView.setText("已取消");
                    orderViewHolder.stateView.setTextColor(0xFF999999);

                    orderViewHolder.deleteButton.setVisibility(View.VISIBLE);
                    break;
                default:
                    orderViewHolder.stateView.setText("状态错误");
                    orderViewHolder.stateView.setTextColor(0xFF999999);
                    break;
            }
        }else{
            // In after-sale mode, 1 (processing) offers contacting the seller and closing, and 2
            // (finished) hides the whole button area and divider, which the reset above makes
            // visible again on the next bind.
            switch (bean.sale_status){
                case 1://处理中
                    orderViewHolder.stateView.setText("处理中");
                    orderViewHolder.stateView.setTextColor(0xFF5C5CEF);

                    orderViewHolder.afterSaleButton.setVisibility(View.VISIBLE);
                    orderViewHolder.closeButton.setVisibility(View.VISIBLE);
                    break;
                case 2://已结束
                    orderViewHolder.stateView.setText("已结束");
                    orderViewHolder.stateView.setTextColor(0xFF999999);

                    orderViewHolder.bottomButtonArea.setVisibility(View.GONE);
                    orderViewHolder.dividerView.setVisibility(View.GONE);
                    break;
                default:
                    orderViewHolder.stateView.setText("状态错误");
                    orderViewHolder.stateView.setTextColor(0xFF999999);
                    break;
            }
        }
    }

    /**
     * Holds the views of one order row, looked up once when the row is inflated.
     */
    private class OrderViewHolder extends ViewHolder {
        private TextView placeTagView;
        public TextView priceView;
        public TextView stateView;
        public ImageView coverView;
        public TextView nameView;
        public TextView sizeView;
        public TextView goodsPriceView;
        public TextView contributeView;

        public TextView cancelButton;
        public TextView payButton;
        public TextView deleteButton;
        public TextView confirmButton;
        public TextView logisticsButton;
        public TextView afterSaleButton;
        public TextView closeButton;

        private LinearLayout bottomButtonArea;//底部的操作按钮区域
        private View dividerView;//分割线


        public OrderViewHolder(View itemView) {
            super(itemView);
            View clickArea = findView(R.id.ll_order_item_area);
            placeTagView = (TextView) findView(R.id.tv_place_hodel);
            priceView = (TextView)findView(R.id.order_price);
            stateView = (TextView)findView(R.id.tv_order_state);
            coverView = (ImageView)findView(R.id.img_order_item_cover);
            nameView = (TextView)findView(R.id.tv_goods_name);
            sizeView = (TextView)findView(R.id.tv_goods_size);
            goodsPriceView = (TextView)findView(R.id.tv_goods_price);
            contributeView = (TextView)findView(R.id.tv_goods_contribute);
            cancelButton = (TextView)findView(R.id.tv_order_cancle);
            payButton = (TextView)findView(R.id.tv_order_pay);
            deleteButton = (TextView)findView(R.id.tv_order_del);
            confirmButton = (TextView)findView(R.id.tv_order_confirm);
            logisticsButton = (TextView)findView(R.id.tv_order_look_logistics);
            afterSaleButton = (TextView)findView(R.id.tv_order_after_sale_contact_busi);
            closeButton = (TextView)findView(R.id.tv_order_after_sale_close);
            bottomButtonArea = (LinearLayout)findView(R.id.ll_bottom_opt_btn_area);
            dividerView = findView(R.id.view_line);
            // The item area and all seven action buttons are handed to addClickView; the labels
            // and the cover are not.
            addClickView(clickArea);
            addClickView(cancelButton);
            addClickView(payButton);
            addClickView(deleteButton);
            addClickView(confirmButton);
            addClickView(logisticsButton);
            addClickView(afterSaleButton);
            addClickView(closeButton);


        }
    }
}
