package com.briravio.callrecorder.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Loads Roboto Regular from assets/fonts; the asset must exist.
 */
public class CustomTypeface {

    /*
    @TaskDesc To get regular typeface

    ** Always assets folder with fonts folder is important***

    * */

    public Typeface getRegularTypeface(Context mContext) {
        // A new Typeface is created on every call, with no caching.
        return Typeface.createFromAsset(mContext.getAssets(),
                "fonts/Roboto-Regular.ttf");
    }

}
