/*
 * Adds no members to CoinPlugin; it only marks implementers as address plugins.
 */
package com.valsario.coin.Data.Asset.CoinAddress;

import com.valsario.coin.plugin.CoinPlugin;

public interface AddressPlugin extends CoinPlugin {
}
