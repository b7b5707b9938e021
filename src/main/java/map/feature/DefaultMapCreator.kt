/*
 * Marks a map creator as the default one; it adds no members.
 */
package map.feature

interface DefaultMapCreator : MapCreator
