package com.valdelix.activities;

public class AboutActivity extends BaseActivity {
}
