package com.lordara.motp.stub.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class FormUrlCodec {
	
	/**
	 * Splits an application/x-www-form-urlencoded body into its names and values, each URL-decoded.
	 * @param body name=value pairs joined by '&'
	 * @param encoding the charset the body was encoded in
	 */
	public static Map<String, String> decodeFormUrl(String body, String encoding) throws UnsupportedEncodingException {
		Map<String, String> params = new HashMap<String, String>();
		
		for (String pair : body.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = (eq < 0) ? pair : pair.substring(0, eq);
			String value = (eq < 0) ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(name, encoding), URLDecoder.decode(value, encoding));
		}
		return params;
	}
}
