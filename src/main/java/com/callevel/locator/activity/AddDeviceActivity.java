/*
 * Shows the add-device screen, whose back button closes the activity.
 */
package com.callevel.locator.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.callevel.locator.R;
import com.callevel.locator.base.BaseActivity;

public class AddDeviceActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;

    @Override
    protected void initViews(Bundle bundle) {
        // The layout must be set before findViewById, or the back view lookup returns null and the
        // listener call fails.
        setContentView(R.layout.activity_adddevice);
        setBarTitle("添加设备");
        this.backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this);
    }

    public void onClick(View view) {
        // Clicks on any other view id do nothing.
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }
}
