CREATE TABLE info (key TEXT, value TEXT);
CREATE TABLE attendee (serial INTEGER, original_serial TEXT, first_name TEXT, last_name TEXT, email TEXT, company TEXT, title TEXT, subtitle TEXT, bio TEXT, picture_url TEXT, picture_big_url TEXT, qr_code TEXT, profile_visible TEXT, active INTEGER, details_display_type TEXT, attendee_top_filter_ref INTEGER, sort_order INTEGER);
CREATE TABLE attendee_category (serial INTEGER, title TEXT, picture_url TEXT, active INTEGER, sort_order INTEGER);
CREATE TABLE attendee_category_links (attendee INTEGER, category INTEGER);
CREATE TABLE permission (serial INTEGER, permission TEXT);
CREATE TABLE attendee_permission_links (attendee INTEGER, permission INTEGER);
CREATE TABLE attendee_tag_links (attendee INTEGER, tag TEXT);
CREATE TABLE attendee_top_filter (uid TEXT, name TEXT);
CREATE TABLE data_extensions (serial INTEGER, serial_ref INTEGER, table_name TEXT, key TEXT, title TEXT, subtitle TEXT, value TEXT, link TEXT, picture_url TEXT, sort_order INTEGER, UNIQUE (serial_ref, key));
