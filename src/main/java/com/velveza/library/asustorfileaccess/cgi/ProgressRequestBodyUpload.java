/*
 * Request body that streams one local file as a multipart part and reports progress in whole
 * percents on the main thread. writeTo first writes a part header with a fixed boundary and the
 * file name, then copies the file in chunks. contentLength must count exactly the same header
 * bytes plus the file size. Progress goes to the UploadCallbacks given at construction.
 */
package com.velveza.library.asustorfileaccess.cgi;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

public class ProgressRequestBodyUpload extends RequestBody {
    /**
     * Buffer size for files under 1 MiB.
     */
    private static final int DEFAULT_MIN_BUFFER_SIZE = 10240;
    /**
     * 64 MiB, used only for files of Integer.MAX_VALUE bytes or more.
     */
    private static final int DEFAULT_MAX_BUFFER_SIZE = 1048576 * 64;

    private UploadCallbacks mListener;
    private File mFile;
    private String mPath;

    /**
     * These build the part's opening line, and contentLength measures these same fields.
     */
    private String twoHyphens = "--";
    private String boundary = "*****";
    private String lineEnd = "\r\n";

    public interface UploadCallbacks {
        void onProgressUpdate(int percentage);
    }

    public ProgressRequestBodyUpload(File file, UploadCallbacks listener) {
        mFile = file;
        mListener = listener;
    }

    @Nullable
    @Override
    public MediaType contentType() {
        return MediaType.parse("multipart/form-data");
    }

    @Override
    public long contentLength() {
        //Calculate multipart chunk "Content-Disposition" contentLength
        long length = 0;
        // Example: for a 100-byte file named a.txt the header is 2 + 5 + 2 + 54 + 5 + 3 + 2 = 73
        // bytes, so 173 is returned.
        length += twoHyphens.length();
        length += boundary.length();
        length += lineEnd.length();
        length += "Content-Disposition: form-data; name=\"file\";filename=\"".length();
        // Counted in UTF-8 bytes, not characters, because writeTo writes the name as UTF-8 bytes.
        length += mFile.getName().getBytes(StandardCharsets.UTF_8).length;
        length += ("\"" + lineEnd).length();
        length += lineEnd.length();

        return mFile.length() + length;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        //Set Content-Disposition for multipart chunk
        sink.writeString(twoHyphens + boundary + lineEnd, StandardCharsets.UTF_8);
        sink.writeString("Content-Disposition: form-data; name=\"file\";filename=\"", StandardCharsets.UTF_8);
        sink.write(mFile.getName().getBytes(StandardCharsets.UTF_8));
        sink.writeString("\"" + lineEnd, StandardCharsets.UTF_8);
        sink.writeString(lineEnd, StandardCharsets.UTF_8);

        //Upload file
        byte[] buffer;
        long fileSize = mFile.length();
        // From 1 MiB up to Integer.MAX_VALUE the buffer is a hundredth of the file, giving about
        // one read per percent; a 5242880-byte file gets a 52428-byte buffer. The cast happens
        // before the division, which fits in this range.
        if (fileSize < 1024 * 1024 * 1) {
            buffer = new byte[DEFAULT_MIN_BUFFER_SIZE];
        } else if (fileSize >= 1024 * 1024 * 1 && fileSize < Integer.MAX_VALUE) {
            buffer = new byte[(int) fileSize / 100];
        } else {
            buffer = new byte[DEFAULT_MAX_BUFFER_SIZE];
        }

        FileInputStream in = new FileInputStream(mFile);
        long uploaded = 0;
        int percentage = 0;
        ProgressUpdater updater = new ProgressUpdater();
        Handler handler = new Handler(Looper.getMainLooper());

        try {
            int read;
            // An empty file never enters the loop, so no progress is posted and the division by
            // its size never runs.
            while ((read = in.read(buffer)) != -1) {
                uploaded += read;
                sink.write(buffer, 0, read);
                // Example: 10240 of 20480 bytes gives 50. Only a rise is posted, so there are at
                // most 100 posts.
                int percent = (int) ((double) (uploaded * 100) / fileSize);

                if (percent > percentage) {
                    percentage = percent;
                    updater.setProgress(percentage);
                    handler.post(updater);
                }
            }
        } finally {
            // Closes the file even if a write to the sink throws.
            in.close();
        }
    }

    /**
     * Runnable posted to the main looper. One instance is reused, and run reports whatever value
     * was set last before it runs.
     */
    private class ProgressUpdater implements Runnable {
        private long mUploaded;
        private long mTotal;
        private int mProgress;

        public ProgressUpdater(long uploaded, long total) {
            mUploaded = uploaded;
            mTotal = total;
        }

        private ProgressUpdater() {

        }

        private void setProgress(int progress) {
            mProgress = progress;
        }

        @Override
        public void run() {
            mListener.onProgressUpdate(mProgress);
        }
    }
}
