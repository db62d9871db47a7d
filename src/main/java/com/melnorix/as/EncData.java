/*
 * Encrypts a stream through the aslib library, opening the context with appId and secretLevel
 * passed to AS_encInit. updateData and finalData use a two-call pattern: a null buffer first, so
 * the library reports the output size in pOutLen, then an array of that size, returned whole.
 * freeResource passes the context to AS_cleanup.
 */
package com.melnorix.as;

import com.sun.jna.NativeLong;
import com.sun.jna.ptr.LongByReference;

public class EncData extends ASBase {


	public EncData(String appId, int secretLevel) throws EncDataException {
		int ret = 0;
		// An empty appId is rejected like null, before any native call.
		if (appId == null || appId.length() < 1) {
			throw new EncDataException("appId is null");
		}
		try {
			ret = ASLibrary.INSTANCE.AS_encInit(appId, secretLevel, ppctx);
			if (ret != 0) {
				throw new EncDataException(ASLibrary.INSTANCE.AS_getErrMsg(ret));
			}
		} catch (Exception e) {
			e.printStackTrace();
		    throw new EncDataException("create enc context error: "+e.getMessage());
		}
		System.out.println("create enc context ok");
		// Reads the handle the init call wrote; without it, later calls would pass the starting
		// zero pointer.
		pctx = ppctx.getValue();

	}


	public byte[] updateData(byte[] inData) throws EncDataException{
		if (inData == null || inData.length == 0) {
			throw new EncDataException("input data is null");
		}
		int ret = 0;
		byte[] out = null;
		try {
			NativeLong inLen = new NativeLong(inData.length);
			long outLen = 0;
			LongByReference pOutLen  = new LongByReference(outLen);
			// first call with no buffer only reports the needed output length
			ret = ASLibrary.INSTANCE.AS_encUpdate(pctx, inData, inLen, out, pOutLen);
			// AS_ERROR_TOO_SHORT is the expected answer to the size query, so only other non-zero
			// codes abort.
			if (ret != 0 && ret != AS_ERROR_TOO_SHORT) {
				throw new EncDataException(ASLibrary.INSTANCE.AS_getErrMsg(ret));
			}
			// A reported 32, for example, gives a 32-byte array, and pOutLen's 32 tells the
			// library its capacity.
			out = new byte[(int)pOutLen.getValue()];
			ret = ASLibrary.INSTANCE.AS_encUpdate(pctx, inData, inLen, out, pOutLen);
			if (ret != 0) {
				throw new EncDataException(ASLibrary.INSTANCE.AS_getErrMsg(ret));
			}
		} catch (Exception e) {
			e.printStackTrace();
		    throw new EncDataException("enc update data error: "+e.getMessage());
		}
		return out;
	}
	
	public byte[] finalData() throws EncDataException{
		int ret = 0;
		byte[] out = null;
		long outLen = 0;
		LongByReference pOutLen  = new LongByReference(outLen);
		try {
			// first call with no buffer only reports the needed output length
			ret = ASLibrary.INSTANCE.AS_encFinal(pctx, out, pOutLen);
			if (ret != 0 && ret != AS_ERROR_TOO_SHORT) {
				throw new EncDataException(ASLibrary.INSTANCE.AS_getErrMsg(ret));
			}
			out = new byte[(int)pOutLen.getValue()];
			ret = ASLibrary.INSTANCE.AS_encFinal(pctx, out, pOutLen);
			if (ret != 0) {
				throw new EncDataException(ASLibrary.INSTANCE.AS_getErrMsg(ret));
			}
		} catch (Exception e) {
		     // Unlike updateData, this path rethrows without printing the stack trace.
		     throw new EncDataException("enc final data error: "+e.getMessage());
		}
		return out;
	}

	public void freeResource() throws EncDataException {
		int ret = 0;
		try {
			ret = ASLibrary.INSTANCE.AS_cleanup(pctx);
		} catch (Exception e) {
			e.printStackTrace();
			throw new EncDataException("enc free resource error:" + e.getMessage());
		}
	}
}
