/*
 * Reads and writes whole text files through the activity's content resolver, so any uri the
 * resolver can open works, not only file paths. Both methods report errors to Crashes and show
 * failure only through the return value: null for reading, false for writing.
 */
package app.reminder;

import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.widget.Toast;

import at.mdroid.reminder.plus.R;

import com.microsoft.appcenter.crashes.Crashes;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import androidx.appcompat.app.AppCompatActivity;

public class FileUtils {

    public static String readTextFile(AppCompatActivity activity, Uri uri) {
        // Null also comes back when the resolver gives no stream or reading fails, so callers
        // cannot tell these cases apart.
        if (activity == null || uri == null) return null;

        try {
            InputStream inputStream = activity.getContentResolver().openInputStream(uri);
            if (inputStream != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuilder = new StringBuilder();
                String line;

                // readLine strips line breaks and none are appended, so a file with lines "a" and
                // "b" comes back as "ab".
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                reader.close();
                inputStream.close();

                return stringBuilder.toString();
            }
        } catch (IOException | SecurityException e) {
            // Only a read failure is shown to the user as a toast; writeTextFile just reports and
            // returns false.
            Toast.makeText(activity, R.string.file_load_error, Toast.LENGTH_LONG).show();
            Crashes.trackError(e);
            e.printStackTrace();
        }
        return null;
    }

    public static boolean writeTextFile(AppCompatActivity activity, Uri uri, String content) {
        if (activity == null || uri == null) return false;

        // "wt" truncates, so a shorter backup leaves none of the old file's bytes behind.
        try (ParcelFileDescriptor pfd = activity.getContentResolver().openFileDescriptor(uri, "wt")) {
            if (pfd != null) {
                try (FileOutputStream fos = new FileOutputStream(pfd.getFileDescriptor())) {
                    // getBytes encodes with the platform default charset, and the stream is closed
                    // before true is returned.
                    fos.write(content.getBytes());
                }
                return true;
            }
        } catch (IOException e) {
            Crashes.trackError(e);
            e.printStackTrace();
        }
        return false;
    }
}
