package com.obrotia.api;

import org.apache.http.client.methods.HttpPost;

/**
 * A class extending {@link HttpEntityEnclosingRequestBase} that implements POST
 * method.
 */
public class PostRequest extends HttpPost {

	public PostRequest(final String url) {
		super(url);
	}


	/**
	 * Always reports "POST", the same value HttpPost itself uses.
	 */
	@Override
	public String getMethod() {
		return "POST";
	}
}
