/*
 * A WebView that never reports its window as GONE to WebView and passes every other window
 * visibility on as VISIBLE.
 */
package com.norralix.primavera2018.agendaStream;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MediaWebView extends WebView {
    public MediaWebView(Context context) {
        super(context);
    }

    public MediaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onWindowVisibilityChanged (int visibility)
    {
        // Example: the window turning INVISIBLE reaches WebView as VISIBLE, and GONE is dropped,
        // so WebView never learns that its window is hidden.
        if (visibility == GONE)
        {
            // do nothing.
        }
        else
        {
            super.onWindowVisibilityChanged(VISIBLE);
        }
    }
}
