package com.parse;

/**
 * Test helper: Parse keeps its setup in statics that outlive one Robolectric test, and a second
 * Parse.initialize in one JVM throws, so each test resets it before the app starts again.
 */
public class ParseTestReset {

	public static void reset() {
		if (Parse.eventuallyQueue != null) {
			Parse.eventuallyQueue.pause();
		}
		if (Parse.isInitialized()) {
			Parse.destroy();
		}
	}
}
