/*
 * Lets the user pick one goods model and a purchase count before confirming. setGoods loads the
 * models into the adapter, picks the default model and widens chips to a full row when any title
 * is too long. showDialog then copies the saved default model, id and count into the live
 * selectedModel and count fields. Taps change those live fields; confirming reports them through
 * GoodsSelectListener and saves the model back as the default for the next opening. actionType
 * decides the button text and whether stock is checked.
 */
package com.valsario.coin.UI.Activities.Goods;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsario.coin.Data.Goods.GoodsInfo;
import com.valsario.coin.Data.Goods.GoodsModelInfo;
import com.valsario.coin.R;
import com.valsario.coin.UI.util.AmountFormatter;
import com.valsario.coin.UI.util.ImageLoader;
import com.valsario.coin.UI.util.ToastUtil;
import com.valsario.coin.UI.Views.Dialog.BaseDialog;
import com.yunfan.base.utils.DensityUtils;
import com.yunfan.base.widget.list.BaseRecyclerViewAdapter;

/**
 * Dialog for picking a goods model and a quantity. Each showDialog() restores the model and count
 * from setGoods or from the last confirm. onConfirm hands back count, model and action type.
 */
public class GoodsSpeciesDialog extends BaseDialog{
	
	private TextView cancelView;
	
	private TextView confirmView;
	
	private ImageView coverView;
	
	private TextView priceView;
	
	private TextView rebateView;
	
	private RecyclerView speciesList;
	
	private GoodsSpeciesAdapter speciesAdapter;
	
	private LinearLayout countSubLayout;
	
	private ImageView countSubIcon;
	
	private LinearLayout countAddLayout;
	
	private TextView countView;
	
	/**
	 * Live count shown in countView. The buttons keep it between 1 and 100, but showDialog copies
	 * defaultCount in unchanged.
	 */
	private int count;
	
	private GoodsModelInfo selectedModel;
	
	private GoodsModelInfo defaultModel;
	
	/**
	 * Count restored on each showDialog. Besides setDefaultCount, setGoods resets it to 1, and
	 * only a confirm with actionType 0 or an unknown type overwrites it with the live count.
	 */
	private int defaultCount = 0;
	
	private long defaultModelId = 0;
	
	/**
	 * 0：确定
	 * 1：加入购物车
	 * 2：购买
	 */
	private int actionType = 0;
	
	private GoodsSelectListener listener;
	
	//每个规格占用的列数，规格名称过长时独占一行
	private int spanCount = 1;
	
	public GoodsSpeciesDialog(Context context) {
		super(context, R.layout.yf_popup_window_goods_details_species);
	}
	
	private void showModel(GoodsModelInfo model){
		if(model == null)
			return;
		String url = model.images == null || model.images.isEmpty() ? "" : model.images.get(0);
		ImageLoader.load(context, url, coverView);
		priceView.setText("价格: " + AmountFormatter.format(model.sale_price));
		// rebat is a fraction, truncated as written in decimal. For example 0.155 shows as 15%.
		rebateView.setText("含贡献点: " + java.math.BigDecimal.valueOf(model.rebat).movePointRight(2).intValue() + "%");
	}
	
	private boolean checkStock(int count){
		// Only models flagged is_limit are capped, and with no selected model every count passes.
		if(selectedModel != null && selectedModel.is_limit && count > selectedModel.vendibility_quantity){
			ToastUtil.showToast(context, "商品库存数量不足");
			return false;
		}
		return true;
	}
	
