/*
 * Binds the native library loaded as aslib through JNA. Each operation streams: an Init call
 * writes a context handle through a PointerByReference, Update calls feed data, and a Final call
 * finishes. AS_cleanup releases the context, and AS_getErrMsg turns a non-zero return code into
 * text.
 */
package com.melnorix.as;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.LongByReference;
import com.sun.jna.ptr.PointerByReference;

public interface ASLibrary extends Library{
	ASLibrary INSTANCE = Native.loadLibrary(
	        	"aslib", ASLibrary.class);
	int AS_signInit(String appId, int flag, PointerByReference ppctx);
	int AS_signUpdate(Pointer ppctx, byte[] data, NativeLong len);
	int AS_signFinal(Pointer ppctx, byte[] sign, LongByReference signlen);
	
	int AS_verifyInit(String appId, byte[] sign,NativeLong signLen, PointerByReference ppctx);
	int AS_verifyUpdate(Pointer ppctx, byte[] data, NativeLong len);
	int AS_verifyFinal(Pointer ppctx);
	
	int AS_encInit(String appId , int flag, PointerByReference ppctx);
	/**
	 * The LongByReference carries the output capacity in and the written length out.
	 */
	int AS_encUpdate(Pointer ppctx,byte[] plain,NativeLong plainlen,byte[] secret, LongByReference secretlen);
	int AS_encFinal(Pointer ppctx,byte[]  secret, LongByReference secretlen);
	
	int AS_decInit(String appId ,PointerByReference ppctx);
	int AS_decUpdate(Pointer ppctx,byte[] secret,NativeLong secretlen,byte[] plain, LongByReference plainlen);
	int AS_decFinal(Pointer ppctx,byte[]  plain, LongByReference plainlen);
	
	int AS_cleanup(Pointer ppctx);	
	String AS_getErrMsg(int errNo);
}
