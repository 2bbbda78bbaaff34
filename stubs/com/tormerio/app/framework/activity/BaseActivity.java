package com.tormerio.app.framework.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Stand-in for the maker's activity base (also seen as app.framework.a.b): the app's activities
 * extend it; it adds nothing to AppCompatActivity.
 */
public class BaseActivity extends AppCompatActivity {
}
