-- The attendee list database that the sync downloads next to the event's content: its version is
-- the 'version' row of info, an ISO 8601 date.
CREATE TABLE info (key TEXT PRIMARY KEY, value);
CREATE TABLE attendee (serial INTEGER PRIMARY KEY, first_name, last_name, picture_url, subtitle, json, sort_order,
    active, attendee_top_filter_ref);
