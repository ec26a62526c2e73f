package com.callevel.locator.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.callevel.locator.PlatformTest;
import com.callevel.locator.R;
import com.callevel.locator.activity.user.ForgetPasswordActivity;
import com.callevel.locator.dialog.custon.CountdownDialog;
import com.netlib.core.http.client.HttpRequest.HttpMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The loading mask over a screen's requests and the countdown dialog. */
@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest extends PlatformTest {

    @Test
    public void theMaskClosesWhenTheNextRequestAnswersAfterAFailedOne() throws Exception {
        ForgetPasswordActivity screen = launch(ForgetPasswordActivity.class, new Intent());
        String server = System.getProperty("locator.server");
        System.setProperty("locator.server", "127.0.0.1:1");
        try {
            screen.request(HttpMethod.GET, "http://sms.example/api/account/scode.do", new String[]{"phone"}, new String[]{"13000000071"}, 7, true, false);
            waitFor("the failure", () -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            System.setProperty("locator.server", server);
        }
        screen.request(HttpMethod.GET, "http://sms.example/api/account/scode.do", new String[]{"phone"}, new String[]{"13000000071"}, 8, true, false);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor("the answer", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theCountdownRunsForTheTimeItIsGiven() {
        CountdownDialog dialog = new CountdownDialog(launch(ForgetPasswordActivity.class, new Intent()));
        dialog.setRemainingMillis(5000);
        dialog.show();
        dialog.startCountdown();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.GONE, dialog.findViewById(R.id.tvTime).getVisibility());
    }
}
