/*
 * Returns the name of the method that called getCurrentMethodName, read from a new stack trace.
 */
package com.tallario.video.webview.utils;

public class SystemUtil {

    /***
     * 获取调用者的方法名
     */
    public static String getCurrentMethodName() {
        StackTraceElement[] stacks = new Throwable().getStackTrace();
        // Index 0 is getCurrentMethodName itself, so index 1 is its caller.
        String currentMethodName = stacks[1].getMethodName();
        return currentMethodName;
    }
}
