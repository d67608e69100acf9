/*
 * Compile-time switches; LOG_COUT is always false because it ANDs DEBUG with false.
 */
package com.quavemex.paopaoxiong;

public class ReleaseConfig {
	public final static boolean DEBUG = false ;
	public final static boolean LOG_COUT = DEBUG && false ;
}
