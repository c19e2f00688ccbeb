/*
 * Wraps an OkHttp request body so that sending it reports progress; the wrapper keeps the original
 * type and length and writes through a counting sink.
 */
package com.sybeto.common.http;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class ProgressHelper {

    /**
     * Wraps the body so that writing it reports onRequestStart once and then the bytes written
     * so far after each chunk, the last report with isDone true.
     */
    public static RequestBody addProgressRequestListener(final RequestBody body, final ProgressRequestListener listener) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // A body of unknown length gives -1 here, so written never equals total and isDone
                // stays false.
                final long total = contentLength();
                listener.onRequestStart();
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    long written;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        // Counts only after the bytes are passed on, so a report never runs ahead
                        // of what was written.
                        super.write(source, byteCount);
                        written += byteCount;
                        listener.onRequestProgress(written, total, written == total);
                    }
                });
                body.writeTo(counting);
                // The buffered sink holds the last bytes until flushed; flushing sends them
                // through the counting sink and fires the final report.
                counting.flush();
            }
        };
    }
}
