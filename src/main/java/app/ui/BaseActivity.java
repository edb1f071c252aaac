package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base class for activities providing a basic set of methods.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /* Whether logging is enabled or not */
    private boolean loggingEnabled;

    /* Whether log-calls will be used or not */
    private final boolean loggable = true;

    /* Tag for logging */
    private final String logTag = getClass().getSimpleName();

    /**
     * Getter for boolean that determines if logging is enabled
     *
     * @return whether logging is enabled or not
     */
    protected final boolean isLoggingEnabled() {
        // Starts false and is never assigned in this class.
        return loggingEnabled;
    }

    /**
     * Getter for boolean that determines if log-calls will be used
     *
     * @return whether log-calls will be used or not
     */
    protected final boolean isLoggable() {
        // Always true, because the field is final and initialized to true.
        return loggable;
    }

    /**
     * Logs a log message, if logging is enabled
     *
     * @param message the message we log
     */
    protected final void logMessage(final String message) {
        // Messages are dropped unless loggingEnabled is true.
        if (loggingEnabled) {
            // Logged at info level under the runtime subclass's simple name, so each activity gets
            // its own tag.
            Log.i(logTag, message);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logMessage("onActivityResult - Result code: " + resultCode);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Android requires the super call in lifecycle callbacks and throws at runtime without it;
        // the log line comes after it.
        super.onCreate(savedInstanceState);
        logMessage("onCreate");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        logMessage("onDestroy");
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        logMessage("onNewIntent");
    }

    @Override
    protected void onPause() {
        super.onPause();
        logMessage("onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        logMessage("onResume");
    }

    @Override
    protected void onStart() {
        super.onStart();
        logMessage("onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        logMessage("onStop");
    }
}
