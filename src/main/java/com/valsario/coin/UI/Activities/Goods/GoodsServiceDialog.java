/*
 * Shows the after-sale service terms for one goods item. setGoods picks between a virtual-goods
 * text set and a physical-goods set, and the physical set depends on whether returns are allowed.
 * It fills up to three item rows and copies the first line into a view owned by the caller. The
 * item views come from initViews, so setGoods only works after it.
 */
package com.valsario.coin.UI.Activities.Goods;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valsario.coin.Data.Goods.GoodsInfo;
import com.valsario.coin.R;
import com.valsario.coin.UI.Views.Dialog.BaseDialog;
import com.valsario.coin.UI.Views.TextView.TextViewLeftRod;

public class GoodsServiceDialog extends BaseDialog{
	
	private TextView cancelView;
	
	private TextViewLeftRod item1View;
	
	private TextViewLeftRod item2View;
	
	private TextViewLeftRod item3View;
	
	private GoodsInfo goodsInfo;
	
	public GoodsServiceDialog(Context context) {
		super(context, R.layout.yf_popup_window_goods_details_service);
	}

	@Override
	public void initViews() {
		cancelView = (TextView)findView(R.id.tv_cancle);
		item1View = (TextViewLeftRod)findView(R.id.tv_service_item_1);
		item2View = (TextViewLeftRod)findView(R.id.tv_service_item_2);
		item3View = (TextViewLeftRod)findView(R.id.tv_service_item_3);
	}
	
	/**
	 * Null goods is stored but leaves every text unchanged. shopServiceView gets the same summary
	 * line as item1View; for example, canreturn false on a physical item writes the no-returns
	 * text into both.
	 */
	public void setGoods(GoodsInfo goodsInfo, TextView shopServiceView) {
		this.goodsInfo = goodsInfo;
		if(this.goodsInfo == null)
			return;
		// Virtual goods fill only two rows; item3View is not touched in this branch.
		if(this.goodsInfo.virtual){
			item1View.setText("虚拟商品不支持退换货");
			shopServiceView.setText("虚拟商品不支持退换货");
			item1View.setVisibility(View.VISIBLE);
			item2View.setText("支付成功后不可取消订单");
			item2View.setVisibility(View.VISIBLE);
		}else{
			String shopService;
			if(this.goodsInfo.canreturn) {
				item1View.setText("支持线下与商家协商退换货");
				shopService = "支持线下与商家协商退换货";
			}else{
				item1View.setText("不支持退货");
				shopService = "不支持退货";
			}
			shopServiceView.setText(shopService);
			item1View.setVisibility(View.VISIBLE);
			item2View.setText("卖家未发货前可取消订单");
			item2View.setVisibility(View.VISIBLE);
			item3View.setText("取消订单，平台会扣除贡献点，赠与用户YBT，退还剩余款项");
			item3View.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void bindListeners() {
		ServiceCancelClickListener cancelClickListener = new ServiceCancelClickListener();
		cancelView.setOnClickListener(cancelClickListener);
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}
	
	@Override
	public void showDialog() {
		super.showDialog();
	}
	
	public class ServiceCancelClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.tv_cancle:
					dismiss();
					break;
			}
		}
		
	}
}
