package com.google.ads;

/** Stand-in for the AdMob ad type (an outside ad service that is not rebuilt here). */
public interface Ad {
	boolean isReady();
}
