/*
 * Declares static native routines from the PaperRec library; loading the class loads opencv_java
 * and then PaperRec, and the methods exchange paths, ints and int arrays.
 */
package com.example.testrec;

public class PaperRecNative {


    static {
        System.loadLibrary("opencv_java");
        System.loadLibrary("PaperRec");
    }

    public static native int nativeReadExamPaperModel(String InPath);

    public static native int nativeAnalysisPaperImage(String InPath);

    public static native int[] nativeGetSNumber();

    public static native int[] nativeGetPNumber();

    public static native int[] nativeGetAnswer(int NO);

}
