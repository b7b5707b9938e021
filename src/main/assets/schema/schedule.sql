-- The event's content database (the "schedule" database that the sync downloads), as the app's
-- queries read it. Columns carry no declared type; SQLite stores what the server sends.
CREATE TABLE info (serial INTEGER PRIMARY KEY, db_version, androidVersion, productVersion, attendeeGroupCode);
CREATE TABLE settings_kv (key TEXT PRIMARY KEY, value, default_value);
CREATE TABLE event (serial INTEGER PRIMARY KEY, original_serial, name, name_index, subtitle, time_start, time_stop,
    time_display, venue, picture_url, left_image_url, top_right_image_url, top_filter_ref, sort_order, rank, is_tba,
    show_whatson, group_event, display_style, details_display_type, registration_requirement, access_restriction,
    access_effect, "replace");
CREATE TABLE venue (serial INTEGER PRIMARY KEY, original_serial, name, subtitle, picture_url, address_street, gps_lat,
    gps_long, parent_ref, venue_main_ref);
CREATE TABLE top_filter (serial INTEGER PRIMARY KEY, name, sort_order, color, picture_url, picture_thumb_url);
CREATE TABLE event_category (serial INTEGER PRIMARY KEY, name, sort_order, parent_ref, top_filter_ref, picture_url,
    background_color, show_in_filters);
CREATE TABLE event_category_closure (parent_ref, child_ref);
CREATE TABLE event_category_top_filter_links (event_category, top_filter);
CREATE TABLE event_event_category_links (event, event_category, group_name);
CREATE TABLE event_event_links (event_parent, event_child);
CREATE TABLE event_top_filter_links (event, top_filter);
CREATE TABLE event_type (serial INTEGER PRIMARY KEY, original_serial, name, name_index, name_last, subtitle,
    picture_url, top_right_image_url, top_filter_ref, venue_ref, sort_order, display_style, details_display_type,
    event_count);
CREATE TABLE event_event_type_links (event, event_type, entity_ref);
CREATE TABLE event_type_category (serial INTEGER PRIMARY KEY, name, sort_order, parent_ref, background_color);
CREATE TABLE event_type_category_closure (parent_ref, child_ref);
CREATE TABLE event_type_event_type_category_links (event_type, event_type_category, group_name);
CREATE TABLE event_type_event_type_links (event_type_parent, event_type_child);
CREATE TABLE type (id INTEGER PRIMARY KEY, name);
CREATE TABLE type_definition (type_id, table_name);
CREATE TABLE type_event_links (type_id, event_id);
CREATE TABLE venue_category (serial INTEGER PRIMARY KEY, name, sort_order, parent_ref, top_filter_ref, picture_url);
CREATE TABLE venue_venue_category_links (venue, venue_category);
CREATE TABLE map_region (serial INTEGER PRIMARY KEY, name, subtitle, sort_order, tiles_url, min_zoom, max_zoom,
    zoom_level, gps_lat, gps_long, show_main_map, ocean_map, is_deep_map, deep_map_centre_id, meridian_map_id);
CREATE TABLE venue_map_region_links (venue, map_region);
CREATE TABLE data_extensions (serial INTEGER PRIMARY KEY, serial_ref, table_name, key, value, title, subtitle,
    picture_url, link, sort_order);
CREATE TABLE page (serial INTEGER PRIMARY KEY, name, content);
CREATE TABLE page_image (serial INTEGER PRIMARY KEY, page_serial, image);
CREATE TABLE intro (serial INTEGER PRIMARY KEY, page, type, title, "desc", picture_url, bg_url, action_text, action_url);
CREATE TABLE theme (name, type, resolution, value);
CREATE TABLE sponsor (serial INTEGER PRIMARY KEY, title, logo_url, visit_url);
CREATE TABLE advertising_banners (serial INTEGER PRIMARY KEY, sponsor, text, picture_url, link_url, time_start,
    time_stop, gps_lat, gps_long);
CREATE TABLE advertising_links (serial INTEGER PRIMARY KEY, sort_order);
CREATE TABLE application_shortcut (serial INTEGER PRIMARY KEY, title, subtitle, picture_url, link_url);
CREATE TABLE details_display (serial INTEGER PRIMARY KEY, options);
CREATE TABLE attendee (serial INTEGER PRIMARY KEY, first_name, last_name, picture_url, subtitle, json, sort_order,
    active, attendee_top_filter_ref);
CREATE TABLE attendee_category (serial INTEGER PRIMARY KEY, title);
CREATE TABLE attendee_tag_links (attendee, tag);
CREATE TABLE tag (serial INTEGER PRIMARY KEY);
