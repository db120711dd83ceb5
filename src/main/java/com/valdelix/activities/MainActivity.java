package com.valdelix.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.valdelix.utilities.AppGlobals;

public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView clientName = new TextView(this);
        clientName.setText(AppGlobals.clientInfo.getName());
        setContentView(clientName);
    }
}
