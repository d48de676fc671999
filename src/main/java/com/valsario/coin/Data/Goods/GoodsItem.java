/*
 * Plain holder for one goods card; its strings default to empty, so a card can be shown before
 * every field is filled.
 */
package com.valsario.coin.Data.Goods;

import com.valsario.coin.Data.BaseData;

/**
 * One goods card of a list (home goods, a home model's goods).
 */
public class GoodsItem extends BaseData {
    /** Read by GoodsDetailsActivity with getLongExtra("id"). */
    public long id;
    public String name = "";
    public String coverUrl = "";
    /**
     * price times contributeRate gives the contribution, for example 100 × 0.15 = 15.
     */
    public double price;
    /** Share of the price that counts as contribution, e.g. 0.15. */
    public double contributeRate;
}
