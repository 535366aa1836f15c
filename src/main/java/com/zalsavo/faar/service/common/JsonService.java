package com.zalsavo.faar.service.common;

import com.zalsavo.faar.json.JsonMapper;
import com.zalsavo.faar.json.JsonWriteException;

public class JsonService {
	private final JsonMapper mapper;
	private static final a.a.b_2 log = a.a.c
			.a(JsonService.class);

	public JsonService(JsonMapper mapper) {
		this.mapper = mapper;
	}

	/**
	 * Returns null after logging on any read failure. A caller cannot tell this from JSON whose
	 * value is null.
	 */
	public final <T> T readValue(String jsonData, Class<T> clazz) {
		T returnValue = null;
		try {
			returnValue = (T) mapper.readValue(clazz, jsonData);
		} catch (Exception e) {
			log.a(e.getMessage(), e);
		}
		return returnValue;
	}

	/**
	 * Unlike readValue(), write failures propagate to the caller.
	 */
	public final String toJson(Object obj) throws JsonWriteException {
		return mapper.writeValueAsString(obj);
	}

}
