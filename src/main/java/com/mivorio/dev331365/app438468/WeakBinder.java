package com.mivorio.dev331365.app438468;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * Holds the object weakly, so getReference returns null once it is collected.
 */
public final class WeakBinder extends Binder {
    private String tag = "LocalBinder";
    private WeakReference reference;

    public WeakBinder(Object reference) {
        this.reference = new WeakReference(reference);
    }

    public Object getReference() {
        return reference.get();
    }

}
