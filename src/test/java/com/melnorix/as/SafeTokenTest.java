/*
 * Checks asymmetric encryption to the certificate stored as SAFETOKEN_DIR/testApp.crt and
 * decryption under the same appId, with both input and ciphertext cut into uneven chunks. It also
 * checks rejection of a bad cert type, an unreadable cert, encryption with no cert set and an
 * appId without a key.
 */
package com.melnorix.as;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;

import com.melnorix.as.test.TestData;

public class SafeTokenTest {
	private static final String APP_ID = "testApp";

	private static byte[] cert() throws Exception {
		return new TestData().getFileData(System.getenv("SAFETOKEN_DIR") + "/" + APP_ID + ".crt");
	}

	@Test
	public void asymEncryptThenDecrypt() throws Exception {
		byte[] data = new byte[5000];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (i * 13);
		}
		ByteArrayOutputStream secret = new ByteArrayOutputStream();
		// The length argument is the whole input, 5000, although the input arrives as chunks of
		// 2000 and 3000.
		AsymEncData enc = new AsymEncData(APP_ID, 0, data.length);
		enc.setEncCert(0, cert());
		secret.write(enc.updateData(Arrays.copyOfRange(data, 0, 2000)));
		secret.write(enc.updateData(Arrays.copyOfRange(data, 2000, data.length)));
		secret.write(enc.finalData());
		enc.freeResource();

		// the header arrives across the first three chunks
		byte[] s = secret.toByteArray();
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		AsymDecData dec = new AsymDecData(APP_ID);
		plain.write(dec.updateData(Arrays.copyOfRange(s, 0, 2)));
		plain.write(dec.updateData(Arrays.copyOfRange(s, 2, 100)));
		plain.write(dec.updateData(Arrays.copyOfRange(s, 100, 1000)));
		plain.write(dec.updateData(Arrays.copyOfRange(s, 1000, s.length)));
		plain.write(dec.finalData());
		dec.freeResource();
		// The output from all four updateData calls and finalData, joined in order, must equal the
		// original.
		assertArrayEquals(data, plain.toByteArray());
	}

	@Test
	public void rejectsBadCertTypeMissingCertAndUnknownKey() throws Exception {
		AsymEncData enc = new AsymEncData(APP_ID, 0, 10);
		try {
			enc.setEncCert(2, cert());
			fail("cert type 2");
		} catch (AsymEncDataException expected) {
		}
		try {
			enc.setEncCert(0, "not a certificate".getBytes());
			fail("a cert the token refuses");
		} catch (AsymEncDataException expected) {
		}
		try {
			// Both setEncCert calls above threw, and the test expects that neither left a cert in
			// place, so this call must fail.
			enc.updateData(new byte[10]);
			fail("no enc-cert set");
		} catch (AsymEncDataException expected) {
		}
		enc.freeResource();
		try {
			new AsymDecData("noSuchApp");
			fail("no key for the appId");
		} catch (AsymDecDataException expected) {
		}
	}
}
