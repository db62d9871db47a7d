/*
 * Checks round trips of signing with verification and of symmetric encryption with decryption,
 * feeding input in chunks split at different points on each side. It also checks that an empty
 * appId or empty input raises each class's own exception. Every object is released with
 * freeResource once its final call returns.
 */
package com.melnorix.as;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;

public class ASLibraryTest {
	private static final String APP_ID = "testApp";

	/**
	 * Fills 3000 bytes with i*7 cut to a byte, so the values vary; for example i = 40 gives 280,
	 * stored as 24.
	 */
	private static byte[] data() {
		byte[] data = new byte[3000];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (i * 7);
		}
		return data;
	}

	/**
	 * Splits the data at 1000 while signing splits at 100, showing that verification does not
	 * depend on matching the signer's chunk boundaries.
	 */
	private static boolean verify(byte[] signature, byte[] data) throws Exception {
		VerifySign verify = new VerifySign(APP_ID, signature);
		verify.updateData(Arrays.copyOfRange(data, 0, 1000));
		verify.updateData(Arrays.copyOfRange(data, 1000, data.length));
		boolean ok = verify.finalData();
		verify.freeResource();
		return ok;
	}

	@Test
	public void signThenVerify() throws Exception {
		byte[] data = data();
		Sign sign = new Sign(APP_ID, 0);
		assertTrue(sign.updateData(Arrays.copyOfRange(data, 0, 100)));
		assertTrue(sign.updateData(Arrays.copyOfRange(data, 100, data.length)));
		byte[] signature = sign.finalData();
		sign.freeResource();

		assertTrue(verify(signature, data));
		// Changing one byte after a passing check must make the same signature fail.
		data[2000]++;
		assertFalse(verify(signature, data));
	}

	@Test
	public void encryptThenDecrypt() throws Exception {
		byte[] data = data();
		ByteArrayOutputStream secret = new ByteArrayOutputStream();
		EncData enc = new EncData(APP_ID, 0);
		secret.write(enc.updateData(Arrays.copyOfRange(data, 0, 1000)));
		secret.write(enc.updateData(Arrays.copyOfRange(data, 1000, data.length)));
		secret.write(enc.finalData());
		enc.freeResource();

		// the IV arrives across the first two chunks
		byte[] s = secret.toByteArray();
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		DecData dec = new DecData(APP_ID);
		// The cuts at 10 and 500 differ from the encryption cuts at 1000, and every piece's output
		// is kept in order.
		plain.write(dec.updateData(Arrays.copyOfRange(s, 0, 10)));
		plain.write(dec.updateData(Arrays.copyOfRange(s, 10, 500)));
		plain.write(dec.updateData(Arrays.copyOfRange(s, 500, s.length)));
		plain.write(dec.finalData());
		dec.freeResource();
		assertArrayEquals(data, plain.toByteArray());
	}

	@Test
	public void rejectsEmptyAppIdAndInput() throws Exception {
		try {
			new Sign("", 0);
			fail("Sign with an empty appId");
		} catch (SignException expected) {
		}
		try {
			new EncData("", 0);
			fail("EncData with an empty appId");
		} catch (EncDataException expected) {
		}
		try {
			new DecData("");
			fail("DecData with an empty appId");
		} catch (DecDataException expected) {
		}
		// A valid appId is used here so that only the empty array can cause the failure.
		EncData enc = new EncData(APP_ID, 0);
		try {
			enc.updateData(new byte[0]);
			fail("EncData with empty input");
		} catch (EncDataException expected) {
		}
		enc.freeResource();
		DecData dec = new DecData(APP_ID);
		try {
			dec.updateData(new byte[0]);
			fail("DecData with empty input");
		} catch (DecDataException expected) {
		}
		dec.freeResource();
	}
}
