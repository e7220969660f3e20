/*
 * Shows short or long toasts after replacing raw network error text with friendlier wording. Any
 * exception thrown while doing this is absorbed and only a fixed log line is written.
 */
package com.altavik.acgdaily.utilities;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.altavik.acgdaily.Constants;

public class Messenger {

    public static void showToast(Context context, String msg) {
        try {
            // Lowercased contains checks: text holding the no-internet fragment becomes the
            // connection hint, and text mentioning the fixed server host becomes a busy notice;
            // any other msg is shown as given. A null msg throws here and falls to the catch, so
            // no toast is shown.
            if (msg.toLowerCase().contains(Constants.NO_INTERNET)) {
                msg = Constants.NO_INTERNET_MESSAGE;
            } else if (msg.toLowerCase().contains("203.0.113.10")) {
                msg = "The server is currently busy.Please try again later";
            }
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.v("Unexpected Error", "Unexpected Error");
        }
    }

    public static void showLongToast(Context context, String msg) {
        try {
            if (msg.toLowerCase().contains(Constants.NO_INTERNET)) {
                msg = Constants.NO_INTERNET_MESSAGE;
            } else if (msg.toLowerCase().contains("203.0.113.10")) {
                msg = "The server is currently busy.Please try again later";
            }
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Log.v("Unexpected Error", "Unexpected Error");
        }
    }
}
