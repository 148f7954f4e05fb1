// Stand-in for the upload library's name/value pair (net.gotev.uploadservice is not served here),
// named by the project's http/HttpConnection.java.
package net.gotev.uploadservice;

public class NameValue {
    public final String name;
    public final String value;

    public NameValue(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
