/*
 * Plain holder for a banner, with empty-string defaults for the picture and the link.
 */
package com.valsario.coin.Data.banner;

import com.valsario.coin.Data.BaseData;

/**
 * A home banner: its picture and the page a tap opens.
 */
public class BannerItem extends BaseData {
    public String imageUrl = "";
    public String link = "";
}
