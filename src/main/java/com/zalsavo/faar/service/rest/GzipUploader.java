/*
 * Posts a file's contents to a URL, gzip-compressing the body in memory when that makes it
 * smaller, and logs a non-200 status rather than throwing. The whole file is read into a byte
 * array first, so memory use grows with file size.
 */
package com.zalsavo.faar.service.rest;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class GzipUploader
{

    private static final Logger logger = LoggerFactory.getLogger(GzipUploader.class);
    private final DefaultHttpClient client;

    /**
     * The RestConfig argument is not stored; only the HTTP client is kept and reused for each
     * upload.
     */
    public GzipUploader(DefaultHttpClient defaulthttpclient, RestConfig restconfig)
    {
        client = defaulthttpclient;
    }

    public final void upload(String url, File file)
            throws IOException
    {
        HttpPost post = new HttpPost(url);
        post.setHeader("X-Client-Timezone", TimeZone.getDefault().getID());
        post.setHeader("X-Client-Platform", "android");
        post.setHeader("Content-Type", "text/plain");
        byte bytes[] = new byte[(int)file.length()];
        BufferedInputStream input = new BufferedInputStream(new FileInputStream(file));
        input.read(bytes, 0, bytes.length);
        input.close();
        ByteArrayOutputStream byteoutput = new ByteArrayOutputStream();

        GZIPOutputStream gzipoutput = new GZIPOutputStream(byteoutput);
        gzipoutput.write(bytes);
        gzipoutput.close();
        // A 1000-byte text file that compresses to 300 bytes goes out as those 300 bytes with
        // Content-Encoding gzip; a 20-byte file whose gzip form is larger is sent unchanged.
        byte compressed[] = byteoutput.toByteArray();
        // send the plain file when compression does not make it smaller
        if(compressed.length >= bytes.length)
        {
            // The file entity reads the file from disk again when the request is sent.
            post.setEntity(new FileEntity(file, "text/plain"));
        } else
        {
            post.setEntity(new ByteArrayEntity(compressed));
            post.setHeader("Content-Encoding", "gzip");
        }

        // I/O failures here reach the caller as IOException; only the status code is checked after
        // a reply.
        HttpResponse response = client.execute(post);
        int statuscode = response.getStatusLine().getStatusCode();
        // consume the response so that its connection goes back to the pool
        EntityUtils.consume(response.getEntity());
        if(statuscode != 200)
            logger.error((new StringBuilder("Post failed with status: ")).append(statuscode).toString());
    }
}
