/*
 * Abstract copy handler bound to a Context; create is its factory and always returns the Copy
 * implementation.
 */
package com.velreto.vsfilemanager.service.handlers;

import android.content.Context;

import java.util.List;

public abstract class A_Copy extends MainAClass {
    public A_Copy(Context context) {
        super(context);
    }

    public abstract void handler(List<String> folder_select,
                                 String folder_target);

    public static A_Copy create(Context context) {
        return new Copy(context);
    }
}
