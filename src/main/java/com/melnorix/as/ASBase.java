/*
 * Holds the native context handle the wrappers share: ppctx receives it from an init call, then
 * pctx carries it.
 */
package com.melnorix.as;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

public class ASBase {
	protected int ctx  = 0; 
	protected Pointer pctx;
	PointerByReference ppctx;
	
	protected final int AS_ERROR_TOO_SHORT = 0xfffff82b;
	protected final int SF_ERROR_TOO_SHORT = 0xfffff826;
	protected final int MAX_LEN_ADD = 8*1024;
	
	public ASBase(){
		pctx = new Pointer(ctx);
		ppctx = new PointerByReference(pctx);
			
	}
}
