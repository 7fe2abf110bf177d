// Stand-in for Tencent LiteAV UGC's TXUGCBase (com.tencent.ugc.TXUGCBase), not served here: the UGC
// licence check. The stand-in has no licence service, so it always refuses.
package com.tencent.ugc;

import android.content.Context;
import android.util.Log;

public class TXUGCBase {
    private static final TXUGCBase INSTANCE = new TXUGCBase();

    public static TXUGCBase getInstance() {
        return INSTANCE;
    }

    public void setLicence(Context context, String url, String key) {
        Log.w("TXUGCBase", "licence refused: " + url);
    }
}
