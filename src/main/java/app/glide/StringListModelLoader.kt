/*
 * Glide loader that turns a SponsorshipViewModel into image URLs for the requested width. getUrl
 * picks the model's closest URL, and the alternates come from imageUrlsMinWidth. Every model is
 * accepted, and a null model gives an empty URL and no alternates.
 */
package app.glide

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader
import sponsorship.SponsorshipViewModel
import java.io.InputStream

open class StringListModelLoader(concreteLoader: ModelLoader<GlideUrl, InputStream>) :
    BaseGlideUrlLoader<SponsorshipViewModel>(concreteLoader) {

    override fun getAlternateUrls(model: SponsorshipViewModel?, width: Int, height: Int, options: Options?): List<String> = model?.imageUrlsMinWidth(width) ?: ArrayList()

    override fun getUrl(model: SponsorshipViewModel?, width: Int, height: Int, options: Options?): String = model?.findClosestImageUrl(width) ?: ""

    override fun handles(model: SponsorshipViewModel) = true
}
