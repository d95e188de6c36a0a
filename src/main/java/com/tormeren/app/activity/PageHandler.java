/*
 * Handler that forwards page-view analytics to the Umeng agent on its own thread: what 0 marks the
 * start of a page and what 1 marks its end.
 */
package com.tormeren.app.activity;

import android.os.Handler;
import android.os.Message;
import com.umeng.analytics.MobclickAgent;

/**
 * Page analytics: what 0 starts and what 1 ends the page named in obj.
 */
class PageHandler extends Handler {
    final TormerenAppActivity activity;

    PageHandler(TormerenAppActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        // obj must hold a String, because any other type fails this cast. Codes other than 0 and 1
        // are ignored after the cast.
        String pageName = (String) message.obj;
        if (message.what == 0) {
            MobclickAgent.onPageStart(pageName);
        } else if (message.what == 1) {
            MobclickAgent.onPageEnd(pageName);
        }
    }
}
