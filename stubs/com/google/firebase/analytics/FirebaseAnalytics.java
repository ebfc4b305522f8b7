package com.google.firebase.analytics;

/** Stand-in for the analytics client that BaseActivity keeps a field for; nothing calls it. */
public final class FirebaseAnalytics {
}
