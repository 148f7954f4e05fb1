/*
 * One HTTP request: chained setters give it headers and a body size, then getResponse passes a
 * BodyWriter to the delegate's onBodyReady to write the body and returns the server's response.
 */
package net.gotev.uploadservice.http;

import java.io.IOException;
import java.util.List;

import net.gotev.uploadservice.NameValue;
import net.gotev.uploadservice.ServerResponse;

public interface HttpConnection {
    ServerResponse getResponse(RequestBodyDelegate sender) throws IOException;

    void close();

    interface RequestBodyDelegate {
        void onBodyReady(BodyWriter bodyWriter) throws IOException;
    }

    HttpConnection setHeaders(List<NameValue> headers);

    HttpConnection setTotalBodyBytes(long bodySize, boolean fixedLength);
}
