/*
 * Holds one sponsorship's display interval, its assets and an expiry value. Every field has a
 * default, so an instance can be built with no arguments.
 */
package app.sponsorship2

/**
 * A sponsorship to be shown in the app
 */
data class SponsorshipData(
        val configuration: Config = Config(0),
        val assets: List<Asset> = listOf(),
        val expires: Long = 0L
) {

    data class Config(val displayInterval: Int)

    data class Asset(
            val images: List<Image>,
            val altText: String,
            val altTextColor: String,
            val link: String?,
            val color: String
    ) {

        data class Image(val url: String, val width: Int, val height: Int)
    }
}
