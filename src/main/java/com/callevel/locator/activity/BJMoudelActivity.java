/*
 * Shows the activity_bjmoudel layout with the bar title 报警模式 (alarm mode), set in the initViews
 * hook that BaseActivity declares.
 */
package com.callevel.locator.activity;

import android.os.Bundle;

import com.callevel.locator.R;
import com.callevel.locator.base.BaseActivity;

public class BJMoudelActivity extends BaseActivity {

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bjmoudel);
        setBarTitle("报警模式");
    }
}
