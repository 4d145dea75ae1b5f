// Stand-in for the OPPO game-centre SDK (com.nearme.game.sdk), which is not served here.
package com.nearme.game.sdk;

import android.util.Log;

public class GameCenterSDK {

    private static GameCenterSDK sInstance;

    public static synchronized GameCenterSDK getInstance() {
        if (sInstance == null) {
            sInstance = new GameCenterSDK();
        }
        return sInstance;
    }

    /** The real SDK opens the game centre's leisure page; here the jump is only logged. */
    public void jumpLeisureSubject() {
        Log.d("GameCenterSDK", "jumpLeisureSubject");
    }
}
