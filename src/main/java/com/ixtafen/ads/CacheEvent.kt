package com.ixtafen.ads

import com.ixtafen.sdkx.EventEndPoint

/** An event ([isEvent]) or a user property held back until its end point is ready. */
class CacheEvent(
    val isEvent: Boolean,
    val endPoint: EventEndPoint,
    val key: String,
    val params: Map<String, Any?>?,
    val value: Any? = null
)
