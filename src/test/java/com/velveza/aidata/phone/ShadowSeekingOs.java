package com.velveza.aidata.phone;

import android.system.Os;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Os.lseek for tests that resume a file: Robolectric's own only records the offset, this one moves the
 * descriptor's position (from the start of the file), as the device does.
 */
@Implements(Os.class)
public class ShadowSeekingOs {

    @Implementation
    protected static long lseek(FileDescriptor fd, long offset, int whence) throws IOException {
        return new FileOutputStream(fd).getChannel().position(offset).position();
    }
}
