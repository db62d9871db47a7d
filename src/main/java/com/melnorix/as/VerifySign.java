/*
 * Verifies a signature over streamed data through the aslib library. The signature goes to
 * AS_verifyInit up front, data follows through updateData, and finalData returns true only when
 * AS_verifyFinal returns 0.
 */
package com.melnorix.as;

import com.sun.jna.NativeLong;

public class VerifySign extends ASBase{

	public VerifySign(String appId, byte[] signData) throws VerifySignException{
		int ret = 0;
		// Both appId and the signature must be non-empty before any native call.
		if (appId == null || appId.length() < 1 || signData == null || signData.length < 1) {
			throw new VerifySignException("appId or signData is null");
		}
		NativeLong len = new NativeLong(signData.length);
		ret = ASLibrary.INSTANCE.AS_verifyInit(appId, signData, len, ppctx);
		if (ret != 0) {
			throw new VerifySignException(ASLibrary.INSTANCE.AS_getErrMsg(ret));
		}
		System.out.println("create verifysign context ok");
		// Reads the handle the init call wrote, which all later calls use.
		pctx = ppctx.getValue();
	}
	
	
	
	public boolean updateData(byte[] inData) throws VerifySignException{
		int ret = 0;
		if(inData == null || inData.length == 0){
			// Null or empty input reports success without a native call.
			return true;
		}
		NativeLong inLen = new NativeLong(inData.length);
		try {
			ret = ASLibrary.INSTANCE.AS_verifyUpdate(pctx, inData, inLen);
			if(ret == 0){
				return true;
			}else{
				// A native error code yields false; only Java-side exceptions throw.
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		    throw new VerifySignException("verify update data error: "+e.getMessage());
		}

	}
	
	public boolean finalData() throws VerifySignException{
		int ret = 0;

		try {
			ret = ASLibrary.INSTANCE.AS_verifyFinal(pctx);
			if (ret == 0) {
				return true;
			}else{
				// Any non-zero code prints the library's message and returns false rather than
				// throwing.
				System.out.println( ASLibrary.INSTANCE.AS_getErrMsg(ret));
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new VerifySignException("verify final data error:"+e.getMessage());
		}
	}

	public void freeResource() throws VerifySignException{
		int ret = 0;
		try {
			ret = ASLibrary.INSTANCE.AS_cleanup(pctx);
		} catch (Exception e) {
			e.printStackTrace();
			throw new  VerifySignException("verify free resource error:"+e.getMessage());
		}
	}

}
