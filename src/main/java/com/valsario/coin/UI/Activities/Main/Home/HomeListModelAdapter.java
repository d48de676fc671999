/*
 * Binds each home-page section (a HomeModel) to a card that shows a cover image sized from the
 * screen width above a horizontal, pull-left goods strip. Each card's view holder creates its own
 * HomeListModelGoodsAdapter and FooterView once, and bindHolder then swaps in the section's goods,
 * toggles the footer, rewinds the strip and stores the section on the footer as its tag. Pulling
 * the strip past its end reads that tag to open the more-list screen for the section's type.
 * Tapping a goods item opens the goods details screen by id.
 */
package com.valsario.coin.UI.Activities.Main.Home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valsario.coin.Data.Goods.GoodsItem;
import com.valsario.coin.Data.Goods.HomeModel;
import com.valsario.coin.R;
import com.valsario.coin.Router.Router;
import com.valsario.coin.UI.Views.RecycleView.BaseFooterView;
import com.valsario.coin.UI.Views.RecycleView.FooterView;
import com.valsario.coin.UI.Views.RecycleView.PullLeftLoadRecyclerView;
import com.valsario.coin.UI.util.ImageLoader;
import com.valsario.coin.UI.util.Logger;
import com.yunfan.base.utils.DensityUtils;
import com.yunfan.base.widget.list.BaseRecyclerViewAdapter;

public class HomeListModelAdapter extends BaseRecyclerViewAdapter<HomeModel> {

    public HomeListModelAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getViewType(int position) {
        // Every row uses the same model layout, so a single view type is enough.
        return 0;
    }

    @Override
    protected BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        return new ModelViewHolder(LayoutInflater.from(context).inflate(R.layout.yf_adapter_home_goods_model, parent, false));
    }

    @Override
    protected void bindHolder(BaseViewHolder holder, HomeModel itemData) {
        // A null entry is left unbound, so the recycled holder keeps whatever it showed before.
        if(itemData  == null){
            return;
        }
        ModelViewHolder viewHolder = (ModelViewHolder) holder;

        // The spacer is shown only above the section at index 0 of the adapter data. It must be
        // set both ways because holders are recycled between positions.
        if(indexOf(itemData) == 0){
            viewHolder.placeHolder.setVisibility(View.VISIBLE);
        }else {
            viewHolder.placeHolder.setVisibility(View.GONE);
        }

        ImageLoader.load(context, itemData.coverUrl, viewHolder.coverImage, ImageLoader.buildOptions(15, 1, 1));

        // The footer is enabled only for sections with at least 3 goods. For example, a section
        // with 2 items, or a null list, gets no footer.
        if(itemData.goodsList != null && itemData.goodsList.size() >= 3){
            viewHolder.goodsAdapter.setFooterEnabled(true);
        }else{
            viewHolder.goodsAdapter.setFooterEnabled(false);
        }

        // The nested adapter is reused across sections. After its data is replaced, the strip is
        // scrolled back to its first item so a recycled card doesn't open at the previous
        // section's scroll position.
        viewHolder.goodsAdapter.setData(itemData.goodsList);
        viewHolder.goodsAdapter.notifyDataSetChanged();
        viewHolder.goodsList.scrollToPosition(0);
        // onLoading reads this tag to learn which section was pulled. It must be reset on every
        // bind because the footer belongs to the holder, not to the section.
        viewHolder.footerView.setTag(itemData);
    }

    /**
     * Holds one card's views plus its own goods adapter and footer. These are built once per
     * holder and reused for every section later bound to it.
     */
    private class ModelViewHolder extends BaseViewHolder {
        public ImageView coverImage;
        public View openMoreView;
        public PullLeftLoadRecyclerView goodsList;
        public FooterView footerView;
        public HomeListModelGoodsAdapter goodsAdapter;
        public View placeHolder;

        public ModelViewHolder(View itemView) {
            super(itemView);
            placeHolder = findView(R.id.view_place_holder);
            coverImage = (ImageView) findView(R.id.img_mdoel_cover);
            // The cover height is the screen width minus 48dp. For example, on a 1080px-wide
            // screen where 48dp converts to 144px, the height is 936px.
            coverImage.getLayoutParams().height =  DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 48.0f);

            goodsList = (PullLeftLoadRecyclerView) findView(R.id.tv_goods_list_h);
            goodsList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            footerView = new FooterView(context);
            goodsAdapter = new HomeListModelGoodsAdapter(context);
            goodsList.setAdapter(goodsAdapter);
            goodsList.setPullModel(50);
            goodsList.setStartRefreshWidth(DensityUtils.dp2px(context, 30.0f));
            // Adds an 8dp left gap before every strip child except adapter position 0, so items
            // are spaced apart with no leading margin. The footer gets the gap too.
            goodsList.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    int position = parent.getChildAdapterPosition(view);

                    if(position != 0){
                        outRect.left = DensityUtils.dp2px(context, 8.0f);
                    }
                }
            });
            // The footer is attached only once, here; bindHolder later just enables or disables it
            // per section.
            goodsAdapter.addFooterView(footerView, RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT);
            goodsAdapter.setFooterEnabled(true);
            // A tap on a non-null goods item opens the goods details screen through the Router,
            // passing the item's id.
            goodsAdapter.setOnItemClickListener(new OnItemClickListener<GoodsItem>() {
                @Override
                public void onItemClick(View itemView, GoodsItem itemData, BaseViewHolder holder) {
                    if(itemData!= null){
                        Intent intent = new Intent("com.valsario.coin.UI.Activities.Goods.GoodsDetailsActivity");
                        intent.putExtra("id", itemData.id);
                        Router.getInstance().open(context, intent, "");
                    }
                }
            });

            goodsList.setOnPullListener(new PullLeftLoadRecyclerView.OnPullListener() {
                @Override
                public void onLoading(BaseFooterView view) {
                    Logger.debug("HomeListModelAdapter", "onLoading");
                    // This is the HomeModel that bindHolder stored on footerView. If it is null
                    // there is no section type to open, so the pull does nothing.
                    HomeModel itemData = (HomeModel) view.getTag();
                    if(itemData == null) return;

                    Intent intent = new Intent("com.valsario.coin.UI.Activities.Main.Home.HomeModelMoreListActivity");
                    intent.putExtra("type", itemData.type);
                    Router.getInstance().open(context, intent, "");
                }
            });

            openMoreView = findView(R.id.view_open_more);
            addClickView(openMoreView);
        }
    }
}
