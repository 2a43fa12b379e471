/*
 * Holds the Context passed at construction and hands it to subclass handlers via getContext.
 */
package com.velreto.vsfilemanager.service.handlers;

import android.content.Context;

public abstract class MainAClass {
    Context context;
    public MainAClass(Context context) {
        this.context = context;
    }

    protected Context getContext() {
        return context;
    }
}
