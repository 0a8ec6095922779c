/*
 * Wraps an OkHttp response body so that every read from its source reports three things to one
 * listener: the running byte total, the wrapped body's content length and an end-of-stream flag.
 * contentType and contentLength pass straight through.
 */
package com.velveza.aidata.phone.ezsync.cgis;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * A response body that tells its listener how much of it has been read.
 */
public class ProgressResponseBodyDownload extends ResponseBody {
    private final ResponseBody mBody;
    private final OnProgressListener mListener;
    private BufferedSource mSource;

    public interface OnProgressListener {
        void onProgress(long bytesRead, long contentLength, boolean done);
    }

    public ProgressResponseBodyDownload(ResponseBody body, OnProgressListener listener) {
        mBody = body;
        mListener = listener;
    }

    @Override
    public MediaType contentType() {
        return mBody.contentType();
    }

    @Override
    public long contentLength() {
        return mBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // The source is built once and cached, so the running total spans every read and repeated
        // source() calls share one stream.
        if (mSource == null) {
            mSource = Okio.buffer(new ForwardingSource(mBody.source()) {
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // A -1 end-of-stream adds nothing. For example, reads of 8192 and 1808 bytes
                    // followed by -1 report 8192, 10000 and 10000, with done true only on the
                    // last.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    mListener.onProgress(totalBytesRead, mBody.contentLength(), bytesRead == -1);
                    return bytesRead;
                }
            });
        }
        return mSource;
    }
}
