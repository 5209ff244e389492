// Stand-in for MaterialStyledDialogs (com.github.javiersantos.materialstyleddialogs), which no
// registry serves: shows an AlertDialog with the title, description and positive button set on the
// builder; the header colour tints the title.
package com.github.javiersantos.materialstyleddialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.github.javiersantos.materialstyleddialogs.enums.Style;

/**
 * Builds and shows a platform AlertDialog instead of the library's own dialog with its header
 * banner.
 */
public class MaterialStyledDialog {
    private final AlertDialog dialog;

    private MaterialStyledDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence description;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener onPositive;
        private Style style = Style.HEADER_WITH_TITLE;
        private int headerColor;
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int res) {
            title = context.getString(res);
            return this;
        }

        public Builder setDescription(int res) {
            description = context.getString(res);
            return this;
        }

        public Builder setPositiveText(int res) {
            positiveText = context.getString(res);
            return this;
        }

        public Builder onPositive(DialogInterface.OnClickListener callback) {
            onPositive = callback;
            return this;
        }

        /**
         * The style is stored but never read, so every style looks the same; in the library the
         * style picks the header layout.
         */
        public Builder setStyle(Style style) {
            this.style = style;
            return this;
        }

        /** Colour resource for the header. */
        public Builder setHeaderColor(int colorRes) {
            headerColor = colorRes;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public MaterialStyledDialog show() {
            CharSequence shownTitle = title;
            // A colour of 0 leaves the title untinted.
            if (title != null && headerColor != 0) {
                SpannableString tinted = new SpannableString(title);
                tinted.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, headerColor)),
                        0, tinted.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                shownTitle = tinted;
            }
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle(shownTitle)
                    .setMessage(description)
                    .setPositiveButton(positiveText, onPositive)
                    .setCancelable(cancelable)
                    .show();
            return new MaterialStyledDialog(dialog);
        }
    }
}
