/*
 * Drives the sign-in screen: it fills the form from stored settings, checks the input, saves the
 * remember choice and posts a "GetUser" JSON request, whose result comes back through the
 * JsonResponseListener callbacks. On an authenticated reply it loads the session and currency
 * format. It then either opens the main screen or, when launched with a VIEW or SEND intent, turns
 * the incoming file into a local path and hands it to the upload queue chooser. A separate
 * "GetStatus" request checks the connection, and a dialog edits the server address. The
 * loginRequest field is set when a login is posted and cleared by each outcome callback, so only
 * one login runs at a time.
 */
package sysarix.e_follow.controller.login;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import control_systems.docq.R;

import app.core.PriceFormatter;
import app.core.QueueManager;
import app.core.UserSession;
import app.upload.UriPathResolver;
import app.settings.SettingsStore;

import sysarix.e_follow.controller.main.MainActivity;
import sysarix.e_follow.controller.main.NavigationActivity;
import sysarix.e_follow.misc.http.HttpClient;
import sysarix.e_follow.misc.http.JsonRequestTask;
import sysarix.e_follow.misc.http.JsonResponseListener;
import sysarix.e_follow.misc.http.UploadService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends NavigationActivity implements JsonResponseListener {

    /**
     * Opens the queue chooser for a file received through the launch intent once login succeeds.
     */
    private final UploadService uploadService = new UploadService();
    /**
     * Keep track of the login task so that only one runs at a time.
     */
    private JsonRequestTask loginRequest = null;
    /**
     * Latest connection-check request; its reply is told apart from a login reply by the
     * "GetStatus" tag passed to onSuccess.
     */
    private JsonRequestTask statusRequest = null;

    // UI references.
    private SwitchCompat rememberSwitch;
    private EditText usernameInput;
    private EditText passwordInput;
    private View formView;
    private View progressView;
    /**
     * Read from settings in onCreate; while it is true, the next login attempt writes the stored
     * flag as false, so later launches no longer open the server dialog on their own.
     */
    private boolean firstStart;
    /**
     * Intent that started the activity, kept so onSuccess can choose between opening the main
     * screen and handling an opened or shared file.
     */
    private Intent launchIntent;
    /**
     * Queues are fetched through this shared instance only after an authenticated login that has
     * uploading enabled.
     */
    private QueueManager queueManager;

    /**
     * Returns at once while a login request is pending, which also covers a tap arriving during
     * the automatic login started from onCreate.
     */
    private void attemptLogin() {
        if (loginRequest != null) {
            return;
        }

        // Reset errors.
        usernameInput.setError(null);
        passwordInput.setError(null);

        // Store values at the time of the login attempt.
        String username = usernameInput.getText().toString();
        String password = passwordInput.getText().toString();

        boolean cancel = false;

        // Check if username is empty.
        if (TextUtils.isEmpty(username)) {
            usernameInput.requestFocus();
            cancel = true;
        } else if (TextUtils.isEmpty(password)) {
            // Check if password is empty.
            passwordInput.requestFocus();
            cancel = true;
        }

        if (!cancel) {
            boolean remember = rememberSwitch.isChecked();
            SettingsStore settings = new SettingsStore();
            settings.setUsername(username);
            // With remember off an empty string is stored, so onResume and the next launch show a
            // blank password field.
            settings.putString("sysarix.e_follow.account_password", remember ? password : "");
            settings.putBoolean("sysarix.e_follow.account_remember", remember);
            if (firstStart) {
                settings.putBoolean("sysarix.e_follow.first_start", false);
            }
            settings.reset();

            // Show a progress spinner, and kick off a background task to perform the user login attempt.
            showProgress(true);

            // Create post data
            JSONObject jObject = new JSONObject();
            // put only throws for a null name or a non-finite number, so with two fixed keys and
            // string values this catch is not reached.
            try {
                jObject.put("username", username);
                jObject.put("password", password);
            } catch (JSONException e) {
            }

            // Post the login request
            loginRequest = new JsonRequestTask("GetUser", jObject, this);
            loginRequest.execute(null);
        }
    }

    /**
     * Reads only the display-name column of the first row; if that column is absent the result is
     * an empty string, which callers append to the chosen-file toast as is.
     */
    private String getFileNameFromUri(Uri uri) {

        Cursor cursor = getContentResolver().query(uri, new String[]{
                OpenableColumns.DISPLAY_NAME
        }, null, null, null);
        cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        String filename = "";
        if (columnIndex >= 0) {
            filename = cursor.getString(columnIndex);
        }
        cursor.close();
        return filename;


    }

    /*
    Returns the path to the copied file in the files dir
     */
    private String copyUriToFile(Uri uri, Context context) {

        Cursor returnCursor = context.getContentResolver().query(uri, null, null, null, null);
        /*
         * Get the column indexes of the data in the Cursor,
         * move to the first row in the Cursor, get the data,
         * and display it.
         */
        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        returnCursor.moveToFirst();
        String fileName = returnCursor.getString(nameIndex);
        returnCursor.close();

        // Only the last path segment is used so the copy stays inside the files dir
        File file = new File(context.getFilesDir(), new File(fileName).getName());
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            // FileOutputStream truncates an existing file of the same name, so sharing another
            // file with the same display name replaces the earlier copy.
            FileOutputStream outputStream = new FileOutputStream(file);
            int read = 0;
            int maxBufferSize = 1 * 1024 * 1024;
            int bytesAvailable = inputStream.available();

            // The buffer follows available() but is capped at 1 MiB: 300 KiB available gives a 300
            // KiB buffer, 5 MiB gives 1 MiB, and 0 also gives 1 MiB; the loop below copies every
            // byte whatever the buffer size.
            int bufferSize = bytesAvailable > 0 ? Math.min(bytesAvailable, maxBufferSize) : maxBufferSize;

            final byte[] buffers = new byte[bufferSize];
            while ((read = inputStream.read(buffers)) != -1) {
                outputStream.write(buffers, 0, read);
            }

            inputStream.close();
            outputStream.close();

        } catch (Exception e) {

            Log.e("Exception", String.valueOf(e.getMessage()));
            throw new IllegalStateException(e);
        }

        return file.getPath();
    }


    /**
     * Show server settings dialog.
     */
    private void showServerDialog() {
        DialogFragment dialogFragment = ServerSettingsDialog.newInstance();
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        Fragment prev = manager.findFragmentByTag("server_settings");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        dialogFragment.show(ft, "server_settings");
    }

    /**
     * Shows the progress UI.
     */
    private void showProgress(final boolean show) {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        formView.setVisibility(show ? View.GONE : View.VISIBLE);
        formView.animate().setDuration(shortAnimTime).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                formView.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });

        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        progressView.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * A reply without a "Currency" object, or with a non-object value there, leaves PriceFormatter
     * unchanged instead of failing the login.
     */
    private void saveCurrency(JSONObject json) throws JSONException {
        JSONObject currency = null;
        try {
            currency = json.getJSONObject("Currency");
        } catch (JSONException e) {

        }
        if (currency != null) {
            PriceFormatter.configure(currency);
        }
    }

    @Override
    public void onServerError(JSONObject result) {
        loginRequest = null;
        usernameInput.setError(getString(R.string.invalid_string));
        passwordInput.setError(getString(R.string.invalid_string));
        showProgress(false);
        Toast.makeText(getApplicationContext(), R.string.login_error_incorrect_credentials, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        hideToolbar();

        // Set up the login form
        usernameInput = findViewById(R.id.username);
        passwordInput = findViewById(R.id.password);
        rememberSwitch = findViewById(R.id.remember_switch);
        queueManager = QueueManager.getInstance();

        SettingsStore settings = new SettingsStore();
        launchIntent = getIntent();
        // Defaults to true, so a first launch fills the fields from whatever is stored and tries a
        // login at the end of onCreate; with no stored username that attempt stops at validation.
        boolean remember = settings.getBoolean("sysarix.e_follow.account_remember", true);

        usernameInput.setText(remember ? settings.getUsername() : "");
        passwordInput.setText(remember ? settings.getString("sysarix.e_follow.account_password", "") : "");
        rememberSwitch.setChecked(remember);

        Button loginInButton = findViewById(R.id.login_in_button);
        loginInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });


        Button changeServerButton = findViewById(R.id.login_change_server);
        changeServerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showServerDialog();
            }
        });

        Button checkServerButton = findViewById(R.id.check_server);
        checkServerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HttpClient.reset();
                // A successful reply only shows a connection toast in onSuccess and leaves the
                // login state alone.
                statusRequest = new JsonRequestTask("GetStatus", new JSONObject(), LoginActivity.this);
                statusRequest.execute(null);
            }
        });


        // Looked up before the automatic login below, because attemptLogin calls showProgress,
        // which uses both views.
        formView = findViewById(R.id.scroll_login_form);
        progressView = findViewById(R.id.login_progress);

        firstStart = settings.getBoolean("sysarix.e_follow.first_start", true);
        boolean emptyServer = TextUtils.isEmpty(settings.getServerIp()) || TextUtils.isEmpty(settings.getServerPort());
        // Saving in the dialog fills both IP and port, so it stops opening on its own on later
        // launches even before any login.
        if (firstStart && emptyServer) {
            showServerDialog();
        }

        if (remember) {
            attemptLogin();
        }
    }

    @Override
    protected void onRestart() {
        /*
         * Hide the progress bar when the activity is restarted.
         */
        super.onRestart();
        showProgress(false);
    }

    @Override
    protected void onResume() {
        /*
         * Update password field.
         */
        super.onResume();

        SettingsStore settings = new SettingsStore();
        boolean remember = settings.getBoolean("sysarix.e_follow.account_remember", true);
        passwordInput.setText(remember ? settings.getString("sysarix.e_follow.account_password", "") : "");
        rememberSwitch.setChecked(remember);
    }

    /**
     * Any exception from UriPathResolver becomes an empty string, which is then passed on to the
     * queue chooser as the path.
     */
    public String getFilePath(Uri uri, Context context) {
        String filePath;
        try {
            filePath = UriPathResolver.getPath(context, uri);
            return filePath;
        } catch (Exception exception) {
            exception.printStackTrace();
            return "";
        }
    }

    @Override
    public void onFailure() {
        loginRequest = null;
        showProgress(false);
        Toast.makeText(getApplicationContext(), R.string.error_timeout, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSuccess(JSONObject result, String tag) {
        if (tag.equalsIgnoreCase("GetUser")) {
            loginRequest = null;

            // Without remember, the fields are cleared now whatever the outcome.
            if (!rememberSwitch.isChecked()) {
                usernameInput.setText("");
                passwordInput.setText("");
            }
            try {
                boolean success = result.getBoolean("Authenticated");
                if (!success) {
                    // Invalid or incorrect credentials
                    showProgress(false);
                    usernameInput.setError(getString(R.string.invalid_string));
                    passwordInput.setError(getString(R.string.invalid_string));
                } else {
                    // The session is loaded from this reply before isUploadingEnabled is queried
                    // on the same instance.
                    UserSession.getInstance().load(result);
                    saveCurrency(result);
                    if (UserSession.getInstance().isUploadingEnabled()) {
                        queueManager.fetchQueues();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.uploading_not_supported, Toast.LENGTH_LONG).show();
                    }

                    // Show successful message
                    Toast.makeText(getApplicationContext(), R.string.login_successful, Toast.LENGTH_SHORT).show();

                    try {

                        // A launch with neither VIEW nor SEND, including a null action, finishes
                        // this activity and opens MainActivity; the two file actions stay here and
                        // open the queue chooser.
                        final String action = launchIntent.getAction();

                        if (Intent.ACTION_VIEW.equals(action)) {
                            Uri fileUri = launchIntent.getData();
                            String filename = "";
                            // A file URI is used in place by its path; any other scheme is copied
                            // into the files dir and the copy's path is used.
                            String filePath = "file".equals(fileUri.getScheme()) ? fileUri.getPath() : copyUriToFile(fileUri, this);
                            if (fileUri.getScheme().equals("file")) {
                                List<String> segments = fileUri.getPathSegments();
                                if (segments.size() > 0) {
                                    filename = segments.get(segments.size() - 1);
                                    Toast toast = Toast.makeText(getApplication(), getString(R.string.toast_chosen_file) + filename, Toast.LENGTH_LONG);
                                    toast.show();
                                }
                            } else {
                                filename = getFileNameFromUri(fileUri);
                                Toast toast = Toast.makeText(getApplication(), getString(R.string.toast_chosen_file) + filename, Toast.LENGTH_LONG);
                                toast.show();
                            }
                            uploadService.showQueueChooser(this, filePath, true);
                        } else if (Intent.ACTION_SEND.equals(action)) {
                            // SEND carries the file in EXTRA_STREAM rather than in the intent
                            // data.
                            Uri fileUri = launchIntent.getParcelableExtra(Intent.EXTRA_STREAM);
                            String filePath;
                            if (fileUri.getScheme().equals("file")) {
                                List<String> segments = fileUri.getPathSegments();
                                // Unlike VIEW, a file URI with no path segments shows neither a
                                // toast nor the chooser.
                                if (segments.size() > 0) {
                                    final String name = segments.get(segments.size() - 1);
                                    filePath = fileUri.getPath();
                                    Toast.makeText(getApplication(), getString(R.string.toast_chosen_file) + name, Toast.LENGTH_LONG).show();
                                    uploadService.showQueueChooser(this, filePath, true);
                                }
                            } else {
                                // From API 24 the content is copied into the files dir; older
                                // versions resolve a direct path, which is an empty string when
                                // resolution fails.
                                filePath = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? copyUriToFile(fileUri, this) : getFilePath(fileUri, this);
                                String filename = getFileNameFromUri(fileUri);
                                Toast.makeText(this, getString(R.string.toast_chosen_file) + filename, Toast.LENGTH_SHORT).show();
                                uploadService.showQueueChooser(this, filePath, true);
                            }
                        } else {
                            finish();
                            startActivityOfClass(MainActivity.class);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showProgress(false);
                        Toast.makeText(getApplicationContext(), R.string.notification_upload_error, Toast.LENGTH_LONG).show();
                    }

                }
            } catch (JSONException e) {
                Toast.makeText(getApplicationContext(), R.string.login_incompatible_message, Toast.LENGTH_LONG).show();
                showProgress(false);
                e.printStackTrace();
            }
        } else if (tag.equalsIgnoreCase("GetStatus")) {
            Toast.makeText(getApplicationContext(), R.string.check_connection_online, Toast.LENGTH_SHORT).show();
        }
    }
}
