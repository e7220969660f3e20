/*
 * Launches implicit intents from an activity: one views a URL in whatever app handles it, and the
 * other shares plain text with a subject through a system chooser titled Share.
 */
package com.altavik.acgdaily.utilities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class Utility {
    public static void openUrl(Activity activity, String url) {
        // startActivity throws ActivityNotFoundException if no installed app handles the intent,
        // and this method does not catch it.
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(browse);
    }

    public static void share(Activity activity, String subject, String content) {
        Intent txtIntent = new Intent(android.content.Intent.ACTION_SEND);
        txtIntent.setType("text/plain");
        txtIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        txtIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);
        activity.startActivity(Intent.createChooser(txtIntent, "Share"));
    }
}
