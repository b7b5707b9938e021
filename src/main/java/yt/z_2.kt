/*
 * Declares a singleton object with no members and exactly one instance.
 */
package yt

object z_2
