package com.callevel.locator.server

import com.callevel.locator.entity.LocatorBean
import com.google.gson.reflect.TypeToken

/** Captures the generic type of a list of [LocatorBean] for Gson deserialization. */
class LocatorBeanListTypeToken
    internal constructor() : TypeToken<List<LocatorBean>>()
