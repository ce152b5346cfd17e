package com.example.testrec;

/** Automatically generated file. DO NOT MODIFY 自动生成的文件，不要修改！*/
public final class BuildConfig {
    public final static boolean DEBUG = false;
}
