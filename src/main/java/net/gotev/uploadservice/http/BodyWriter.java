/*
 * Copies an input stream into a request body: writeStream reads buffer-sized chunks, passes each
 * to the subclass's write and then flush, and reports each chunk's size to a listener that can
 * stop the copy between chunks. The stream is closed however the copy ends.
 */
package net.gotev.uploadservice.http;

import java.io.IOException;
import java.io.InputStream;

import net.gotev.uploadservice.UploadService;

public abstract class BodyWriter {
    public interface OnStreamWriteListener {
        boolean shouldContinueWriting();

        void onBytesWritten(int bytesWritten);
    }

    public abstract void write(byte[] bufferBytes, int bytesRead) throws IOException;

    public abstract void flush() throws IOException;

    public final void writeStream(InputStream stream, OnStreamWriteListener listener) throws IOException {
        int bytesRead;
        if (listener == null) {
            throw new IllegalArgumentException("listener MUST not be null!");
        }
        byte[] bufferBytes = new byte[UploadService.BUFFER_SIZE];
        try {
            // The listener is asked before every read, and a read of 0 or -1 ends the copy.
            while (listener.shouldContinueWriting() && (bytesRead = stream.read(bufferBytes, 0, bufferBytes.length)) > 0) {
                write(bufferBytes, bytesRead);
                flush();
                listener.onBytesWritten(bytesRead);
            }
        } finally {
            stream.close();
        }
    }
}
