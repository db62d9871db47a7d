package com.melnorix.as.test;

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
        if (f.isDirectory()) {
            dir = winRoot + subDir + "/";
        } else {
            dir = linuxRoot + subDir + "/";
        }
        System.out.println("test data path: " + dir);
    }

    public String getPolicy(String policyName) throws Exception {
        String file = dir + policyName;
        policy = new String(getFileData(file));
        return policy;
    }

    public byte[] getFileData(String filePath) throws Exception {

        File f = null;
        FileInputStream fi = null;
        byte[] content = new byte[100 * 1024];
        byte[] ret = null;
        f = new File(filePath);
        if (f.exists() == false) {
            throw new Exception("file not exists" + filePath);
        }
        try {
            fi = new FileInputStream(f);
            int len = fi.read(content);
            // an empty file yields -1
            if (len < 0) {
                len = 0;
            }
            ret = new byte[len];
            System.arraycopy(content, 0, ret, 0, len);
        } catch (Exception e) {
            e.printStackTrace();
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

    public void saveFileData(String filePath, byte[] data) {
        File f = new File(filePath);
        FileOutputStream fos = null;
        System.out.println("save file :" + filePath);
        if (f.exists() == false) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            fos = new FileOutputStream(f);
            fos.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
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
