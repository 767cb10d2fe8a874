package com.landicorp.util;

public class JBigCompress {
    /**
     * input 传入待压缩的流
     * return 返回输出流
     */
    public native static byte[] compress(byte[] input);

    /**
     * input 传入待解压的流
     * output 解压输出
     * return 解压结果
     */
    public native static boolean decompress(byte[] input, String output);

    static {
        // The native library loads when the class initialises; compress and decompress need it.
        System.loadLibrary("jbigcompress_jni");
    }
}
