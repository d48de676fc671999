/*
 * Shows the confirmation screen for a virtual order. createContentView supplies the layout, and
 * initView looks up the summary text views and gives the shipping and unit views the number
 * typeface. initListener wires the pay button, which opens the order payment screen through Router
 * by an implicit intent action. The toolbar back action closes the screen.
 */
package com.valsario.coin.UI.Activities.Order.OrderReview;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valsario.coin.R;
import com.valsario.coin.Router.Router;
import com.valsario.coin.UI.Views.Activity.BaseCustomToolBarActivity;
import com.valsario.coin.UI.util.ToastUtil;

/**
 * 虚拟订单确认界面
 */
public class OrderReviewVirtualActivity extends BaseCustomToolBarActivity {

    //商品名
    private TextView goodsNameView;
    //商品大小
    private TextView goodsSizeView;
    //商品数量
    private TextView goodsCountView;
    //总价
    private TextView totalPriceView;
    //贡献值
    private TextView contributionValueView;
    //运费
    private TextView shipTotalView;
    //单位
    private TextView unitView;

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        super.initView();
        goodsNameView = (TextView) findViewById(R.id.tv_goods_name);
        goodsSizeView = (TextView) findViewById(R.id.tv_goods_size);
        goodsCountView = (TextView) findViewById(R.id.tv_goods_count);
        totalPriceView = (TextView) findViewById(R.id.tv_total_price);
        contributionValueView = (TextView) findViewById(R.id.tv_contribution_value);
        shipTotalView = (TextView) findViewById(R.id.tv_ship_total);
        unitView = (TextView) findViewById(R.id.tv_unit);
        // Only the shipping total and unit views get the number typeface; the other summary views
        // keep the layout's font.
        ToastUtil.setNumberTypeface(this, shipTotalView);
        ToastUtil.setNumberTypeface(this, unitView);

    }

    @Override
    protected void release() {

    }

    @Override
    protected View createContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_order_review_virtual, null);
    }

    @Override
    protected void initListener() {
        super.initListener();
        // The pay button goes through the shared clickListener, which dispatches on the view id.
        findViewById(R.id.tv_pay).setOnClickListener(clickListener);
    }

    @Override
    protected void onRightClick() {

    }

    @Override
    protected void onBackClick() {
        // The toolbar back button just finishes, without setting a result.
        finish();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.tv_pay://去支付
                    // The payment screen is addressed by an action string, not a class reference,
                    // so Router resolves it; the intent carries no extras from this screen.
                    Intent intent = new Intent("com.valsario.coin.UI.Activities.Order.OrderPay.OrderPayActivity");
                    Router.getInstance().open(OrderReviewVirtualActivity.this, intent, "");
                    break;
            }
        }
    };

}
