package com.valdelix.activities;

public class SupportActivity extends BaseActivity {
}
