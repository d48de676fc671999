/*
 * Binds goods models to a grid of name chips and highlights the chip whose model id matches
 * selectedId. The selection lives only in this adapter field, and setSelectedId alone redraws
 * nothing, so the dialog calls notifyDataSetChanged after setting it.
 */
package com.valsario.coin.UI.Activities.Goods;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsario.coin.Data.Goods.GoodsModelInfo;
import com.valsario.coin.R;
import com.yunfan.base.widget.list.BaseRecyclerViewAdapter;

public class GoodsSpeciesAdapter extends BaseRecyclerViewAdapter<GoodsModelInfo>{
	
	/**
	 * -1 leaves every chip in the unselected style until a caller sets an id.
	 */
	private long selectedId = -1;
	
	public GoodsSpeciesAdapter(Context context) {
		super(context);
	}

	@Override
	protected int getViewType(int position) {
		// Every row uses the same chip layout, so one holder type serves all positions.
		return 0;
	}

	@Override
	protected BaseViewHolder createHolder(ViewGroup parent, int viewType) {
		return new SpeciesViewHolder(LayoutInflater.from(context).inflate(R.layout.yf_adapter_goods_details_species, parent, false));
	}

	@Override
	protected void bindHolder(BaseViewHolder holder, GoodsModelInfo data) {
		if(data == null)
			return;
		SpeciesViewHolder viewHolder = (SpeciesViewHolder)holder;
		viewHolder.nameView.setText(data.title);
		// This is checked on every bind, so a recycled holder is always restyled to match the
		// current selection instead of keeping its previous colours.
		if(selectedId == data.id){
			viewHolder.nameView.setBackgroundResource(R.drawable.border_corner_6_5c5cef);
			viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.white));
		}else{
			viewHolder.nameView.setBackgroundResource(R.drawable.border_corner_6_f1f1f4_2);
			viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.colorTextApp2));
		}
	}
	
	public long getSelectedId() {
		return selectedId;
	}
	
	public void setSelectedId(long selectedId) {
		this.selectedId = selectedId;
	}
	
	private class SpeciesViewHolder extends BaseViewHolder{
		
		private TextView nameView;
		
		public SpeciesViewHolder(View itemView) {
			super(itemView);
			nameView = (TextView)findView(R.id.tv_goods_species);
			addClickView(nameView);
		}
		
	}
	
}
