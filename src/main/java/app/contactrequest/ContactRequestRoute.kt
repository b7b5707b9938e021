/*
 * Marker type under which the contact request route is looked up.
 */
package app.contactrequest

import app.features.ComponentHolder

interface ContactRequestRoute : ComponentHolder
