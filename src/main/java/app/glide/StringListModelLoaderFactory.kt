/*
 * Glide factory for SponsorshipViewModel to InputStream. Each build wraps the multi-factory's
 * GlideUrl stream loader in a StringListModelLoader, which chooses the URLs and hands the actual
 * fetch to that loader. teardown has nothing to release.
 */
package app.glide

import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import sponsorship.SponsorshipViewModel
import java.io.InputStream

class StringListModelLoaderFactory : ModelLoaderFactory<SponsorshipViewModel, InputStream> {

    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<SponsorshipViewModel, InputStream> =
        StringListModelLoader(multiFactory.build(GlideUrl::class.java, InputStream::class.java))

    override fun teardown() {
    }
}
