package core.base.helpers;

import android.app.AlertDialog;
import android.content.Context;

import com.valdelix.models.ServiceResult;

public class MessageDialogs {

    public static void showResult(Context context, ServiceResult result) {
        showMessage(context, result.getMessage(), true);
    }

    public static void showError(Context context, String message) {
        showMessage(context, message, true);
    }

    public static void showMessage(Context context, String message, boolean cancelable) {
        new AlertDialog.Builder(context).setMessage(message).setCancelable(cancelable)
                .setPositiveButton("تایید", null).show();
    }
}
