/*
 * Serves watch product entries from a lazily created shared instance, whose list is filled once
 * from the comma-separated keys in Common.Products.AvailProducts. Lookups by watch name first map
 * the name to a product key with productKeyFromWatch, then search that list with getProductByKey.
 * As a result, a key missing from the configured list yields null even when the name maps to it.
 */
package com.lanralio.freebee.util;

import com.lanralio.freebee.Common;
import com.lanralio.freebee.R;
import com.lanralio.freebee.core.ui.MainApplicationBase;

import java.util.ArrayList;
import java.util.List;

/** Singleton of watch products */
public class WatchProductDataSource {
    static WatchProductDataSource instance;

    List<WatchProductInfo> products;

    WatchProductDataSource()
    {
    }

    public static WatchProductDataSource getInstance() {
        if (instance == null) {

                instance = new WatchProductDataSource();

                // The products list follows the order of this key string. A key that matches none
                // of the five built-in entries is skipped, and a repeated key adds the same entry
                // twice.
                String[] tmpKeys = Common.Products.AvailProducts.split(",");

                instance.products = new ArrayList<WatchProductInfo>(tmpKeys.length);

                List<WatchProductInfo> tmpProductInfos = new ArrayList<WatchProductInfo>(5);
                tmpProductInfos.add(new WatchProductInfo("pollux", MainApplicationBase.getString(R.string.product_pollux)));
                tmpProductInfos.add(new WatchProductInfo("gamma", MainApplicationBase.getString(R.string.product_gamma)));
                tmpProductInfos.add(new WatchProductInfo("reflex", MainApplicationBase.getString(R.string.product_reflex)));
                tmpProductInfos.add(new WatchProductInfo("scope", MainApplicationBase.getString(R.string.product_scope)));
                tmpProductInfos.add(new WatchProductInfo("demo", MainApplicationBase.getString(R.string.product_demo), true));

                // The inner break stops at the first matching built-in entry, so each configured
                // key adds at most one product per occurrence.
                for (String tmpKey : tmpKeys) {

                    for (WatchProductInfo tmpInfo : tmpProductInfos) {

                        if (tmpInfo.getKey().equals(tmpKey)) {

                            instance.products.add(tmpInfo);
                            break;

                        }

                    }

                }

        }
        return instance;
    }

    /** Creates the watch product key "pollux", "reflex", "gamma", "scope", "demo" from an watch name like "Reflex_p1_12345" */
    public String productKeyFromWatch(String watchName) {
        // A null or empty name falls back to "pollux", while a non-empty name with no match falls
        // back to "reflex" below.
        if (watchName == null || watchName.isEmpty()) {
            return "pollux";
        }

        // Each check lowercases the name and tests containment in a fixed order, so the earlier
        // keyword wins. For example, "Reflex_p1_12345" becomes "reflex_p1_12345" and gives
        // "reflex", and a name holding both "pollux" and "demo" gives "pollux".
        if (watchName.toLowerCase().contains("pollux")) {
            return "pollux";
        } else if (watchName.toLowerCase().contains("gamma")) {
            return "gamma";
        } else if (watchName.toLowerCase().contains("scope")) {
            return "scope";
        } else if (watchName.toLowerCase().contains("reflex")) {
            return "reflex";
        } else if (watchName.toLowerCase().contains(Common.Products.Reflex_DFU_NEW)) {
            return "reflex";
        } else if (watchName.toLowerCase().contains(Common.Products.Reflex_DFU_OLD)) {
            return "reflex";
        } else if (watchName.toLowerCase().contains("demo")) {
            return "demo";
        }
        return "reflex";
    }

    /** Gets the watch product information from the product key "pollux", "reflex", "gamma", "scope", "demo" */
    public WatchProductInfo getProductByKey(String key) {
        // Also returns null before getInstance has filled products, and for a null or empty key.
        if (products == null || key == null || key.isEmpty()) {
            return null;
        }
        for (WatchProductInfo product : products) {
            if (product.getKey().equals(key)) {
                return product;
            }
        }

        return null;
    }

    /** Gets the watch product information from an watch name like "Reflex_PRO_v1" */
    public WatchProductInfo getProductByWatchName(String watchName) {
        String productKey = productKeyFromWatch(watchName);
        return getProductByKey(productKey);
    }

    /** Gets the available watch products 'pollux', 'reflex', 'gamma', 'scope', but not 'demo' */
    public List<WatchProductInfo> getAvailProducts() {
        List<WatchProductInfo> avails = new ArrayList<WatchProductInfo>();
        // Keeps configured order and drops entries whose isDemo() is true. This assumes products
        // was filled through getInstance.
        for (WatchProductInfo product : products) {
            if (product.isDemo() == false) {
                avails.add(product);
            }
        }
        return avails;
    }




}
