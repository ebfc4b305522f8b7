/*
 * Static helpers shared across the app. It holds a cached StoryDbHelper, flags and counters in one
 * private preferences file, and share, feedback and store intents. It also loads a banner ad only
 * when online, and logs to Logcat or Crashlytics. Several switches depend on the build's
 * application id: the short store URL, the ad interval and the item limit. StoryDbHelper relies on
 * the dbExist flag and on isKnownPackage, and QuoteContentProvider reaches the database through
 * getDbHelper.
 */
package com.syritix.stories_essay.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.syritix.ielts.essays.BuildConfig;
import com.syritix.ielts.essays.R;
import com.syritix.stories_essay.db.StoryDbHelper;

public class AppUtilsKt {

    /**
     * Cached copy of the singleton from StoryDbHelper.getInstance, so later calls skip that
     * lookup.
     */
    private static StoryDbHelper dbHelper;


    /**
     * With no network the ad view is hidden instead of requesting an ad. A null view is ignored,
     * and any exception from building or loading the request goes to Crashlytics.
     */
    public static void loadBannerAd(Context context, AdView adView) {
        try {
            if (adView != null) {
                if (isNetworkAvailable(context)) {
                    @SuppressLint("VisibleForTests") AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);
                } else adView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            logException(e, "KotlinUtility", "loadBannerAd");
        }
    }


    public static StoryDbHelper getDbHelper(Context context) {
        if (dbHelper == null) dbHelper = StoryDbHelper.getInstance(context);
        return dbHelper;
    }


    public static void showNoInternetToast(Context context) {
        Toast.makeText(context, context.getString(R.string.no_internet), Toast.LENGTH_LONG).show();
    }

