/*
 * Loads the native h263 library when the class loads and declares one native call that takes a
 * source array, a length and an output size and returns bytes.
 */
package com.lanvetor;

public class H263 {
	  static {
		  System.loadLibrary("h263");
	  }
	  
	  public static native byte[] decompressFrame(byte[] source,int length,int outSize);
}
