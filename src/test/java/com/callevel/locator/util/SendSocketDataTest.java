package com.callevel.locator.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callevel.locator.PlatformTest;
import com.callevel.locator.state.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class SendSocketDataTest extends PlatformTest {

    @Test
    public void orderReachesGatewayForItsDeviceAndNewLinkLogsInAgain() throws Exception {
        AppState.phone = "YOUR_USERNAME";
        AppState.password = "YOUR_PASSWORD";
        SendSocketData.getInstance().SendOrder("860001", "car860001", "7004", "<cmd><id>7004</id><param></param></cmd>");
        waitFor("the order", () -> platform.orders("860001").size() == 1);
        PlatformServer.Order order = platform.orders("860001").get(0);
        assertEquals("7004", order.cmdId);
        assertEquals("car860001", order.carName);
        assertEquals("<cmd><id>7004</id><param></param></cmd>", order.xml);
        assertEquals("YOUR_USERNAME", order.account);
        assertTrue(SendSocketData.isLogin);

        SendSocketData.getInstance().clearSendSocketData();
        assertTrue(!SendSocketData.isLogin);
        SendSocketData.getInstance();
        waitFor("a second login", () -> SendSocketData.isLogin);
        List<String> events = platform.gatewayEvents();
        assertEquals(2, events.stream().filter(e -> e.equals("LOGIN YOUR_USERNAME")).count());
    }
}
