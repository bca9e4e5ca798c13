/*
 * Callback for a tap or a long press on a view, passing the item's position.
 */
package com.briravio.callrecorder.listener;

import android.view.View;

public interface ClickListener {
    void onClick(View view, int position);

    void onLongClick(View view, int position);
}
