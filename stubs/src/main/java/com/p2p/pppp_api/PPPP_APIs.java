// Replacement of the PPPP P2P library's API class: only its version number, which here is the stand-in's own (1.0.0.0).
package com.p2p.pppp_api;

public class PPPP_APIs {
	/** Version as four bytes, most significant first: 1.0.0.0. */
	public static int ms_verAPI = 0x01000000;
}
