/*
 * Binder that holds its target only weakly; getReference returns null once the target has been
 * garbage collected.
 */
package com.mivorio.dev331365.app438468;

import android.os.Binder;

import java.lang.ref.WeakReference;

public final class WeakBinder<T> extends Binder implements LocalBinder {
    private String tag = "LocalBinder";
    private WeakReference<T> reference;

    public WeakBinder(T reference) {
        this.reference = new WeakReference<T>(reference);
    }

    public T getReference() {
        return reference.get();
    }

}
