/*
 * Abstract handler for deleting a single path; its create factory always returns a Delete bound to
 * the given context.
 */
package com.velreto.vsfilemanager.service.handlers;

import android.content.Context;

public abstract class A_Delete extends MainAClass {
    public A_Delete(Context context) {
        super(context);
    }

    public abstract void handler(String file_path);

    public static A_Delete create(Context context) {
        return new Delete(context);
    }
}
