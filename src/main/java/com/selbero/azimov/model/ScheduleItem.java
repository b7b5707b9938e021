/*
 * Holds one schedule entry, with fields set once in the constructor, for the details UI to read
 * through DateInfo. It also offers accessors for the flags, the key and fields of the attached
 * entry.
 */
package com.selbero.azimov.model;

import app.ui.details.DateInfo;

import java.util.Date;

public class ScheduleItem implements DateInfo
{

    private Date date;
    private Attendee entry;
    private String label;
    private String source;
    private String title;
    private boolean flagged;
    private boolean pinned;
    private final String key;
    private final boolean enabled;

    public ScheduleItem(String title, String source, String label, Attendee entry, boolean flagged, Date date, boolean pinned, final String key,
            final boolean enabled)
    {
        this.title = title;
        this.source = source;
        this.label = label;
        this.entry = entry;
        this.flagged = flagged;
        this.date = date;
        this.pinned = pinned;
        this.key = key;
        this.enabled = enabled;
    }

    /**
     * The first label is the source and the second is the title; the label field is returned by
     * getEntry instead.
     */
    @Override
    public String getFirstLabel()
    {
        return source;
    }

    @Override
    public String getSecondLabel()
    {
        return title;
    }

    @Override
    public Date getDate()
    {
        return date;
    }

    /**
     * getId, getLabel and getTypeName read from entry, so they need a non-null entry.
     */
    public long getId()
    {
        return entry.getSerial();
    }

    public String getLabel()
    {
        return entry.getPrimaryText();
    }

    public String getTypeName()
    {
        return entry.name();
    }

    public String getKey()
    {
        return key;
    }

    /**
     * Returns the label string passed to the constructor, not the entry object.
     */
    public String getEntry()
    {
        return label;
    }

    public boolean isFlagged()
    {
        return flagged;
    }

    public boolean isPinned()
    {
        return pinned;
    }

    public boolean isEnabled()
    {
        return enabled;
    }
}
