/*
 * Wraps a JsonMapper to turn JSON text into typed objects and objects back into JSON text.
 */
package com.zalsavo.faar.service.common;

import com.zalsavo.faar.json.JsonMapper;
import com.zalsavo.faar.json.JsonWriteException;

public class JsonService {
	private final JsonMapper mapper;
	private static final org.slf4j.Logger log = org.slf4j.LoggerFactory
			.getLogger(JsonService.class);

	public JsonService(JsonMapper mapper) {
		this.mapper = mapper;
	}

	/**
	 * Any failure during parsing is logged and swallowed, so callers get null instead of an
	 * exception and must null-check the result.
	 */
	public final <T> T readValue(String jsonData, Class<T> clazz) {
		T returnValue = null;
		try {
			returnValue = mapper.readValue(clazz, jsonData);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return returnValue;
	}

	/**
	 * Unlike readValue, write failures reach the caller as JsonWriteException.
	 */
	public final String toJson(Object obj) throws JsonWriteException {
		return mapper.writeValueAsString(obj);
	}

}
