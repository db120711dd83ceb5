package com.valdelix.activities;

public class NewFeaturesActivity extends BaseActivity {
}
