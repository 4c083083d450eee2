/*
 * Builds and immediately shows an indeterminate progress dialog with a fixed title and the given
 * message, returning it so the caller can dismiss it when work ends.
 */
package com.zenneza.c12student.dialog;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zenneza.c12student.R;

public class ProgressDialog extends MaterialDialog {
    protected ProgressDialog(Builder builder) {
        super(builder);
    }

    /**
     * This shorter form is never cancelable.
     */
    public static ProgressDialog showProgress(Context context, String msg){
        return showProgress(context, msg, false);
    }

    /**
     * isCancelable controls both the back key and touches outside the dialog.
     */
    public static ProgressDialog showProgress(Context context, String msg, boolean isCancelable){
        final Builder builder = new Builder(context)
                .title(R.string.prompt)
                .content(msg)
                .progress(true, 0)
                .progressIndeterminateStyle(false);
        ProgressDialog progressDialog = new ProgressDialog(builder);
        progressDialog.setCanceledOnTouchOutside(isCancelable);
        progressDialog.setCancelable(isCancelable);
        progressDialog.show();
        return progressDialog;
    }
}
