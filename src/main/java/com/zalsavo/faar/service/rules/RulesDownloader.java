/*
 * Fetches a rules file over HTTP with a client supplied by the caller. The response body is
 * streamed into the given file only on status 200. It returns the version tag from the reply or,
 * if the reply has none, the version the caller passed in.
 */
package com.zalsavo.faar.service.rules;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RulesDownloader {
	private static final Logger log = LoggerFactory.getLogger(RulesDownloader.class);
	
	private final DefaultHttpClient httpClient;
	
	public RulesDownloader(DefaultHttpClient httpClient) {
		this.httpClient = httpClient;
	}
	
	/**
	 * Copies the body in 1024-byte chunks until read returns -1. It closes both the file and the
	 * body stream even if a read or write throws, so the caller's stream is already closed when
	 * this returns.
	 */
	private static void copyStream(FileOutputStream fos, HttpResponse response) throws IOException {
		InputStream is = response.getEntity().getContent();
		int size = 1024;
		byte[] buf = new byte[size];
		try {
			while(true){
				int i = is.read(buf);
				if (i == -1) {
					break;
				}
				fos.write(buf, 0, i);
			}
		}finally {
			fos.close();
			is.close();
		}
	}
	
	public final String download(String rulesUpdateUrl, String currentRulesVersion,
			FileOutputStream fos) throws IOException {
		HttpGet get = new HttpGet(rulesUpdateUrl);
		// The caller's current version is sent in a request header named ETag.
		get.addHeader("ETag", currentRulesVersion);
		HttpResponse response = httpClient.execute(get);
		int statusCode = response.getStatusLine().getStatusCode();
		String eTag;
		if (statusCode == 200) {
			copyStream(fos, response);
		} else {
			// On any other status the body is consumed and discarded, which releases the
			// connection, and the file is left untouched.
			EntityUtils.consume(response.getEntity());
		}
		Header tagHeader = response.getFirstHeader("Etag");
		// With no tag in the reply the passed version comes back unchanged, so for example a
		// non-200 reply without a tag reports no new version.
		if (tagHeader == null) {
			eTag = currentRulesVersion;
		} else {
			eTag = tagHeader.getValue();
		}

		return eTag;
	}
}
