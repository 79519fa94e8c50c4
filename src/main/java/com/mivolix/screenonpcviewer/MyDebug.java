/*
 * Holds one compile-time flag, LOG, which is set to false.
 */
package com.mivolix.screenonpcviewer;

public class MyDebug {
    public static final boolean LOG = false;
}
