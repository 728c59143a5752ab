// Stand-in for the native il2cpp patch loader that ships with the engine's build:
// it only logs the dir it is handed.
package io.github.noodle1983;

import android.util.Log;

public class Boostrap {
    public static void InitNativeLibBeforeUnityPlay(String dir) {
        Log.d("Boostrap", "InitNativeLibBeforeUnityPlay " + dir);
    }
}
