/*
 * Streams a file as an upload body of type application/octet-stream and reports progress to a
 * listener. OkHttp calls contentLength for the size and writeTo to send the bytes; writeTo reads
 * the file in 8192-byte chunks, passing a running count and the total to the listener before each
 * chunk is written to the sink. Each of these methods reads the file length separately, so the
 * file should not change during an upload.
 */
package com.sellelor.podcast.studio.network;

import okhttp3.MediaType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.RequestBody;

import okio.BufferedSink;

public class ProgressRequestBody extends RequestBody {

    public interface ProgressListener {
        void onProgress(long bytesUploaded, long bytesTotal);
    }

    private File file;
    private ProgressListener listener;

    public ProgressRequestBody(File file, ProgressListener listener) {
        this.file = file;
        this.listener = listener;
    }

    // Throws IOException when the file cannot be opened
    private InputStream openStream() throws IOException {

        // Any exception from the FileInputStream constructor, not only a missing file, is printed
        // and rethrown as an IOException.
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(file);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e);
        }

        return fis;
    }


    @Override
    public MediaType contentType() {
        // The media type is the same for every file, whatever the file holds.
        return MediaType.get("application/octet-stream");
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long fileLength = file.length();
        byte[] buffer = new byte[8192];

        long uploaded = 0;

        // try-with-resources closes the file stream whether the copy finishes or the sink throws.
        try (InputStream in = openStream()) {
            int read;

            while (in != null && (read = in.read(buffer)) != -1) {
                // Progress is reported after each chunk is counted, so it ends at the full length.
                // For example, a 10000-byte file reports 8192 and then 10000.
                uploaded += read;
                listener.onProgress(uploaded, fileLength);
                sink.write(buffer, 0, read);
            }
        }
    }
}
