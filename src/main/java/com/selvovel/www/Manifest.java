package com.selvovel.www;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
  public static final class permission {
    /**
     * Permission name is the package name plus a suffix, so renaming the package changes it.
     */
    public static final String JPUSH_MESSAGE="com.selvovel.www.permission.JPUSH_MESSAGE";
  }
}
