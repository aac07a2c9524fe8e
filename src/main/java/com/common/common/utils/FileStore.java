/*
 * Writes text files to the app's private files directory and builds alert dialogs, through one
 * shared instance. showPermissionDialog builds on showAlertDialog and only turns off cancelling,
 * so both dialogs follow the same button rules.
 */
package com.common.common.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class FileStore {
    private static final FileStore instance = new FileStore();

    public static FileStore getInstance() {
        return instance;
    }

    /**
     * Writes the text to the named file in the app's files directory, replacing what was there.
     */
    public void putFile(Context context, String fileName, String content) {
        // try-with-resources closes the stream even when the write fails. The stream is opened
        // without append, so an existing file is truncated before the new bytes go in. A name with
        // a subfolder that does not exist, such as "a/b.txt", throws FileNotFoundException, which
        // is an IOException.
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), fileName))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // A failure is only logged, so the caller gets no sign that nothing was written.
            Logger.LogE("FileStore", "putFile " + fileName + ": " + e.getMessage());
        }
    }

    /**
     * A cancel button is added only with a listener for it.
     */
    public AlertDialog showAlertDialog(Context context, String title, String message, String positiveText,
                                       DialogInterface.OnClickListener positiveListener,
                                       DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener);
        if (negativeListener != null) {
            builder.setNegativeButton(android.R.string.cancel, negativeListener);
        }
        // show() both creates and displays the dialog, so the context must be able to host a
        // window, such as an activity.
        return builder.show();
    }

    /**
     * Like showAlertDialog, but only its buttons close it.
     */
    public AlertDialog showPermissionDialog(Context context, String title, String message, String positiveText,
                                            DialogInterface.OnClickListener positiveListener,
                                            DialogInterface.OnClickListener negativeListener) {
        AlertDialog dialog = showAlertDialog(context, title, message, positiveText, positiveListener, negativeListener);
        // This is set after show() has returned, and it still stops the back key and taps outside
        // from dismissing the dialog.
        dialog.setCancelable(false);
        return dialog;
    }
}
