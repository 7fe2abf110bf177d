package com.tallario.video.paike.upload.controller;

/**
 * Base of the HTTP controllers: holds the listener their tasks report to.
 */
public abstract class OKHttpController<Listener> {
    protected Listener mListener;

    public void setListener(Listener listener) {
        mListener = listener;
    }
}
