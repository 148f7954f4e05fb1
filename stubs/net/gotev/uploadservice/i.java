// Stand-in for the upload library's name/value pair (net.gotev.uploadservice is not served here),
// named by the project's v/b_2.java.
package net.gotev.uploadservice;

public class i {
    public final String name;
    public final String value;

    public i(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
