/*
 * Opens a feedback email that carries device details and, when storage permission is granted and
 * the file exists, the crash log as an attachment. Both sendFeedbackEmail variants work the same
 * way. They collect the attachment URI and build a body from a localized preamble, the app
 * version, model, OS release, screen size, locale and time zone. They then start an
 * ACTION_SEND_MULTIPLE intent aimed at a mail package that EmailAppChecker reports as available.
 * If no activity handles that targeted intent, the same intent is rebuilt without a package and
 * started again. Failures go to EventTracker.logException under the tags EmailUtils-1 to
 * EmailUtils-3.
 */
package com.cylalor.thirtydaylib.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import com.cylalor.thirtydaylib.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

public class EmailUtils {

    /**
     * Variant with no user text, so the body opens with two blank lines. Its version string
     * appends the "version" property from the config.properties asset to the package versionName:
     * versionName 1.2 with property b3 gives "v1.2b3".
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static void sendFeedbackEmail(Context context) {
        // This one result decides both whether the log file is looked up and whether EXTRA_STREAM
        // is added to the intent.
        boolean result = hasStoragePermission(context);

        ArrayList<Uri> uris = new ArrayList<>();
        if (result) {
            String logDirectory = FileUtils.getLogDirectory(context);
            File logFile = new File(logDirectory + "/crash.log");
            // Only an existing crash.log is attached. When it is absent, uris stays empty.
            if ((logFile != null) && (logFile.exists())) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri contentUri = FileProvider.getUriForFile(context, "loseweight.forwomen.workout.fitness.fileprovider", logFile);
                    uris.add(contentUri);
                } else {
                    uris.add(Uri.fromFile(logFile));
                }
            }
        }

        String totalVersion = "";

        try {
            Properties properties = new Properties();
            // A missing or unreadable asset is only printed. The properties stay empty and
            // subVersion remains "".
            try {
                try (InputStream in = context.getAssets().open("config.properties")) {
                    properties.load(in);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            String subVersion = "";
            if (properties.containsKey("version")) {
                subVersion = properties.getProperty("version");

            }

            // If the package lookup throws, totalVersion stays "" and the body reads "(App , Model
            // ...".
            String versionName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
            totalVersion = "v" + versionName + subVersion;


        } catch (PackageManager.NameNotFoundException e) {
            EventTracker.logException(context, "EmailUtils-1", e, false);
            e.printStackTrace();
        }

        StringBuffer sb = new StringBuffer();
        sb.append("\n\n");
        sb.append(context.getString(R.string.td_feedback_mail_text));

        sb.append("(App " + totalVersion);
        sb.append(", Model " + Build.MODEL);//model name
        sb.append(", OS v" + Build.VERSION.RELEASE);//android version
        sb.append(", Screen ");
        // Width and height of the current display metrics in pixels, for example "1080x1920".
        sb.append(context.getResources().getDisplayMetrics().widthPixels + "x" + context.getResources().getDisplayMetrics().heightPixels);
        sb.append(", ");
        Locale locale = context.getResources().getConfiguration().locale;
        // Language and country joined by " _ ", for example "en _ US". The country part is empty
        // when the locale has none.
        sb.append(locale.getLanguage() + " _ " + locale.getCountry());
        sb.append(", ");
        // The short name of the default time zone, with the daylight flag false, so standard time
        // is always shown.
        sb.append(TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
        sb.append(")");
        System.out.println(sb.toString());

        // The title resource is a format string; its placeholder receives app_name.
        String title = String.format(
                context.getString(R.string.td_feedback_email_title),
                context.getString(R.string.app_name));
        try {
            Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            emailIntent.setType("application/octet-stream");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                    "contact@mail.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            emailIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());

            // The list is attached whenever permission is granted, even when it is empty because
            // no log file exists.
            if (result) {
                emailIntent.putParcelableArrayListExtra(
                        Intent.EXTRA_STREAM, uris);
            }
            // Preference order: the package confirmed by isGmailAvailable, then the stock email
            // package. If neither check passes, no package is set and the system resolves any
            // handler.
            if (EmailAppChecker.getInstance().isGmailAvailable(context)) {
                emailIntent.setPackage("com.google.android.gm");
            } else if (EmailAppChecker.getInstance().isEmailAppAvailable(context)) {
                emailIntent.setPackage("com.android.email");
            }

            context.startActivity(emailIntent);
        } catch (android.content.ActivityNotFoundException e) {
            EventTracker.logException(context, "EmailUtils-2", e, false);
            // Fallback: the same intent without setPackage, so any app that accepts
            // ACTION_SEND_MULTIPLE can take it. If this also fails, the error is only logged and
            // nothing is shown to the user.
            try {
                e.printStackTrace();
                Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                emailIntent.setType("application/octet-stream");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                        "contact@mail.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                emailIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
                if (result) {
                    emailIntent.putParcelableArrayListExtra(
                            Intent.EXTRA_STREAM, uris);
                }
                context.startActivity(emailIntent);

            } catch (android.content.ActivityNotFoundException ex) {
                EventTracker.logException(context, "EmailUtils-3", ex, false);
                ex.printStackTrace();
            }
        }
    }

    /**
     * Variant that puts the caller's description first in the body. It uses only versionName for
     * the version (versionName 1.2 gives "v1.2") and never reads config.properties.
     */
    public static void sendFeedbackEmail(Context context, String desp) {
        boolean result = hasStoragePermission(context);

        ArrayList<Uri> uris = new ArrayList<>();
        if (result) {
            String logDirectory = FileUtils.getLogDirectory(context);
            File logFile = new File(logDirectory + "/crash.log");
            if ((logFile != null) && (logFile.exists())) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uris.add(FileProvider.getUriForFile(context, "loseweight.forwomen.workout.fitness.fileprovider", logFile));
                } else {
                    uris.add(Uri.fromFile(logFile));
                }
            }
        }

        String totalVersion = "";
        try {
            String versionName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
            totalVersion = "v" + versionName;
        } catch (PackageManager.NameNotFoundException e) {
            EventTracker.logException(context, "EmailUtils-1", e, false);
            e.printStackTrace();
        }

        StringBuffer sb = new StringBuffer();
        // StringBuffer appends a null desp as the text "null".
        sb.append(desp);//问题描述
        sb.append("\n\n");
        sb.append(context.getString(R.string.td_feedback_mail_text));

        sb.append("(App " + totalVersion);

        sb.append(", Model " + Build.MODEL);//model name
        sb.append(", OS v" + Build.VERSION.RELEASE);//android version
        sb.append(", Screen ");
        sb.append(context.getResources().getDisplayMetrics().widthPixels + "x" + context.getResources().getDisplayMetrics().heightPixels);
        sb.append(", ");
        Locale locale = context.getResources().getConfiguration().locale;
        sb.append(locale.getLanguage() + " _ " + locale.getCountry());

        sb.append(", ");
        sb.append(TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
        sb.append(", ");

        String engineVersion = "engine " + " " + " / " + " ";

        sb.append(engineVersion);
        sb.append(", ");
        sb.append(", ");

        sb.append("):");
        System.out.println(sb.toString());

        String title = String.format(
                context.getString(R.string.td_feedback_email_title),
                context.getString(R.string.app_name));
        try {
            Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            emailIntent.setType("application/octet-stream");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                    "contact@mail.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            emailIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());

            if (result) {
                // As in the other variant, EXTRA_STREAM is added only when permission was granted,
                // and the list may be empty.
                emailIntent.putParcelableArrayListExtra(
                        Intent.EXTRA_STREAM, uris);
            }
            if (EmailAppChecker.getInstance().isGmailAvailable(context)) {
                emailIntent.setPackage("com.google.android.gm");
            } else if (EmailAppChecker.getInstance().isEmailAppAvailable(context)) {
                emailIntent.setPackage("com.android.email");
            }

            context.startActivity(emailIntent);
        } catch (android.content.ActivityNotFoundException e) {
            EventTracker.logException(context, "EmailUtils-2", e, false);
            try {
                e.printStackTrace();
                // Same fallback as the first variant: the package is dropped, and a second failure
                // is only logged.
                Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                emailIntent.setType("application/octet-stream");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                        "contact@mail.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                emailIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
                if (result) {
                    emailIntent.putParcelableArrayListExtra(
                            Intent.EXTRA_STREAM, uris);
                }
                context.startActivity(emailIntent);

            } catch (android.content.ActivityNotFoundException ex) {
                EventTracker.logException(context, "EmailUtils-3", ex, false);
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when a non-null context reports WRITE_EXTERNAL_STORAGE as granted. A null
     * context leaves the -100 sentinel, which never equals PERMISSION_GRANTED (0), so the result
     * is false.
     */
    public static boolean hasStoragePermission(Context context) {
        PackageManager packageManager = null;
        int permission = -100;

        if (context != null) {
            int result = ContextCompat
                    .checkSelfPermission(context,
                            "android.permission.WRITE_EXTERNAL_STORAGE");
            permission = result;
        }
        // PERMISSION_GRANTED is a static constant, so reading it through the null packageManager
        // variable never dereferences that variable.
        if (permission == packageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }


    }

}
