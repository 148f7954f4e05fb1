package sysarix.e_follow.misc.http;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import app.upload.AsyncJsonTask;
import app.settings.SettingsStore;

public class JsonRequestTask extends AsyncJsonTask<Void, Void, JSONObject> {
    private final JsonResponseListener callback;
    private JSONObject body;
    private String host, port;

    // True until the process-wide SSL setup has run once
    private static boolean sslSetupPending = true;
    static final HostnameVerifier hostnameVerifier = SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER;

    private final String requestName;
    private final String endpoint;

    public JsonRequestTask(String requestName, JSONObject body, JsonResponseListener callback) {
        this.requestName = requestName;
        if (sslSetupPending) {
            sslSetupPending = false;
            trustAllCertificates();
        }
        try {
            SettingsStore settings = new SettingsStore();
            // The body must be non-null, since put is called on it directly. The caller's own
            // object gains a "username" key.
            body.put("username", settings.getUsername());
            this.host = settings.getServerIp();
            this.port = settings.getServerPort();
        } catch (JSONException ignored) {}
        this.body = body;
        this.callback = callback;
        this.endpoint = requestName;
    }

    /**
     * Reads the whole reply as UTF-8 text and returns it as a JSONObject, whatever the reply's
     * top-level JSON type.
     */
    private JSONObject readResponse(InputStream in) throws IOException, JSONException {
        BufferedInputStream bis = new BufferedInputStream(in);
        InputStreamReader isr = new InputStreamReader(bis, StandardCharsets.UTF_8);
        BufferedReader bufferedReader = new BufferedReader(isr);
        String line;
        StringBuilder resultBuilder = new StringBuilder();
        // readLine strips line terminators, so each line gets "\n" back; the tokener treats it as
        // whitespace.
        while ((line = bufferedReader.readLine()) != null) {
            resultBuilder.append(line).append("\n");
        }
        String response = resultBuilder.toString();
        // nextValue parses only the first JSON value. An empty reply throws JSONException, which
        // doInBackground turns into null.
        Object json = new JSONTokener(response).nextValue();
        JSONObject result;
        try {
            // A reply that is neither an object nor an array, such as a bare string, also fails
            // the array cast below. That ClassCastException leaves this method, so doInBackground
            // returns null.
            result = ((JSONObject) json);
        } catch (ClassCastException e) {
            // A top-level array is wrapped under "general_array"
            JSONArray allJson = ((JSONArray) json);
            result = new JSONObject();
            // For a reply of [1,2], the listener receives {"general_array":[1,2]}.
            result.put("general_array", allJson);
        }
        return result;
    }

    /**
     * Returns null when the key is absent. getString converts a non-string value, so 5 yields "5".
     */
    private String getResponseString(JSONObject json) {
        try  {
            return json.getString("ResponseString");
        } catch(JSONException e) { return null; }
    }

    static void trustAllCertificates() {
        TrustManager[] trustManagers = new TrustManager[] {
                new X509TrustManager() {
                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[] {};
                    }
                    public void checkClientTrusted(X509Certificate[] certs, String authType) {}
                    public void checkServerTrusted(X509Certificate[] certs, String authType) {}
                }
        };
        try{
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustManagers, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        JSONObject json = new JSONObject();
        URL requestUrl;
        HttpsURLConnection urlConnection;
        try {
            Log.e("JSON", body.toString());
            // Content-Length below is the UTF-8 byte count, not the character count, so "é" counts
            // as 2.
            byte[] byteArray = this.body.toString().getBytes(StandardCharsets.UTF_8);
            // Host and port were read once in the constructor, so settings changed afterwards do
            // not affect this task.
            requestUrl = new URL("https://"+ this.host +":"+ this.port +"/MobileService/"+ this.endpoint);
            Log.e("JSON", requestUrl.toString());
            urlConnection = (HttpsURLConnection) requestUrl.openConnection();
            urlConnection.setHostnameVerifier(hostnameVerifier);
            urlConnection.setRequestMethod("POST");
            // Both limits are in milliseconds. A server that takes more than 5 s to connect, or
            // sends no data for 5 s, ends in a null result and onFailure.
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(5000);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            String length = Integer.toString(byteArray.length);
            urlConnection.setRequestProperty("Content-Length", length);

            try {
                OutputStream out = urlConnection.getOutputStream();
                out.write(byteArray);
                out.close();

                // getInputStream throws for HTTP status 400 and above, so error statuses also
                // become a null result.
                InputStream in = urlConnection.getInputStream();
                json = readResponse(in);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("JSON", e.toString());
                json = null;
            } finally {
                // Runs on success and failure alike, so the connection is released after the reply
                // is read or the exception is caught.
                urlConnection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("JSON", e.toString());
            json = null;
        }
        return json;
    }

    @Override
    protected void onFailure() {callback.onFailure();}

    @Override
    protected void onSuccess(JSONObject json) {
        // Null is how doInBackground signals any transport or parse error.
        if (json == null) {
            callback.onFailure();
            return;
        } else if (json.has("ResponseString")) {
            String responseString = getResponseString(json);
            // Only the exact, case-sensitive string "Error" counts. Any other ResponseString value
            // passes through to onSuccess.
            if (responseString != null && responseString.equals("Error")) {
                callback.onServerError(json);
                return;
            }
        }
        try {
            callback.onSuccess(json, this.requestName);
        } catch (JSONException e) {
            // A JSONException thrown by the listener's own handling is printed and swallowed, and
            // no other callback follows.
            e.printStackTrace();
        }
    }
}
