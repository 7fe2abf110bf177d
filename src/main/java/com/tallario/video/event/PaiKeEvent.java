/*
 * Carries a single int type code; UPDATE_TYPE is the only code defined.
 */
package com.tallario.video.event;

public class PaiKeEvent {
    public static int UPDATE_TYPE = 10000;
    public int type;
    public PaiKeEvent(int type) {
        this.type = type;
    }
}
