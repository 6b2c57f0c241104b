package com.google.ads;

/** Stand-in for the AdMob ad request (an outside ad service that is not rebuilt here). */
public class AdRequest {
	public enum ErrorCode {
		INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
	}
}
