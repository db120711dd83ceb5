package com.valdelix.activities;

import androidx.fragment.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {
}
