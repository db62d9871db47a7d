/*
 * Binds the native library loaded as SafeToken through JNA for the asymmetric encrypt and decrypt
 * streams. Output calls take a buffer whose capacity is passed in the LongByReference, which
 * returns the written length.
 */
package com.melnorix.as;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.LongByReference;
import com.sun.jna.ptr.PointerByReference;

public interface SafeTokenLibrary extends Library{
	SafeTokenLibrary INSTANCE = Native.loadLibrary(
	        	"SafeToken", SafeTokenLibrary.class);

	/* asymmetric enc */
	int AS_asymEncInit(String appId, NativeLong dataLen, PointerByReference ppctx);

	/**
	 * certType reaches here only as 0 or 1, from AsymEncData.setEncCert.
	 */
	int AS_asymEncSetCert(Pointer ppctx, int certType, byte[] certData, NativeLong certLen);

	int AS_asymEncUpdate(Pointer ppctx,byte[] plain,NativeLong plainlen,byte[] secret, LongByReference secretlen);

	int AS_asymEncFinal(Pointer ppctx,byte[]  secret, LongByReference secretlen);
	
	/* asymmetric dec */
	int AS_asymDecInit(String appId ,PointerByReference ppctx);

	int AS_asymDecUpdate(Pointer ppctx,byte[] secret,NativeLong secretlen,byte[] plain, LongByReference plainlen);

	int AS_asymDecFinal(Pointer ppctx,byte[]  plain, LongByReference plainlen);

	/* common */
	int AS_cleanup(Pointer ppctx);	

	/**
	 * Turns a non-zero return code into message text.
	 */
	String GetErrMsg(int errNo);
}
