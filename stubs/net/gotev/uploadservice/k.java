// Stand-in for the upload library's server response (net.gotev.uploadservice is not served here),
// named by the project's v/b_2.java: the HTTP status code and the body.
package net.gotev.uploadservice;

public class k {
    public final int code;
    public final byte[] body;

    public k(int code, byte[] body) {
        this.code = code;
        this.body = body;
    }
}
