package com.tormeren.app.manager;

import android.content.Context;

/**
 * Gives the manager's store tasks the context they report with.
 */
class ManagerListener {
    private final Context context;

    /**
     * The context stays fixed for the listener's lifetime.
     */
    ManagerListener(Context context) {
        this.context = context;
    }

    Context getContext() {
        return context;
    }
}
