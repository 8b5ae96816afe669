/*
 * Builds and shows a modal password prompt and reports its outcome through a single callback.
 * buildAndShow creates an AlertDialog holding a masked text field. Its title, hint and button
 * labels come from a Labels object read from a React map. OK hands the typed text to the callback,
 * while Cancel or a back press cancels the dialog, and the cancel listener then passes null.
 */
package com.cydara.tvbfun.bridge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import com.facebook.react.bridge.ReadableMap;
import com.google.common.base.Function;

public class NativeDialogs {

    static class PasswordPrompt {
        static void buildAndShow(Context context, Labels labels, Function<String, Void> callback) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(labels.title);

            final EditText input = new EditText(context);
            input.setHint(labels.placeholder);
            // The password variation masks typed characters, and takes effect only combined with
            // TYPE_CLASS_TEXT.
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            builder.setView(input);

            builder.setPositiveButton(labels.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String password = input.getText().toString();
                    // OK does not go through the cancel listener, so the callback runs once with
                    // the text, which may be empty.
                    callback.apply(password);
                }
            });
            builder.setNegativeButton(labels.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // cancel rather than dismiss sends this button through the cancel listener
                    // below, so Cancel and back press both report null.
                    dialog.cancel();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    callback.apply(null);
                }
            });

            // Returns at once; the callback runs later, when the user answers.
            builder.show();
        }

        static class Labels {

            /**
             * Title of the prompt dialog
             */
            final String title;

            /**
             * Input placeholder. Can be null.
             */
            final String placeholder;

            /**
             * Label caption for the ok button.
             */
            final String ok;

            /**
             * Label caption for the cancel button.
             */
            final String cancel;

            /**
             * Constructor for {@link Labels}. Only the placeholder can be null.
             */
            Labels(String title, String placeholder, String ok, String cancel) {
                this.title = title;
                this.placeholder = placeholder;
                this.ok = ok;
                this.cancel = cancel;
            }

            static final String kPlaceholder = "placeholder";

            /**
             * Only the placeholder is checked with hasKey; title, ok and cancel are read
             * unconditionally, so the JavaScript caller must supply them.
             */
            static Labels from(ReadableMap readableMap) {
                return new Labels(
                        readableMap.getString("title"),
                        readableMap.hasKey(kPlaceholder) ? readableMap.getString(kPlaceholder) : null,
                        readableMap.getString("ok"),
                        readableMap.getString("cancel")
                );
            }
        }
    }
}
