/*
 * Accepts an event name, tracker and extras, and does nothing with them.
 */
package com.ixtafen.nativead;

import java.util.Map;

public abstract class EventReporter
{
	public static void trackEvent(EventTracker tracker, String eventName, Map extra)
	{
	}
}
