/*
 * Builds file paths under a platform-dependent test-data root and reads or writes whole files as
 * bytes. The subDir constructor sets dir, and getPolicy depends on it because it joins dir with a
 * file name and reads through getFileData. getPolicy also keeps the decoded text in policy.
 */
package com.melnorix.as.test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class TestData {
    public String policy = "";
    public String dir = null;

    public String winRoot = "c:/testData/";
    public String linuxRoot = "/tmp/testData/";

    public TestData() {
    }

    public TestData(String subDir) throws Exception {
        File f = new File("C:\\");
        // An existing C:\ directory is taken to mean Windows. For example, subDir "acl" gives
        // "c:/testData/acl/" there and "/tmp/testData/acl/" elsewhere.
        if (f.isDirectory()) {
            dir = winRoot + subDir + "/";
        } else {
            dir = linuxRoot + subDir + "/";
        }
        System.out.println("test data path: " + dir);
    }

    public String getPolicy(String policyName) throws Exception {
        String file = dir + policyName;
        // Bytes are decoded with the platform default charset.
        policy = new String(getFileData(file));
        return policy;
    }

    public byte[] getFileData(String filePath) throws Exception {

        File f = null;
        FileInputStream fi = null;
        // Reusable 100 KiB chunk buffer; larger files are read in several passes.
        byte[] content = new byte[100 * 1024];
        byte[] ret = null;
        f = new File(filePath);
        if (f.exists() == false) {
            throw new Exception("file not exists" + filePath);
        }
        try {
            fi = new FileInputStream(f);
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            int len;
            // read on to the end: one read may return less than the file holds
            while ((len = fi.read(content)) > 0) {
                all.write(content, 0, len);
            }
            ret = all.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (fi != null) {
                    fi.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public void saveFileData(String filePath, byte[] data) throws IOException {
        File f = new File(filePath);
        FileOutputStream fos = null;
        System.out.println("save file :" + filePath);
        if (f.exists() == false) {
            try {
                // A failure here is only printed; opening the stream below then raises the error.
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            fos = new FileOutputStream(f);
            // Opening without append replaces any existing content.
            fos.write(data);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Close errors are printed, not thrown.
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
