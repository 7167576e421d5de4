/*
 * Wraps a RequestBody to report upload progress. The content type and length come from the wrapped
 * body, and writeTo routes its bytes through a counting sink. After each write, that sink calls
 * ProgressListener with the bytes written so far and the total length.
 */
package com.ralbemex.net.request;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;

public class ProgressRequestBody extends RequestBody {

    public interface ProgressListener {
        void onProgress(long current, long total);
    }

    protected RequestBody body;
    protected ProgressListener listener;
    protected ProgressSink sink;

    public ProgressRequestBody(RequestBody body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() {
        // -1 stands for unknown length and is also returned when the wrapped body throws.
        long contentLength = -1;
        try {
            contentLength = body.contentLength();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return contentLength;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // A new counting sink is made on each writeTo, so a repeated write counts from zero again.
        this.sink = new ProgressSink(sink);
        BufferedSink bufferedSink = Okio.buffer(this.sink);
        body.writeTo(bufferedSink);
        // Flushing pushes bytes still buffered through ProgressSink, so the last progress report
        // arrives before writeTo returns.
        bufferedSink.flush();
    }

    protected final class ProgressSink extends ForwardingSink {
        private long bytesWritten = 0;

        public ProgressSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            bytesWritten += byteCount;
            // For a 20000-byte body written as 8192, 8192 and 3616 bytes, the listener sees 8192,
            // 16384 and 20000 against a total of 20000.
            listener.onProgress(bytesWritten, contentLength());
        }
    }

}
