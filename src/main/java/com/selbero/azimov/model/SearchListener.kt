package com.selbero.azimov.model

/**
 * A class to listen either to close a search view or start the search
 */
data class SearchListener(val searchClicked: Boolean, val closeClicked: Boolean)
