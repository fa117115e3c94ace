package com.velrora.cloud.plugin.arel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velrora.cloud.plugin.view.VelroraCloudARViewActivity;

/**
 * Transparent web view of the AREL page over the camera. Each URL the page navigates to is
 * handed to the handler as {@link VelroraCloudARViewActivity#MESSAGE_PROCESS_URL}.
 */
public class ARELWebView extends WebView
{
    private Handler mHandler;

    @SuppressLint("SetJavaScriptEnabled")
    public ARELWebView(Context context)
    {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setBackgroundColor(Color.TRANSPARENT);
        // Every navigation is cancelled by returning true, so the page itself never changes. Each
        // URL only reaches the handler.
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Before setHandler runs, URLs are dropped.
                if (mHandler != null)
                    mHandler.obtainMessage(VelroraCloudARViewActivity.MESSAGE_PROCESS_URL, url).sendToTarget();
                return true;
            }
        });
    }

    public void setHandler(Handler handler)
    {
        mHandler = handler;
    }
}
