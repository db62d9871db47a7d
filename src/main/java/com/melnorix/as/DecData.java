/*
 * Decrypts a stream through the aslib library. updateData and finalData each call the native
 * function twice: first with a null buffer and zero length so it reports the needed size, then
 * with an array of exactly that size, which is returned untrimmed. freeResource passes the context
 * to AS_cleanup.
 */
package com.melnorix.as;

import com.sun.jna.NativeLong;
import com.sun.jna.ptr.LongByReference;

public class DecData extends ASBase {
	public DecData(String appId) throws DecDataException {
		int ret = 0;
		if (appId == null || appId.length() < 1) {
			throw new DecDataException("appId is null");
		}
		try {
			ret = ASLibrary.INSTANCE.AS_decInit(appId, ppctx);
			if (ret != 0) {
				// Caught below and rethrown as DecDataException with a prefix, so callers of the
				// constructor see DecDataException.
				throw new EncDataException(ASLibrary.INSTANCE.AS_getErrMsg(ret));
			}
		} catch (Exception e) {
			e.printStackTrace();
		    throw new DecDataException("create dec context error: "+e.getMessage());
		}
		System.out.println("create dec context ok");
		// Reads the handle the init call wrote; all later calls pass pctx.
		pctx = ppctx.getValue();

	}

	public byte[] updateData(byte[] inData) throws DecDataException{
		if (inData == null || inData.length == 0) {
			throw new DecDataException("dec input data is null");
		}
		int ret = 0;
		byte[] out = null;
		try {
			NativeLong inLen = new NativeLong(inData.length);
			long outLen = 0;
			LongByReference pOutLen  = new LongByReference(outLen);
			// first call with no buffer only reports the needed output length
			ret = ASLibrary.INSTANCE.AS_decUpdate(pctx, inData, inLen, out, pOutLen);
			// Besides 0, AS_ERROR_TOO_SHORT is accepted because it answers the null-buffer size
			// query; any other code aborts.
			if (ret != 0 && ret != AS_ERROR_TOO_SHORT) {
				throw new DecDataException(ASLibrary.INSTANCE.AS_getErrMsg(ret));
			}
			// pOutLen now holds the size and serves as the capacity for the second call; a
			// reported 48, for example, yields a 48-byte array.
			out = new byte[(int)pOutLen.getValue()];
			ret = ASLibrary.INSTANCE.AS_decUpdate(pctx, inData, inLen, out, pOutLen);
			if (ret != 0) {
				throw new DecDataException(ASLibrary.INSTANCE.AS_getErrMsg(ret));
			}
		} catch (Exception e) {
			e.printStackTrace();
		    throw new DecDataException("dec update error: "+e.getMessage());
		}
		return out;
	}
	
	public byte[] finalData() throws DecDataException{
		int ret = 0;
		byte[] out = null;
		try {
			long outLen = 0;
			LongByReference pOutLen  = new LongByReference(outLen);
			// first call with no buffer only reports the needed output length
			ret = ASLibrary.INSTANCE.AS_decFinal(pctx, out, pOutLen);
			if (ret != 0 && ret != AS_ERROR_TOO_SHORT) {
				throw new DecDataException(ASLibrary.INSTANCE.AS_getErrMsg(ret));
			}
			// Sized from the final call's own report, independent of earlier updateData calls.
			out = new byte[(int)pOutLen.getValue()];
			ret = ASLibrary.INSTANCE.AS_decFinal(pctx, out, pOutLen);
			if (ret != 0) {
				throw new DecDataException(ASLibrary.INSTANCE.AS_getErrMsg(ret));
			}
		} catch (Exception e) {
			e.printStackTrace();
		     throw new DecDataException("dec final error: "+e.getMessage());
		}
		return out;
	}

	public void freeResource() throws EncDataException {
		int ret = 0;
		try {
			ret = ASLibrary.INSTANCE.AS_cleanup(pctx);
		} catch (Exception e) {
			e.printStackTrace();
			throw new EncDataException("dec free resource error:" + e.getMessage());
		}
	}
}
