/*
 * Lets an implementing type answer one yes-or-no availability query.
 */
package com.mivorio.dev331365.app438468;

public interface Checkable {
    boolean isAvailable();
}
