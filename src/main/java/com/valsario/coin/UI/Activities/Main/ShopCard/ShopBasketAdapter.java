/*
 * Shows basket orders as checkable rows and tracks which ones are selected. Normal mode and edit
 * mode each keep their own pair of state: an "all selected" flag plus a map of orders keyed by id.
 * The flag overrides the map while it is set. getSelectedItems, selectItem, deselectItem and
 * setAllSelected act only on the pair for the current editMode, and bindViewHolder reads the same
 * pair to tick each checkbox. Only setAllSelected and setEditMode call notifyDataSetChanged. After
 * selectItem, deselectItem or clearSelection, the caller must refresh the rows itself.
 */
package com.valsario.coin.UI.Activities.Main.ShopCard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsario.coin.Data.Goods.GoodsModelInfo;
import com.valsario.coin.Data.Order.OrderInfo;
import com.valsario.coin.R;
import com.valsario.coin.UI.util.AmountFormatter;
import com.valsario.coin.UI.util.ImageLoader;
import com.yunfan.base.widget.list.BaseListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopBasketAdapter extends BaseListAdapter<OrderInfo> {

    /**
     * Chooses which selection pair every selection method reads and writes.
     */
    private boolean editMode = false;

    // Normal mode and edit mode keep separate selections
    private Map<Long, OrderInfo> normalSelected = new HashMap<>();
    private boolean normalAllSelected = false;

    private Map<Long, OrderInfo> editSelected = new HashMap<>();
    private boolean editAllSelected = false;

    public ShopBasketAdapter(Context context) {
        super(context);
    }

    @Override
    protected ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.yf_adapter_shop_basket_item, parent, false);
        return new ShopBasketViewHolder(v);
    }

    /**
     * With the flag set, the result is a copy of the whole item list in list order. Otherwise it
     * holds the map's values in HashMap iteration order, which need not match the list order.
     */
    public List<OrderInfo> getSelectedItems() {
        List<OrderInfo> selectedItems = new ArrayList<>();
        if (editMode) {
            if (editAllSelected) {
                selectedItems.addAll(items);
            } else {
                for (Map.Entry<Long, OrderInfo> orderInfoEntry: editSelected.entrySet()) {
                    selectedItems.add(orderInfoEntry.getValue());
                }
            }
        } else {
            if (normalAllSelected) {
                selectedItems.addAll(items);
            } else {
                for (Map.Entry<Long, OrderInfo> orderInfoEntry: normalSelected.entrySet()) {
                    selectedItems.add(orderInfoEntry.getValue());
                }
            }
        }

        return selectedItems;
    }

    /**
     * A null order is ignored, and an already selected id is just overwritten. Rows are not
     * rebound here.
     */
    public void selectItem(OrderInfo orderInfo) {
        if (null == orderInfo) {
            return;
        }

        if (editMode) {
            editSelected.put(orderInfo.id, orderInfo);
        } else {
            normalSelected.put(orderInfo.id, orderInfo);
        }
    }

    @Override
    protected void bindViewHolder(ViewHolder viewHolder, OrderInfo orderInfo, int position) {
        if (null == orderInfo) {
            return;
        }

        ShopBasketViewHolder holder = (ShopBasketViewHolder) viewHolder;
        // Only the first row shows the placeholder view, so the spacer appears once above the
        // list.
        if (position == 0) {
            holder.placeHolderView.setVisibility(View.VISIBLE);
        } else {
            holder.placeHolderView.setVisibility(View.GONE);
        }

        if (editMode) {
            // The all-selected flag ticks every row even when the map is empty.
            if (editAllSelected || editSelected.containsKey(orderInfo.id)) {
                holder.selectCheckBox.setChecked(true);
            } else {
                holder.selectCheckBox.setChecked(false);
            }

        } else {
            if (normalAllSelected || normalSelected.containsKey(orderInfo.id)) {
                holder.selectCheckBox.setChecked(true);
            } else {
                holder.selectCheckBox.setChecked(false);
            }
        }


        // Appending an empty string turns the numeric quantity into text.
        holder.countText.setText(orderInfo.quantity + "");

        holder.nameText.setText(orderInfo.product.title);

        // Only the model whose id equals product_model_id fills the size, contribution, price and
        // cover. If several models share that id, the last one's values remain.
        for (GoodsModelInfo model: orderInfo.product.models) {
            if (null == model) {
                continue;
            }

            if (model.id != orderInfo.product_model_id) {
                continue;
            }

            holder.sizeText.setText(String.format(context.getString(R.string.yf_order_goods_size), model.title));
            // rebat is shifted two decimal places right and truncated, so 0.15 shows as 15 and
            // 0.157 also shows as 15.
            holder.contributeText.setText(String.format(context.getString(R.string.yf_order_contribution_value), java.math.BigDecimal.valueOf(model.rebat).movePointRight(2).intValue()));
            holder.priceText.setText(AmountFormatter.format(model.sale_price));

            List<String> images = null;

            // The model's own images take priority, and the product's images are the fallback.
            // Only the first URL of the chosen list is loaded.
            if (model.images != null && !model.images.isEmpty()) {
                images = model.images;
            } else if (orderInfo.product.images != null && !orderInfo.product.images.isEmpty()){
                images = orderInfo.product.images;
            }

            if (null == images || images.isEmpty()) {
                // No picture: the placeholder replaces a recycled row's cover.
                ImageLoader.load(context, null, holder.coverImage, ImageLoader.buildOptions(15, 1, 1));
                continue;
            }

            String url = images.get(0);

            ImageLoader.load(context, url, holder.coverImage, ImageLoader.buildOptions(15, 1, 1));
        }
    }

    /**
     * Setting the flag to true keeps the map as it is, and the flag overrides it. Setting it to
     * false also empties the map, so nothing stays selected.
     */
    public void setAllSelected(boolean allSelected) {
        if (editMode) {
            editAllSelected = allSelected;

            if (!editAllSelected) {
                editSelected.clear();
            }
        } else {
            normalAllSelected = allSelected;

            if (!normalAllSelected) {
                normalSelected.clear();
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Only the two maps are emptied. The all-selected flags are left as they are, and no refresh
     * is triggered.
     */
    public void clearSelection() {
        editSelected.clear();
        normalSelected.clear();
    }

    /**
     * Deselecting one row while all are selected first turns the flag into explicit entries. For
     * example, with items A, B and C all selected, deselecting B copies A, B and C into the map,
     * clears the flag, then removes B, leaving A and C.
     */
    public void deselectItem(OrderInfo orderInfo) {
        if (null == orderInfo) {
            return;
        }

        if (editMode) {
            if (editAllSelected) {
                editAllSelected = false;
                for (OrderInfo info: items) {
                    if (null == info) {
                        continue;
                    }

                    editSelected.put(info.id, info);
                }
            }
            editSelected.remove(orderInfo.id);
        } else {
            if (normalAllSelected) {
                normalAllSelected = false;
                for (OrderInfo info: items) {
                    if (null == info) {
                        continue;
                    }

                    normalSelected.put(info.id, info);
                }
            }
            normalSelected.remove(orderInfo.id);
        }
    }

    /**
     * Entering edit mode always starts from an empty edit selection. Leaving it keeps the normal
     * selection that existed before.
     */
    public void setEditMode(boolean enable) {
        editMode = enable;


        if (editMode) {
            editAllSelected = false;
            editSelected.clear();
        }

        notifyDataSetChanged();
    }

    /**
     * Looks up each row view once by id. The checkbox, the content area and the two count buttons
     * are passed to addClickView; this adapter itself attaches no handlers to them.
     */
    private class ShopBasketViewHolder extends ViewHolder {
        public LinearLayout contentArea;
        public View placeHolderView;
        public CheckBox selectCheckBox;

        public ImageView coverImage;
        public TextView nameText;
        public TextView sizeText;
        public TextView priceText;
        public TextView contributeText;
        public ImageView addCountButton;
        public ImageView subCountButton;
        public TextView countText;

        public ShopBasketViewHolder(View v) {
            super(v);
            contentArea = (LinearLayout) findView(R.id.ll_content_area);
            placeHolderView = findView(R.id.view_place_holder);

            selectCheckBox = (CheckBox) findView(R.id.cb_sel_item);

            coverImage = (ImageView) findView(R.id.img_shop_basket_item_cover);
            nameText = (TextView) findView(R.id.tv_goods_name);
            sizeText = (TextView) findView(R.id.tv_goods_size);
            priceText = (TextView) findView(R.id.tv_goods_price);
            contributeText = (TextView) findView(R.id.tv_goods_contribute);

            addCountButton = (ImageView) findView(R.id.img_add_count);
            subCountButton = (ImageView) findView(R.id.img_sub_count);
            countText = (TextView) findView(R.id.tv_goods_count);

            addClickView(contentArea);
            addClickView(selectCheckBox);
            addClickView(addCountButton);
            addClickView(subCountButton);
        }
    }
}
