/*
 * Permission name strings kept as static constants under a nested permission class, in the shape
 * of an Android generated Manifest class.
 */
package com.tallario.video;

public final class Manifest {
  public static final class permission {
    /**
     * Unlike the others, this name does not start with the application id.
     */
    public static final String video = "getui.permission.GetuiService.com.nandu.video";
    public static final String C2D_MESSAGE = "com.tallario.video.permission.C2D_MESSAGE";
    public static final String MIPUSH_RECEIVE = "com.tallario.video.permission.MIPUSH_RECEIVE";
    public static final String MESSAGE = "com.tallario.video.push.permission.MESSAGE";
    public static final String PROCESS_PUSH_MSG = "com.tallario.video.permission.PROCESS_PUSH_MSG";
    public static final String PUSH_PROVIDER = "com.tallario.video.permission.PUSH_PROVIDER";
    public static final String PUSH_WRITE_PROVIDER = "com.tallario.video.permission.PUSH_WRITE_PROVIDER";
  }
}
