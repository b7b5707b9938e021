/*
 * Value pairing a marker type, either venue or user pin, with a serial and an optional icon.
 */
package com.selbero.azimov.model

data class MarkerObject(val markerType: MarkerType,
                        val markerSerial:Long,
                        val markerIcon: String?) {
  enum class MarkerType {
    VENUE,
    USER_PIN }
}
