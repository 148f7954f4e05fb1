/*
 * Creates a new HttpConnection for a given id and URL.
 */
package net.gotev.uploadservice.http;

import java.io.IOException;

public interface HttpStack {

    HttpConnection createNewConnection(String id, String url) throws IOException;

}
