package com.handmark.pulltorefresh.library.a;

public class d {

	public static void a(String tag, String msg) {
	}
}
