package app.screens2;

/**
 * Posted when the venue filter is updated
 */
public class VenueFilterEvent
{
}
