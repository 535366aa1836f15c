/*
 * Converts HTTP bodies to and from objects by way of the JSON mapper: read buffers the whole body,
 * decodes it as UTF-8 and hands it to the mapper, and write serialises the value and sends it as
 * application/json. Since it claims every class and media type, it will take any body it is
 * offered.
 */
package com.zalsavo.faar.json;

import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * Reads and writes request and response bodies as JSON through a {@link JsonMapper}, whatever
 * content type the server declares. An empty body reads as null.
 */
public class JsonHttpMessageConverter implements HttpMessageConverter<Object> {
    private final JsonMapper mapper;

    public JsonHttpMessageConverter(JsonMapper mapper) {
        this.mapper = mapper;
    }

    @Override
    public boolean canRead(Class<?> clazz, MediaType mediaType) {
        return true;
    }

    @Override
    public boolean canWrite(Class<?> clazz, MediaType mediaType) {
        return true;
    }

    @Override
    public List<MediaType> getSupportedMediaTypes() {
        // Listing the wildcard alongside JSON advertises that any media type is accepted.
        return Arrays.asList(MediaType.APPLICATION_JSON, MediaType.ALL);
    }

    @Override
    public Object read(Class<?> clazz, HttpInputMessage inputMessage)
            throws IOException, HttpMessageNotReadableException {
        // The whole body is held in memory and decoded as UTF-8, whatever charset the message
        // declares.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = inputMessage.getBody();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            bytes.write(buf, 0, n);
        }
        String json = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        // A body of only whitespace, such as "  \n", reads as null instead of reaching the mapper.
        if (json.trim().isEmpty()) {
            return null;
        }
        try {
            return mapper.readValue(clazz, json);
        } catch (IOException e) {
            throw new HttpMessageNotReadableException("Unable to read " + clazz.getName(), e, inputMessage);
        }
    }

    @Override
    public void write(Object value, MediaType contentType, HttpOutputMessage outputMessage)
            throws IOException, HttpMessageNotWritableException {
        // The header is always application/json; the contentType argument is not used.
        outputMessage.getHeaders().setContentType(MediaType.APPLICATION_JSON);
        try {
            outputMessage.getBody().write(mapper.writeValueAsString(value).getBytes(StandardCharsets.UTF_8));
        } catch (JsonWriteException e) {
            throw new HttpMessageNotWritableException(e.getMessage(), e);
        }
    }
}
