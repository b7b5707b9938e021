package com.pritelor.core.model;

import android.content.Context;

/**
 * The product core that modules, features and screens are handed: the CoreModel registry under the
 * name most of its callers use. CoreModel.init builds one of these (or the app's ProductCustom).
 */
public class ProductCore extends CoreModel {

    protected ProductCore(Context context) {
        super(context);
    }

    public static ProductCore getInstance() {
        return (ProductCore) CoreModel.getInstance();
    }
}
