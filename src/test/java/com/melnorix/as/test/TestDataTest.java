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
		try {
			testData.getFileData(testData.dir + "missing.txt");
			fail("a missing file");
		} catch (Exception expected) {
		}
	}
}
