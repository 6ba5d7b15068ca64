/*
 * Lists the supported app stores with numeric ids; getCurrentStore returns the first store whose
 * id is 0, which is GOOGLE_PLAY, with GOOGLE_PLAY also as the fallback.
 */
package com.mivorio.dev331365.app438468;

public enum AppStore {
    GOOGLE_PLAY(0),
    AMAZON_APP_STORE(1),
    SAMSUNG_APP_STORE(2);

    private final int storeId;
    AppStore(int i){
        storeId = i;
    }


    public static AppStore getCurrentStore() {
        if(GOOGLE_PLAY.storeId == 0) {
            return GOOGLE_PLAY;
        }
        else if(AMAZON_APP_STORE.storeId == 0) {
            return AMAZON_APP_STORE;
        }
        else if(SAMSUNG_APP_STORE.storeId == 0) {
            return SAMSUNG_APP_STORE;
        }
        return GOOGLE_PLAY;
    }
}
