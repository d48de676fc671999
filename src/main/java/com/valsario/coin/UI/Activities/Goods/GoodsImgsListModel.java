/*
 * A view model that hosts a square banner of goods images. createView inflates its layout and
 * binds the banner to imgUrls. setImgs refills that list and pushes it to the banner, showing the
 * indicator only when there is more than one image. BannerImageHolder builds each page as a square
 * ImageView as wide as the screen and loads its URL. The first page created also sets the banner
 * height.
 */
package com.valsario.coin.UI.Activities.Goods;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valsario.coin.R;
import com.valsario.coin.UI.Views.Banner.BannerView;
import com.valsario.coin.UI.Views.Banner.holder.BannerAdapterFactory;
import com.valsario.coin.UI.Views.Banner.holder.BannerViewHolder;
import com.valsario.coin.UI.Views.UIModel.BaseModel;
import com.valsario.coin.UI.util.ImageLoader;
import com.yunfan.base.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class GoodsImgsListModel extends BaseModel {

    /**
     * The banner gets this same list in initBannerView. setImgs refills it in place, so it must not
     * be reassigned.
     */
    private List<String> imgUrls;
    private BannerView bannerView;
    /**
     * Set once by the first page that BannerImageHolder creates, so only that page resizes the
     * banner.
     */
    private boolean bannerSized = false;

    public GoodsImgsListModel(Context context) {
        super(context);
    }

    public GoodsImgsListModel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GoodsImgsListModel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The page images are square, with each side equal to the screen width in pixels.
     */
    private int getBannerImageWidth(){
        return DensityUtils.getScreenWidth(getContext());
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void init(Context context) {
        super.init(context);
    }

    @Override
    protected View createView(Context context) {
        // Inflates into this view, so createView returns itself. initBannerView must follow
        // because it looks up the inflated banner.
        inflate(mContext,R.layout.model_goods_details_imgs,this);
        initBannerView();
        return this;
    }


    protected void initBannerView(){

        imgUrls = new ArrayList<>();
        bannerView = (BannerView) findViewById(R.id.banner);
        // Makes the banner square from the start. The first page created may set the same height
        // again.
        bannerView.getLayoutParams().height = DensityUtils.getScreenWidth(getContext());
        bannerView.setIndicatorVisible(true);
        bannerView.setPages(imgUrls, new BannerAdapterFactory() {
            @Override
            public BannerViewHolder createViewHolder() {
                return new BannerImageHolder();
            }
        });

    }

    /**
     * A null list keeps the current images, while an empty list clears them. One image hides the
     * indicator, and three show it.
     */
    public void setImgs(List<String> imgs) {
        if (imgs == null) {
            return ;
        }
        imgUrls.clear();
        imgUrls.addAll(imgs);
        boolean showIndicate = true;
        if (imgUrls.size() <= 1) {
            showIndicate = false;
        }
        bannerView.setIndicatorVisible(showIndicate);
        bannerView.setPageData(imgUrls);
    }

    //图片载入
    class BannerImageHolder implements BannerViewHolder<String> {
        private View itemView;
        private ImageView imageView;

        @Override
        public View createItemView(Context context) {
            itemView = LayoutInflater.from(context).inflate(R.layout.model_goods_details_imgs_hodel, null);
            imageView = (ImageView) itemView.findViewById(R.id.iv_content);

            int imgWidth = getBannerImageWidth();
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.width = imgWidth;
            layoutParams.height = imgWidth;
            imageView.setLayoutParams(layoutParams);

            // bannerSized belongs to the outer view, so it is shared across every page holder.
            if(!bannerSized){
                bannerSized = true;
                // Only a positive width overrides the banner height set in initBannerView.
                if(imgWidth>0){
                    bannerView.getLayoutParams().height = imgWidth;
                }
            }
            return itemView;
        }

        @Override
        public void bindItem(Context context, int position, String data) {
            // bindItem before createItemView has no view to draw into.
            if(imageView==null){
                return;
            }
            // Loads the page's URL into the view made by createItemView, using ImageLoader's
            // default options.
            ImageLoader.load(getContext(),data,imageView);
        }
    }
}
