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
		// offline() lowers this delay, so it is restored here or the short retries carry into the
		// next test.
		ParseRequest.setDefaultInitialRetryDelay(ParseRequest.DEFAULT_INITIAL_RETRY_DELAY);
	}

	/** Parse set up again against a closed port, as with no network: each request soon fails. */
	public static void offline(android.content.Context context) {
		reset();
		// A 1 ms first retry delay makes requests to the closed port give up quickly.
		ParseRequest.setDefaultInitialRetryDelay(1);
		Parse.initialize(new Parse.Configuration.Builder(context).applicationId("YOUR_PARSE_APPLICATION_ID")
				.clientKey("YOUR_PARSE_CLIENT_KEY").server("http://127.0.0.1:9/parse/").build());
	}
}
