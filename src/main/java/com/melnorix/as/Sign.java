/*
 * Signs a stream through the aslib library. The constructor opens a context with appId and a type
 * flag, and updateData feeds chunks and reports native success as a boolean. finalData fetches the
 * signature with a size query followed by a sized call, and freeResource releases the context.
 */
package com.melnorix.as;

import com.sun.jna.NativeLong;
import com.sun.jna.ptr.LongByReference;

public class Sign extends ASBase{

	public Sign(String appId, int type) throws SignException{
		int ret = 0;
		if (appId == null || appId.length() < 1) {
			throw new SignException("appId is null");
		}
		// Called outside any try, so a failed init throws the bare native message.
		ret = ASLibrary.INSTANCE.AS_signInit(appId, type, ppctx);
		if (ret != 0) {
			throw new SignException(ASLibrary.INSTANCE.AS_getErrMsg(ret));
		}
		System.out.println("create sign context ok");
		pctx = ppctx.getValue();
	}
	
	
	
	public boolean updateData(byte[] inData) throws SignException{
		int ret = 0;
		if(inData == null || inData.length == 0){
			// Null or empty input reports success without reaching the native context.
			return true;
		}
		NativeLong inLen = new NativeLong(inData.length);
		try {
			ret = ASLibrary.INSTANCE.AS_signUpdate(pctx, inData, inLen);
			if(ret == 0){
				return true;
			}else{
				// A native error code yields false, not an exception.
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		    throw new SignException("sign update data error: "+e.getMessage());
		}

	}
	
	public byte[] finalData() throws SignException{
		int ret = 0;
		long outLen = 0;
		LongByReference plen  = new LongByReference(outLen);
		byte[]  outData = null;
		try {
			// first call with no buffer only reports the needed signature length
			ret = ASLibrary.INSTANCE.AS_signFinal(pctx, outData, plen);
			// AS_ERROR_TOO_SHORT answers the null-buffer query, leaving the signature length in
			// plen.
			if (ret != 0 && ret != AS_ERROR_TOO_SHORT) {
				throw new SignException(ASLibrary.INSTANCE.AS_getErrMsg(ret));
			}
			outData = new byte[(int)plen.getValue()];
			ret = ASLibrary.INSTANCE.AS_signFinal(pctx, outData, plen);
			if (ret != 0) {
				throw new SignException(ASLibrary.INSTANCE.AS_getErrMsg(ret));
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new SignException("sign final data error:"+e.getMessage());
		}
		return outData;
	}

	public void freeResource() throws SignException{
		int ret = 0;
		try {
			ret = ASLibrary.INSTANCE.AS_cleanup(pctx);
		} catch (Exception e) {
			e.printStackTrace();
			throw new  SignException("sign free resourc error: "+e.getMessage());
		}
	}
}
