// Stand-in for the upload library's UploadService settings (net.gotev.uploadservice is not served
// here): the namespace the app sets and the buffer size http.BodyWriter writes with.
package net.gotev.uploadservice;

public class UploadService {
    public static String NAMESPACE = "net.gotev";

    /** Bytes read from the file and written to the connection at a time. */
    public static int BUFFER_SIZE = 4096;
}
