package net.gotev.uploadservice.v;

import java.io.IOException;
import java.io.InputStream;

import net.gotev.uploadservice.UploadService;

public abstract class a_2 {
    public interface a_3 {
        boolean a();

        void c(int bytesWritten);
    }

    public abstract void b(byte[] bufferBytes, int bytesRead) throws IOException;

    public abstract void a() throws IOException;

    public final void c(InputStream stream, a_3 listener) throws IOException {
        int bytesRead;
        if (listener == null) {
            throw new IllegalArgumentException("listener MUST not be null!");
        }
        byte[] bufferBytes = new byte[UploadService.q];
        try {
            while (listener.a() && (bytesRead = stream.read(bufferBytes, 0, bufferBytes.length)) > 0) {
                b(bufferBytes, bytesRead);
                a();
                listener.c(bytesRead);
            }
        } finally {
            stream.close();
        }
    }
}
