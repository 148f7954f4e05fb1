// Stand-in for the upload library's base class of sysarix.e_follow.misc.http.UploadService
// (net.gotev.uploadservice is not served here); the app's class needs nothing from it.
package net.gotev.uploadservice;

public class r {
}
