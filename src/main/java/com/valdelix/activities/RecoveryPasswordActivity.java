package com.valdelix.activities;

public class RecoveryPasswordActivity extends BaseActivity {
}
