package com.google.firebase.e;

/** Stand-in for the analytics client that BaseActivity keeps a field for; nothing calls it. */
public final class a_2 {
}
