/*
 * Registers itself on the root view's layout observer in the constructor and re-checks keyboard
 * state on every global layout pass. Listeners hear only transitions, so repeated layouts with the
 * keyboard still open or still closed stay silent. isOpened and lastKeyboardHeight carry state
 * between passes. Adding the first listener and removing the last one attach and detach the
 * observer.
 */
package com.tallario.video.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches a root view for the soft keyboard: when the visible part of the window shrinks by more
 * than a quarter of the root height, the keyboard counts as open.
 */
public class KeyboardUtils implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened(int keyboardHeightInPx);

        void onSoftKeyboardClosed(int keyboardHeightInPx);
    }

    /**
     * Callbacks iterate over a copy, so a listener may add or remove listeners from inside its own
     * callback without a ConcurrentModificationException.
     */
    private final List<SoftKeyboardStateListener> listeners = new ArrayList<>();
    private final View rootView;
    private boolean isOpened;
    /**
     * Kept from the opening pass because by the time the keyboard closes, the current diff has
     * already dropped below the threshold.
     */
    private int lastKeyboardHeight;

    public KeyboardUtils(View rootView) {
        this.rootView = rootView;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        int height = rootView.getRootView().getHeight();
        // Example: root height 2000 px and visible frame 1200 px give a diff of 800, above 500, so
        // the keyboard counts as open.
        int heightDiff = height - r.height();
        if (!isOpened && heightDiff > height / 4) {
            isOpened = true;
            lastKeyboardHeight = heightDiff;
            for (SoftKeyboardStateListener l : new ArrayList<>(listeners)) {
                l.onSoftKeyboardOpened(heightDiff);
            }
        } else if (isOpened && heightDiff < height / 4) {
            isOpened = false;
            for (SoftKeyboardStateListener l : new ArrayList<>(listeners)) {
                l.onSoftKeyboardClosed(lastKeyboardHeight);
            }
        }
    }

    public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        if (listeners.isEmpty()) {
            ViewTreeObserver observer = rootView.getViewTreeObserver();
            // Removing first keeps the observer from holding this object twice, since the
            // constructor has already registered it.
            observer.removeOnGlobalLayoutListener(this);
            observer.addOnGlobalLayoutListener(this);
        }
        listeners.add(listener);
    }

    public void removeSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            // With no listeners left, layout passes are no longer checked; the next add
            // re-attaches.
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }
}
