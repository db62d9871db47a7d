/*
 * Checks that TestData reads back exactly what it saved, that getPolicy returns a saved file's
 * text by name within dir, and that reading a missing file throws.
 */
package com.melnorix.as.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Test;

public class TestDataTest {
	@Test
	public void saveThenRead() throws Exception {
		TestData testData = new TestData("security-test");
		new File(testData.dir).mkdirs();
		byte[] data = "policy: allow".getBytes();
		testData.saveFileData(testData.dir + "policy.txt", data);
		assertArrayEquals(data, testData.getFileData(testData.dir + "policy.txt"));
		assertEquals("policy: allow", testData.getPolicy("policy.txt"));
		// a file larger than one read
		byte[] big = new byte[150 * 1024];
		// Setting only the last of 150 KiB of zeros makes any read that stops early fail the
		// comparison.
		big[big.length - 1] = 7;
		testData.saveFileData(testData.dir + "big.bin", big);
		assertArrayEquals(big, testData.getFileData(testData.dir + "big.bin"));
		try {
			testData.getFileData(testData.dir + "missing.txt");
			fail("a missing file");
		} catch (Exception expected) {
		}
	}
}
