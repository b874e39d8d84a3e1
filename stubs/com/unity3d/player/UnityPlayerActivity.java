// Stand-in for the Unity engine's player activity, which is neither served nor rebuilt here:
// it only does what MainActivity relies on.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The engine's player makes the started activity the one the game's scripts reach.
        UnityPlayer.currentActivity = this;
    }
}
