/*
 * Decrypts a stream through the SafeToken library's asymmetric calls. The constructor opens a
 * context and keeps its handle in pctx. updateData and finalData decrypt into oversized buffers
 * and trim to the length the library reports, and freeResource passes the context to AS_cleanup.
 */
package com.melnorix.as;

import com.sun.jna.NativeLong;
import com.sun.jna.ptr.LongByReference;

public class AsymDecData extends ASBase{
	public AsymDecData(String appId) throws AsymDecDataException {
		int ret = 0;
		if (appId == null || appId.length() < 1) {
			throw new AsymDecDataException("appId is null");
		}
		try {
			ret = SafeTokenLibrary.INSTANCE.AS_asymDecInit(appId, ppctx);
			if (ret != 0) {
				throw new AsymDecDataException(SafeTokenLibrary.INSTANCE.GetErrMsg(ret));
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new AsymDecDataException("create asym dec context error: "+e.getMessage());
		}
		System.out.println("create asym dec context ok");
		// Reads the handle the init call wrote; later calls pass pctx, so without this they would
		// use the starting zero pointer.
		pctx = ppctx.getValue();

	}


	public byte[] updateData(byte[] inData) throws AsymDecDataException{
		if (inData == null || inData.length == 0) {
			throw new AsymDecDataException("input data is null");
		}
		int ret = 0;
		// The buffer is the input length plus MAX_LEN_ADD: 100 input bytes give 100 + 8192 = 8292
		// bytes of room.
		byte[] out = new byte[inData.length+MAX_LEN_ADD];
		LongByReference pOutLen = null;
		byte[] realOut = null;
		try {
			NativeLong inLen = new NativeLong(inData.length);
			long outLen = out.length;
			pOutLen  = new LongByReference(outLen);
			ret = SafeTokenLibrary.INSTANCE.AS_asymDecUpdate(pctx, inData, inLen, out, pOutLen);
			if (ret != 0) {
				// Caught just below and rethrown as AsymDecDataException with a prefix.
				throw new EncDataException(SafeTokenLibrary.INSTANCE.GetErrMsg(ret));
			}
		} catch (Exception e) {
			e.printStackTrace();
		    throw new AsymDecDataException("asym dec update data error: "+e.getMessage());
		}
		
		// Copies only the reported length, so a 120-byte result returns as a 120-byte array.
		realOut = new byte[(int)pOutLen.getValue()];
		System.arraycopy(out, 0, realOut, 0, realOut.length);
		return realOut;
	}
	
	public byte[] finalData() throws AsymDecDataException{
		int ret = 0;
		// With no new input, finalData gets MAX_LEN_ADD (8192) bytes of room.
		byte[] out = new byte[MAX_LEN_ADD];
		byte[] realOut = null;
		LongByReference pOutLen  = new LongByReference(out.length);
		try {
			ret = SafeTokenLibrary.INSTANCE.AS_asymDecFinal(pctx, out, pOutLen);
			if (ret != 0) {
				throw new EncDataException(SafeTokenLibrary.INSTANCE.GetErrMsg(ret));
			}
		} catch (Exception e) {
		     throw new AsymDecDataException("asym dec final data error: "+e.getMessage());
		}
		realOut = new byte[(int)pOutLen.getValue()];
		System.arraycopy(out, 0, realOut, 0, realOut.length);
		return realOut;
	}

	public void freeResource() throws AsymDecDataException {
		int ret = 0;
		try {
			ret = SafeTokenLibrary.INSTANCE.AS_cleanup(pctx);
		} catch (Exception e) {
			e.printStackTrace();
			throw new AsymDecDataException("asym dec free resource error:" + e.getMessage());
		}
	}

}