	@Override
	public void initViews() {
		cancelView = (TextView)findView(R.id.tv_cancle);
		confirmView = (TextView)findView(R.id.tv_ok);
		
		coverView = (ImageView)findView(R.id.img_goods_cover);
		priceView = (TextView)findView(R.id.tv_goods_model_price);
		rebateView = (TextView)findView(R.id.tv_goods_model_rebat);
		
		speciesList = (RecyclerView)findView(R.id.rv_goods_species);
		speciesList.setNestedScrollingEnabled(false);
		// Three columns, matching the position % 3 arithmetic in the decoration below.
		final GridLayoutManager layoutManager = new GridLayoutManager(context, 3, LinearLayoutManager.VERTICAL, false);
		layoutManager.setAutoMeasureEnabled(true);
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// Only 1 or 3 are ever assigned. Every chip gets the same span, and once the value
				// is 3 it stays 3 for the dialog's life.
				return spanCount;
			}
		});
		speciesList.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				super.getItemOffsets(outRect, view, parent, state);
				// Spacing applies only to the three-per-row layout. Column 0 gets 8dp on its
				// right, the middle column 4dp on each side and column 2 8dp on its left, so each
				// gap between chips totals 12dp.
				if(spanCount == 1){
					int position = parent.getChildAdapterPosition(view);
					int num = position % 3;
					if(num == 1){
						outRect.left = DensityUtils.dp2px(context, 4);
						outRect.right = DensityUtils.dp2px(context, 4);
					}else if(num == 0){
						outRect.right = DensityUtils.dp2px(context, 8);
					}else{
						outRect.left = DensityUtils.dp2px(context, 8);
					}
				}
			}
		});
		speciesAdapter = new GoodsSpeciesAdapter(context);
		speciesList.setLayoutManager(layoutManager);
		speciesList.setAdapter(speciesAdapter);
		
		countSubLayout = (LinearLayout)findView(R.id.ll_count_sub);
		countSubIcon = (ImageView)findView(R.id.img_count_sub);
		countAddLayout = (LinearLayout)findView(R.id.ll_count_add);
		countView = (TextView)findView(R.id.tv_count);
	}
	
	public void setActionType(int actionType){
		this.actionType = actionType;
	}
	
	/**
	 * Call after initViews, because this uses showModel and the adapter. Null goods or null models
	 * leave earlier state untouched.
	 */
	public void setGoods(GoodsInfo goodsInfo){
		if(goodsInfo == null)
			return;
		if(goodsInfo.models == null)
			return;
		for(GoodsModelInfo model : goodsInfo.models){
			if(model == null || model.title == null)
				continue;
			// The title width is measured at a 14dp text size to decide whether three chips fit
			// across the screen.
			Paint paint = new Paint();
			paint.setTextSize(DensityUtils.dp2px(context, 14));
			Rect rect = new Rect();
			paint.getTextBounds(model.title, 0, model.title.length(), rect);
			int width =  DensityUtils.getScreenWidth(context);
			if(spanCount != 3){
				// A chip is too wide when three of it, each with 16dp of padding, exceed the
				// screen width minus 112dp. On a 1080px screen at density 3 the limit is 744px.
				// With rect.left 0, a 200px title gives exactly 744 and stays at one column, while
				// 201px gives 747 and switches to 3.
				spanCount = (rect.left + rect.width() + DensityUtils.dp2px(context, 16)) * 3 > (width - DensityUtils.dp2px(context, 112)) ? 3 : spanCount;
			}
			// If no model matches defmodel, defaultModel keeps its previous value, which is null
			// on a first call.
			if(model.id == goodsInfo.defmodel){
				defaultModel = model;
				showModel(defaultModel);
			}
		}
		defaultModelId = goodsInfo.defmodel;
		speciesAdapter.setData(goodsInfo.models);
		defaultCount = 1;
	}
	
	public void setListener(GoodsSelectListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void bindListeners() {
		SpeciesClickListener listener = new SpeciesClickListener();
		cancelView.setOnClickListener(listener);
		confirmView.setOnClickListener(listener);
		countSubLayout.setOnClickListener(listener);
		countAddLayout.setOnClickListener(listener);
		findView(R.id.view_hodel_place).setOnClickListener(listener);
		speciesAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<GoodsModelInfo>() {
			@Override
			public void onItemClick(View view, GoodsModelInfo data, BaseRecyclerViewAdapter.BaseViewHolder holder) {
				if(data == null)
					return;
				// Picking a model resets the count to 1 and greys out the minus icon, so a count
				// chosen for one model is never carried into another.
				speciesAdapter.setSelectedId(data.id);
				speciesAdapter.notifyDataSetChanged();
				count = 1;
				countView.setText(count + "");
				countSubIcon.setImageResource(R.drawable.product_less_dis);
				
				selectedModel = data;
				showModel(selectedModel);
			}
		});
	}
	
	/**
	 * Takes effect at the next showDialog().
	 */
	public void setDefaultCount(int defaultCount){
		this.defaultCount = defaultCount;
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}
	
	@Override
	public void showDialog() {
		super.showDialog();
		
		// Types other than 0, 1 and 2 leave the button text as it was.
		switch (actionType) {
			case 0:
				confirmView.setText("确定");
				break;
			case 1:
				confirmView.setText("加入购物车");
				break;
			case 2:
				confirmView.setText("购买");
				break;
		}
		
		// Restoring here discards any unconfirmed picks from the last opening, because cancel and
		// view_hodel_place taps never write the defaults.
		selectedModel = defaultModel;
		showModel(defaultModel);
		count = defaultCount;
		speciesAdapter.setSelectedId(defaultModelId);
		speciesAdapter.notifyDataSetChanged();
		countView.setText(count + "");
		countSubIcon.setImageResource(count > 1 ? R.drawable.product_less : R.drawable.product_less_dis);
	}
	
	public class SpeciesClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.tv_cancle:
					if(listener != null)
						listener.onCancel();
					dismiss();
					break;
				case R.id.tv_ok:
					// The inner switch only decides whether onConfirm fires. The lines after it
					// run for every confirm, including one that failed the stock check.
					switch (actionType) {
						case 0:
						default:
							if(listener != null)
								listener.onConfirm(count, selectedModel, actionType);
							// Only this branch saves the count, so for types 1 and 2 the next
							// opening shows the earlier default count again.
							defaultCount = count;
							break;
						case 1:
						case 2:
							if(!checkStock(count))
								break;
							if(listener != null)
								listener.onConfirm(count, selectedModel, actionType);
							break;
					}
					// Saves the current chip id and model as the defaults that showDialog restores
					// next time.
					defaultModelId = speciesAdapter.getSelectedId();
					defaultModel = selectedModel;
					dismiss();
					break;
				case R.id.ll_count_sub:
					// The count never goes below 1, and reaching 1 greys out the minus icon.
					if(count <= 1)
						return;
					count --;
					if(count <= 1)
						countSubIcon.setImageResource(R.drawable.product_less_dis);
					countView.setText(count + "");
					break;
				case R.id.ll_count_add:
					// Capped at 100 and at the model's stock. With vendibility_quantity 5 and
					// count 5, checking 6 fails with a toast and the count stays 5.
					if(count >= 100)
						return;
					if(!checkStock(count + 1))
						return;
					count ++;
					if(count > 1)
						countSubIcon.setImageResource(R.drawable.product_less);
					countView.setText(count + "");
					break;
				// Closes without calling onCancel, unlike the cancel button.
				case R.id.view_hodel_place:
					dismiss();
					break;
			}
		}
		
	}
	
	/**
	 * Both callbacks are optional; every call site checks listener for null first.
	 */
	public interface GoodsSelectListener{
		
		/**
		 * 取消选择
		 */
		void onCancel();
		
		/**
		 * 确认选择
		 */
		void onConfirm(int count , GoodsModelInfo selectedModel, int actionType);
		
	}
	
}
