// Example: runs every job of the library over the file named on the command line (see README.md).

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import com.melnorix.as.AsymDecData;
import com.melnorix.as.AsymEncData;
import com.melnorix.as.DecData;
import com.melnorix.as.EncData;
import com.melnorix.as.Sign;
import com.melnorix.as.VerifySign;
import com.melnorix.as.test.TestData;

/**
 * Runs each job of the library once over one file, saving the signature and both ciphertexts next
 * to it and printing whether each check passed.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		// The file path must be the first argument; with none, args[0] throws
		// ArrayIndexOutOfBoundsException before any work starts.
		String file = args[0];
		String appId = "testApp";
		TestData testData = new TestData();
		byte[] data = testData.getFileData(file);

		Sign sign = new Sign(appId, 0);
		sign.updateData(data);
		byte[] signature = sign.finalData();
		sign.freeResource();
		testData.saveFileData(file + ".sign", signature);
		// Verification takes the signature from memory rather than from the saved .sign file, and
		// must be fed the same bytes the signer saw.
		VerifySign verify = new VerifySign(appId, signature);
		verify.updateData(data);
		boolean verified = verify.finalData();
		verify.freeResource();

		EncData enc = new EncData(appId, 0);
		// Java evaluates arguments left to right, so updateData runs before finalData and its
		// output comes first in the joined ciphertext.
		byte[] secret = join(enc.updateData(data), enc.finalData());
		enc.freeResource();
		testData.saveFileData(file + ".enc", secret);
		DecData dec = new DecData(appId);
		byte[] plain = join(dec.updateData(secret), dec.finalData());
		dec.freeResource();

		AsymEncData asymEnc = new AsymEncData(appId, 0, data.length);
		// If SAFETOKEN_DIR is unset, the string concatenation yields a path starting with null/.
		asymEnc.setEncCert(0, testData.getFileData(System.getenv("SAFETOKEN_DIR") + "/" + appId + ".crt"));
		byte[] asymSecret = join(asymEnc.updateData(data), asymEnc.finalData());
		asymEnc.freeResource();
		testData.saveFileData(file + ".asym", asymSecret);
		AsymDecData asymDec = new AsymDecData(appId);
		byte[] asymPlain = join(asymDec.updateData(asymSecret), asymDec.finalData());
		asymDec.freeResource();

		System.out.println("signature verified: " + verified);
		System.out.println("decryption gave the file back: " + Arrays.equals(data, plain));
		System.out.println("asym decryption gave the file back: " + Arrays.equals(data, asymPlain));
	}

	private static byte[] join(byte[] first, byte[] last) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(first, 0, first.length);
		out.write(last, 0, last.length);
		return out.toByteArray();
	}
}