    /**
     * Every preference helper below reads and writes this one private file, so their keys share
     * one namespace.
     */
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("essays_stories_pref", Context.MODE_PRIVATE);
    }

    public static void saveVersion(Context context, int version) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // read right after sees the new value.
        editor.putInt("version", version);
        editor.apply();
    }

    public static int getSavedVersion(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getInt("version", 0);
    }

    public static void saveRemoteVersion(Context context, long newVersion) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        // The long is cast to int, so values above Integer.MAX_VALUE wrap; for example 2147483648
        // is stored as -2147483648.
        editor.putInt("remote_version", (int) newVersion);
        editor.apply();
    }

    public static int getRemoteVersion(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getInt("remote_version", 0);
    }

    /**
     * StoryDbHelper sets this true only after a full asset copy, and false before deleting or
     * copying, so a false value means the file cannot be trusted as complete.
     */
    public static void saveDbExist(Context context, boolean value) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("dbExist", value);
        editor.apply();
    }

    public static boolean isDbExist(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getBoolean("dbExist", false);
    }

    public static void saveForceUpdate(Context context, boolean update) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("force_update", update);
        editor.apply();
    }

    public static boolean isForceUpdate(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getBoolean("force_update", false);
    }

    public static void saveShortUrl(Activity activity, String shortUrl) {
        logInfo("saveShortUrl " + shortUrl);
        // Null or empty URLs are not saved, so getShortUrl keeps returning the stored value or the
        // store URL fallback.
        if (TextUtils.isEmpty(shortUrl)) return;
        SharedPreferences prefs = getPrefs(activity);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("short_url", shortUrl);
        editor.apply();
    }

    /**
     * The input cursor must already be on a row, because the do-while reads before it moves. It
     * leaves the input past its last row. Column 0 must be an int and column 1 text, and they are
     * copied as "_id" and "quote".
     */
    public static MatrixCursor copyToMatrixCursor(Cursor cursor) {
        MatrixCursor matrixCursor = new MatrixCursor(new String[]{"_id", "quote"});
        do {
            matrixCursor.addRow(new Object[]{cursor.getInt(0), cursor.getString(1)});
        } while (cursor.moveToNext());
        return matrixCursor;
    }

    public static void hideKeyboard(Context context, View view) {
        // A null view is ignored; otherwise the view's window token tells the input method which
        // window to hide the keyboard for.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Counts a network that is still connecting as available, and no active network as
        // unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * add tint to menu icons programmatically
     */
    public static void tintMenuIcon(MenuItem item, Context context) {
        Drawable normalDrawable = item.getIcon();
        if (normalDrawable != null) {
            // mutate gives this icon its own state, so the tint does not spread to other views
            // sharing the same drawable resource.
            normalDrawable.mutate();
            normalDrawable.setColorFilter(ContextCompat.getColor(context, R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        }
    }


    /**
     * Prints the stack trace, then sends both the message and the exception to Crashlytics.
     */
    public static void logException(Exception e, String tag, String message) {
        e.printStackTrace();
        Crashlytics.log(Log.ERROR, tag, message);
        Crashlytics.logException(e);
    }

    public static void logInfo(String message) {
        // Info logging is disabled.
    }

    public static void logDebug(String tag, String message) {
        // Debug logging is disabled.
    }

    public static void logError(String tag, String message, Throwable th) {
        Log.e(tag, message, th);
    }

    public static void logErrorMessage(String tag, String message) {
        // Only message-level error logging reaches Logcat here, prefixed with ":-> ".
        Log.e(tag, ":-> " + message);
    }

    public static void shareApp(Activity activity) {
        try {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
            String shortUrl = getShortUrl(activity);
            logDebug("KotlinUtility", "shortUrl = " + shortUrl);
            // The shared text is the share_text string followed directly by the short URL, or the
            // store URL if none has been saved.
            intent.putExtra(android.content.Intent.EXTRA_TEXT, activity.getString(R.string.share_text) + shortUrl);
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.choose_title)));
        } catch (Exception e) {
            logErrorMessage("KotlinUtility", e.getMessage());
        }
    }

    public static String getShortUrl(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getString("short_url", getStoreUrl());
    }

    public static void shareWord(Context context, Quote wordInfo) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
            String shortUrl = getShortUrl(context);
            // The quote text fills the share_quote format argument, and the short URL is appended
            // after it. shareQuote below builds the same intent.
            String quoteText = context.getString(R.string.share_quote, getQuoteText(wordInfo)) + shortUrl;
            logDebug("KotlinUtility", quoteText);
            intent.putExtra(android.content.Intent.EXTRA_TEXT, quoteText);
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_quote_title)));
        } catch (Exception e) {
            logException(e, "KotlinUtility", "Exception shareWord");
            logErrorMessage("KotlinUtility", e.getMessage());
        }
    }

    public static void shareQuote(Context context, Quote quote) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
            String shortUrl = getShortUrl(context);
            String quoteText = context.getString(R.string.share_quote, getQuoteText(quote)) + shortUrl;
            logDebug("KotlinUtility", quoteText);
            intent.putExtra(android.content.Intent.EXTRA_TEXT, quoteText);
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_quote_title)));
        } catch (Exception e) {
            logException(e, "KotlinUtility", "Exception shareWord");
            logErrorMessage("KotlinUtility", e.getMessage());
        }
    }

    public static void sendFeedback(Context context) {
        // ACTION_SENDTO with a mailto URI offers only apps that handle email addresses.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "feedback@mail.example", null));
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback: " + context.getString(R.string.app_name));
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Enter your feedback here");
        context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.send_feedback_email_text)));
    }


    public static String getQuoteText(Quote quote) {
        return quote.getQuote();
    }

    public static String getStoreUrl() {
        // Each known application id has its own short URL, and any other build gets the generic
        // one.
        if (BuildConfig.APPLICATION_ID.equals("com.example.stories")) return "https://short.example/stories";
        else if (BuildConfig.APPLICATION_ID.equals("com.example.allquotes"))
            return "https://short.example/allquotes";
        else if (BuildConfig.APPLICATION_ID.equals("com.example.lovequotes"))
            return "https://short.example/lovequotes";
        else if (BuildConfig.APPLICATION_ID.equals("com.example.ielts.essays"))
            return "https://short.example/essays";
        else if (BuildConfig.APPLICATION_ID.equals("com.example.indonesiaquotes"))
            return "https://short.example/indonesiaquotes";
        else return "https://short.example/app";

    }

    /**
     * True only for two of the application ids, a smaller set than isKnownPackage.
     */
    public static boolean isSpecialPackage() {
        return BuildConfig.APPLICATION_ID.equals("com.example.stories")
                || BuildConfig.APPLICATION_ID.equals("com.example.ielts.essays");
    }

    public static boolean isKnownPackage() {
        return BuildConfig.APPLICATION_ID.equals("com.example.stories")
                || BuildConfig.APPLICATION_ID.equals("com.example.lovequotes")
                || BuildConfig.APPLICATION_ID.equals("com.example.ielts.essays")
                || BuildConfig.APPLICATION_ID.equals("com.example.indonesiaquotes");
    }

    /**
     * Known packages get 2, others 5, and getItemLimit gives 5 or 20 the same way.
     */
    public static int getAdInterval() {
        return isKnownPackage() ? 2 : 5;
    }

    public static int getItemLimit() {
        return isKnownPackage() ? 5 : 20;
    }

    public static void openPlayStore(Context context) {
        try {
            String appLinkToCheck = "market://details?id=" + context.getPackageName();
            Uri uri = Uri.parse(appLinkToCheck);
            logInfo("uri " + uri);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets this start from a non-activity context, and NO_HISTORY with
            // MULTIPLE_TASK keep the store screen off this app's back stack.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                context.startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                // When no app handles the market scheme, the same details page is opened in a
                // browser instead, and the miss is logged.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                context.startActivity(intent);
                logErrorMessage("KotlinUtility", e.getMessage());
                logException(e, "KotlinUtility", "launchGooglePlayStore");
            }
        } catch (Exception e) {
            logErrorMessage("KotlinUtility", e.getMessage());
            logException(e, "KotlinUtility", "launchGooglePlayStore");
        }
    }

    public static int incrementLaunches(SharedPreferences prefs) {
        // Reads, adds one and stores the count, returning the new value; starting from an unset
        // key the first call returns 1.
        int launches = getLaunches(prefs);
        launches += 1;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("launches", launches);
        editor.apply();
        return launches;
    }

    public static int incrementRatingYes(SharedPreferences prefs) {
        int yes = getRatingYes(prefs);
        yes += 1;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("rating_yes", yes);
        editor.apply();
        return yes;
    }

    public static int getLaunches(SharedPreferences prefs) {
        return prefs.getInt("launches", 0);
    }

    public static int getRatingYes(SharedPreferences prefs) {
        return prefs.getInt("rating_yes", 0);
    }

    public static Spanned fromHtml(String source) {
        // From API 24 the legacy flag is passed explicitly; older versions use the single-argument
        // call, which behaves the same way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(source);
        }
    }

    public static void showDialogFragment(FragmentManager fragmentManager, String title, String message, @Nullable String positiveText, @Nullable String negativeText, int requestCode) {
        // Built through the AlertDialogFragment factory with the given request code, and shown
        // under the tag "dialog_fragment".
        AlertDialogFragment dialog = AlertDialogFragment.Factory.newInstance(title, message, positiveText, negativeText, requestCode);
        dialog.show(fragmentManager, "dialog_fragment");
    }
}
