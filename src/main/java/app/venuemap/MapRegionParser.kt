/*
 * Turns a MapRegion's tiles URL into a MapProject. The query string is dropped to form the base
 * URL, and its parameters supply the customer, project, creation date and live flag.
 */
package app.venuemap

import android.net.Uri
import mapdata.MapRegion
import mapdata.TimeParser

class MapRegionParser(private val timeParser: TimeParser = TimeParser()) {
    fun parseProject(mapRegion: MapRegion): MapProject {
        val uri: Uri = Uri.parse(mapRegion.tilesUrl)
        // Rebuilds the URL from scheme, authority and path only, so query parameters and any
        // fragment are left out of the base URL.
        val baseUrl = Uri.Builder()
            .scheme(uri.scheme)
            .encodedAuthority(uri.encodedAuthority)
            .path(uri.path)
            .build()
            .toString()
        val customerName = uri.getQueryParameter("customer_name")
        val projectName = uri.getQueryParameter("project_name")
        // An absent or empty creation_date yields null without calling the time parser.
        val creationDate = uri.getQueryParameter("creation_date").let {
            when (it?.isNotEmpty()) {
                true -> timeParser.parse(it)
                else -> null
            }
        }
        // live counts as true when the parameter is missing.
        val isLive = uri.getBooleanQueryParameter("live", true)

        // Checked only after every parameter is read, so a missing customer or project name throws
        // IllegalArgumentException even if the other values parsed.
        if (customerName == null || projectName == null)
            throw IllegalArgumentException("Invalid MapRegion")

        return MapProject(
            baseUrl,
            customerName,
            projectName,
            creationDate,
            isLive
        )
    }

    companion object
}
