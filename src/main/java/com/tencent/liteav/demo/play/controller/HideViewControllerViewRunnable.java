package com.tencent.liteav.demo.play.controller;

import java.lang.ref.WeakReference;

/**
 * Hides the controls when the auto-hide delay runs out; holds the controller weakly.
 */
public class HideViewControllerViewRunnable implements Runnable {
    private final WeakReference<TCControllerLndScreen> mController;

    public HideViewControllerViewRunnable(TCControllerLndScreen controller) {
        mController = new WeakReference<>(controller);
    }

    @Override
    public void run() {
        TCControllerLndScreen controller = mController.get();
        if (controller != null) {
            controller.hide();
        }
    }
}
