/*
 * Integer helpers: division rounded to nearest, and modular exponentiation by repeated squaring.
 */
package com.util;

public class Math {
	public static int roundDiv (int n1, int n2) {
		int n = n1/n2;
		// 8/3 gives 3, since remainder 2 exceeds 3/2 = 1.
		if (n1%n2 > n2/2)
			n++;
		return n;
	}
	
	public static long discrete_exp(long t, long u, long n)
	{
		long s = 1;
		while (u != 0)
		{
			if ((u & 1) != 0) s = (s*t) % n;
			u >>= 1;
			t = (t*t) % n;
		}
	    return s;
	}
}
