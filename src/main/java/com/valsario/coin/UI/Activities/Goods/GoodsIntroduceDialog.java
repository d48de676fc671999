/*
 * Shows a fixed introduction popup from its layout resource; the only control wired up is the
 * cancel text, which closes it. initViews must run before bindListeners, because the listener is
 * attached to the view that initViews looks up.
 */
package com.valsario.coin.UI.Activities.Goods;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valsario.coin.R;
import com.valsario.coin.UI.Views.Dialog.BaseDialog;

public class GoodsIntroduceDialog extends BaseDialog{
	
	private TextView cancelView;
	
	public GoodsIntroduceDialog(Context context) {
		super(context, R.layout.yf_popup_window_goods_details_introduce);
	}

	@Override
	public void initViews() {
		cancelView = (TextView)findView(R.id.tv_cancle);
	}

	@Override
	public void bindListeners() {
		CancelClickListener listener = new CancelClickListener();
		cancelView.setOnClickListener(listener);
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}
	
	@Override
	public void showDialog() {
		super.showDialog();
	}
	
	public class CancelClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Only the cancel id is handled; any other view given this listener is ignored.
			switch (v.getId()) {
				case R.id.tv_cancle:
					dismiss();
					break;
			}
		}
		
	}
	
}
