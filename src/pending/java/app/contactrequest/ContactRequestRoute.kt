package app.contactrequest

import features.ComponentHolder

/**
 * Route used to reach the contact request screen; its path builds the Nav.
 */
interface ContactRequestRoute : ComponentHolder
