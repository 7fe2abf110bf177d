/*
 * Carries an update type code together with a list position.
 */
package com.tallario.video.event;

public class DiscoveryEvent {
    public static int UPDATE_TYPE = 10000;
    public int type;
    public int pos;
    public DiscoveryEvent(int type,int pos) {
        this.type = type;
        this.pos = pos;
    }
}
