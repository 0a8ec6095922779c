/*
 * Request body that sends a local file's raw bytes, with no part header of its own. It reports
 * progress in whole percents on the main thread through ProgressRequestBodyUpload.UploadCallbacks.
 * Chunk sizing and progress steps match ProgressRequestBodyUpload.
 */
package com.velveza.library.asustorfileaccess.cgi;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

public class ProgressRequestBodyUploadForEzSync extends RequestBody {
    private static final int DEFAULT_MIN_BUFFER_SIZE = 10240;
    private static final int DEFAULT_MAX_BUFFER_SIZE = 1048576 * 64;

    private ProgressRequestBodyUpload.UploadCallbacks mListener;
    private File mFile;
    private String mPath;

    public ProgressRequestBodyUploadForEzSync(File file, ProgressRequestBodyUpload.UploadCallbacks listener) {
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
        // Equals the bytes writeTo emits, which here is only the file content.
        return mFile.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        //Upload file
        byte[] buffer;
        long fileSize = mFile.length();
        // Files under 1 MiB use a 10240-byte buffer, files below Integer.MAX_VALUE use a hundredth
        // of their size, and larger ones use 64 MiB.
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
            // For an empty file the loop does not run and no progress is posted.
            while ((read = in.read(buffer)) != -1) {
                uploaded += read;
                sink.write(buffer, 0, read);
                // Truncated percentage, posted only when it rises; for example, 30 of 200 bytes
                // gives 15.
                int percent = (int) ((double) (uploaded * 100) / fileSize);

                if (percent > percentage) {
                    percentage = percent;
                    updater.setProgress(percentage);
                    handler.post(updater);
                }
            }
        } finally {
            // Closes the stream even when a sink write fails.
            in.close();
        }
    }

    /**
     * Posted to the main looper; the single reused instance reports the latest value set.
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
