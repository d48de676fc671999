/*
 * Holds one home section; goodsList starts as an empty list, so code can iterate it without a null
 * check unless the list is replaced.
 */
package com.valsario.coin.Data.Goods;

import com.valsario.coin.Data.BaseData;

import java.util.ArrayList;
import java.util.List;

/**
 * One section of the home page: a cover and a strip of its goods. type names the section when
 * its full list is opened (HomeModelMoreListActivity reads getIntExtra("type")).
 */
public class HomeModel extends BaseData {
    public int type;
    public String coverUrl = "";
    public List<GoodsItem> goodsList = new ArrayList<GoodsItem>();
}
