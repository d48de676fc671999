/*
 * Recycler adapter that shows goods description images one per row. Each row's width is the screen
 * width less 24dp on each side, and its height follows the image's own aspect ratio. Every image
 * is loaded through ImageLoader with one shared set of display options.
 */
package com.valsario.coin.UI.Activities.Goods;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.valsario.coin.Data.Goods.GoodsImageInfo;
import com.valsario.coin.R;
import com.valsario.coin.UI.util.ImageLoader;
import com.yunfan.base.utils.DensityUtils;
import com.yunfan.base.widget.list.BaseRecyclerViewAdapter;

public class GoodsImgAdapter extends BaseRecyclerViewAdapter<GoodsImageInfo> {

    /**
     * The screen width in pixels, read once in the constructor.
     */
    private int imageWidth = 0;

    /**
     * One placeholder drawable is used for an empty URI, a failed load and loading. RGB_565 stores
     * 2 bytes per pixel and no alpha.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.img_background)
            .showImageOnFail(R.drawable.img_background)
            .showImageOnLoading(R.drawable.img_background)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    public GoodsImgAdapter(Context context) {
        super(context);
        imageWidth = DensityUtils.getScreenWidth(context);
    }

    @Override
    public int getViewType(int position) {
        // All rows share a single layout, so there is only one view type.
        return 0;
    }

    @Override
    protected BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        return new ImgViewHolder(LayoutInflater.from(context).inflate(R.layout.yf_adapter_goods_details_image, parent, false));
    }

    @Override
    protected void bindHolder(BaseViewHolder holder, GoodsImageInfo data) {
        if(data==null){
            return;
        }
        ImgViewHolder imgViewHolder = (ImgViewHolder) holder;

        ViewGroup.LayoutParams params = imgViewHolder.coverImage.getLayoutParams();
        // For example, on a 1080px screen where 24dp is 72px, the width is 1080 - 144 = 936. A
        // 800x1200 image then gets a height of 1.5 * 936 = 1404.
        params.width = imageWidth - DensityUtils.dp2px(context,24) * 2;
        // A zero width would divide by zero, so in that case the height is left as it is.
        if(data.width!=0){
            params.height = (int) ((data.height/(float)data.width)*params.width);
        }
        ImageLoader.load(context, data.path, imgViewHolder.coverImage,displayOptions);
    }

    private class ImgViewHolder extends BaseViewHolder {
        public ImageView coverImage;

        public ImgViewHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) findView(R.id.img_goods_cover);
        }
    }
}
