// Stand-in for SwipeBackLayout's SwipeBackActivity (me.imid.swipebacklayout.lib.app), not served here:
// an AppCompatActivity whose subclasses say with enableSliding() whether swipe-back is wanted; the
// stand-in offers no swipe gesture.
package me.imid.swipebacklayout.lib.app;

import android.support.v7.app.AppCompatActivity;

public class SwipeBackActivity extends AppCompatActivity {
    protected boolean enableSliding() {
        return true;
    }
}
