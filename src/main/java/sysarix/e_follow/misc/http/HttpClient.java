package sysarix.e_follow.misc.http;

import javax.net.ssl.HttpsURLConnection;

/**
 * Sets up the HttpsURLConnection calls made outside JsonRequestTask (Volley's, the upload's) the
 * way JsonRequestTask sets up its own, so they reach the configured server and its self-signed
 * certificate.
 */
public final class HttpClient {
    /**
     * Guarded by the class lock; while it is set, prepare does nothing.
     */
    private static boolean prepared = false;

    public static synchronized void prepare() {
        if (!prepared) {
            JsonRequestTask.trustAllCertificates();
            HttpsURLConnection.setDefaultHostnameVerifier(JsonRequestTask.hostnameVerifier);
            prepared = true;
        }
    }

    /**
     * Drops the set-up, so the next prepare makes it again.
     */
    public static synchronized void reset() {
        // The defaults already installed stay as they are; only the flag is cleared.
        prepared = false;
    }
}
