package com.callevel.locator.server

import com.callevel.locator.entity.RefreshLocatorLocationEvent
import java.util.TimerTask
import org.greenrobot.eventbus.EventBus

class RefreshLocatorTimerTask internal constructor() : TimerTask() {

    /** Broadcasts a request to refresh the locator location on the default event bus. */
    override fun run() {
        EventBus.getDefault().post(RefreshLocatorLocationEvent(true))
    }
}
