/*
 * Plain holder whose title and link default to empty strings.
 */
package com.valsario.coin.Data.News;

import com.valsario.coin.Data.BaseData;

/**
 * A news entry: its title and the page a tap opens.
 */
public class NewsItem extends BaseData {
    public String title = "";
    public String link = "";
}
