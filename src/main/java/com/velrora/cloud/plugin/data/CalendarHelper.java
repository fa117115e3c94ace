package com.velrora.cloud.plugin.data;

import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;

/**
 * Adds events to the user's calendar.
 */
public class CalendarHelper
{
    /**
     * Lets the user add the event to the calendar, with its times in milliseconds
     */
    public static void addCalendarEvent(Context context, long startMs, long endMs, String title, String description, String location)
    {
        // ACTION_INSERT opens the calendar app with these fields filled in. The user saves, edits
        // or discards the event there.
        Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startMs)
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endMs)
                .putExtra(CalendarContract.Events.TITLE, title)
                .putExtra(CalendarContract.Events.DESCRIPTION, description)
                .putExtra(CalendarContract.Events.EVENT_LOCATION, location);
        // This throws ActivityNotFoundException when no app handles the insert.
        context.startActivity(intent);
    }
}
