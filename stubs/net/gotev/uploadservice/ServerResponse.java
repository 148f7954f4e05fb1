// Stand-in for the upload library's server response (net.gotev.uploadservice is not served here),
// named by the project's http/HttpConnection.java: the HTTP status code and the body.
package net.gotev.uploadservice;

public class ServerResponse {
    public final int code;
    public final byte[] body;

    public ServerResponse(int code, byte[] body) {
        this.code = code;
        this.body = body;
    }
}
