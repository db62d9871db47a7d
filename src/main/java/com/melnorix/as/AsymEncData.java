/*
 * Encrypts a stream through the SafeToken library's asymmetric calls. The constructor opens a
 * context sized by dataLen, and setEncCert registers certificates of type 0 or 1 with that
 * context. updateData and finalData encrypt into oversized buffers trimmed to the reported length,
 * and freeResource passes the context to AS_cleanup.
 */
package com.melnorix.as;

import com.sun.jna.NativeLong;
import com.sun.jna.ptr.LongByReference;

public class AsymEncData extends ASBase{
	private byte[] decCert = null;
	private byte[] encCert = null;

	public AsymEncData(String appId,int secretLevel, long dataLen) throws AsymEncDataException {
		int ret = 0;
		if (appId == null || appId.length() < 1) {
			throw new AsymEncDataException("appId is null");
		}
		// NativeLong matches the platform's C long, so dataLen is passed at that width.
		NativeLong len = new NativeLong(dataLen);
		try {
			ret = SafeTokenLibrary.INSTANCE.AS_asymEncInit(appId, len, ppctx);
			if (ret != 0) {
				throw new EncDataException(SafeTokenLibrary.INSTANCE.GetErrMsg(ret));
			}
		} catch (Exception e) {
			e.printStackTrace();
		    throw new AsymEncDataException("create asym enc context error: "+e.getMessage());
		}
		System.out.println("create asym enc context ok");
		// Reads the handle the init call wrote; every later call uses pctx.
		pctx = ppctx.getValue();

	}


	public void setEncCert(int type, byte[] cert) throws AsymEncDataException{
		if (cert == null || cert.length == 0) {
			throw new AsymEncDataException("input cert data is null");
		}
		NativeLong certLen = new NativeLong(cert.length);
		int ret = 0;
		// Type 0 keeps the cert in encCert and type 1 in decCert, and both forward the same type;
		// any other value throws before a native call.
		switch(type){
		case 0://enc-cert
			encCert = cert;
			ret = SafeTokenLibrary.INSTANCE.AS_asymEncSetCert(pctx, type, cert, certLen);
			break;
		case 1://dec-cert
			decCert = cert;
			ret = SafeTokenLibrary.INSTANCE.AS_asymEncSetCert(pctx, type, cert, certLen);
			break;
		default:
			throw new AsymEncDataException("cert type param invalid");
		}
		// The field is already set by this point, so it holds the new cert even if the library
		// rejects it.
		if (ret != 0) {
			throw new AsymEncDataException(SafeTokenLibrary.INSTANCE.GetErrMsg(ret));
		}
		
	}
	public byte[] updateData(byte[] inData) throws AsymEncDataException{
		if (inData == null || inData.length == 0) {
			throw new AsymEncDataException("input data is null");
		}
		int ret = 0;
		// Room is the input length plus MAX_LEN_ADD: 100 plaintext bytes give 8292 bytes of output
		// room.
		byte[] out = new byte[inData.length+MAX_LEN_ADD];
		LongByReference pOutLen = null;
		byte[] realOut = null;
		try {
			NativeLong inLen = new NativeLong(inData.length);
			long outLen = out.length;
			pOutLen = new LongByReference(outLen);
			ret = SafeTokenLibrary.INSTANCE.AS_asymEncUpdate(pctx, inData, inLen, out, pOutLen);
			if (ret != 0) {
				throw new EncDataException(SafeTokenLibrary.INSTANCE.GetErrMsg(ret));
			}
		} catch (Exception e) {
			e.printStackTrace();
		    throw new AsymEncDataException("asym enc update data error: "+e.getMessage());
		}
		// Trims to the length the library wrote; for example, 8292 bytes of room with 256 written
		// yields a 256-byte array.
		realOut = new byte[(int)pOutLen.getValue()];
		System.arraycopy(out, 0, realOut, 0, realOut.length);
		return realOut;
	}
	
	public byte[] finalData() throws AsymEncDataException{
		int ret = 0;
		// finalData gets a fixed MAX_LEN_ADD (8192) bytes of room.
		byte[] out = new byte[MAX_LEN_ADD];
		LongByReference  pOutLen = new LongByReference(out.length);

		byte[] realOut = null;
		try {
			ret = SafeTokenLibrary.INSTANCE.AS_asymEncFinal(pctx, out, pOutLen);
			if (ret != 0) {
				throw new EncDataException(SafeTokenLibrary.INSTANCE.GetErrMsg(ret));
			}
		} catch (Exception e) {
		     throw new AsymEncDataException("asym enc final data error: "+e.getMessage());
		}
		realOut = new byte[(int)pOutLen.getValue()];
		System.arraycopy(out, 0, realOut, 0, realOut.length);
		return realOut;
	}

	public void freeResource() throws AsymEncDataException {
		int ret = 0;
		try {
			ret = SafeTokenLibrary.INSTANCE.AS_cleanup(pctx);
		} catch (Exception e) {
			e.printStackTrace();
			throw new AsymEncDataException("asym enc free resource error:" + e.getMessage());
		}
	}

}
