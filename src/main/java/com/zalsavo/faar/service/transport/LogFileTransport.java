/*
 * Buffers client events in a private file and ships them in one upload. send(eventJson) appends a
 * line, and send(url, callback) uploads the whole file through GzipUploader on a new thread, then
 * deletes it. Both paths lock on the transport, so appends wait while an upload runs, and no event
 * can be written between the upload and the delete and then lost.
 */
package com.zalsavo.faar.service.transport;

import android.content.Context;

import com.zalsavo.faar.service.ResultCallback;
import com.zalsavo.faar.service.rest.GzipUploader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps client events in the private file "clientlog", one JSON event a line, and uploads that
 * file on a background thread; once uploaded the file starts again empty.
 */
public class LogFileTransport implements EventTransport {
    private static final Logger LOG = LoggerFactory.getLogger(LogFileTransport.class);

    private final File logFile;
    private final GzipUploader uploader;

    public LogFileTransport(Context context, GzipUploader uploader) {
        this.logFile = new File(context.getFilesDir(), "clientlog");
        this.uploader = uploader;
    }

    /** A null event (one that could not be written as JSON) is skipped. */
    @Override
    public synchronized void send(String eventJson) {
        if (eventJson == null) {
            return;
        }
        // Append mode keeps earlier events and creates the file when it is missing.
        // try-with-resources closes the file even if a write fails.
        try (Writer out = new OutputStreamWriter(new FileOutputStream(logFile, true), StandardCharsets.UTF_8)) {
            out.write(eventJson);
            out.write('\n');
        } catch (IOException e) {
            // A failed write is only logged; the event is dropped and the caller is not told.
            LOG.error("Unable to log client event", e);
        }
    }

    @Override
    public void send(final String url, final ResultCallback<String> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (LogFileTransport.this) {
                    // With nothing buffered there is nothing to upload, which counts as success.
                    if (!logFile.exists()) {
                        callback.success(url);
                        return;
                    }
                    try {
                        uploader.upload(url, logFile);
                        logFile.delete();
                    } catch (IOException e) {
                        LOG.error("Unable to upload the client log", e);
                        // The file is kept, so its events go out again on the next upload.
                        callback.failure(10001, e.getMessage());
                        return;
                    }
                }
                // Reported on the upload thread after the lock is released.
                callback.success(url);
            }
        }, "ClientLogUpload").start();
    }
}
