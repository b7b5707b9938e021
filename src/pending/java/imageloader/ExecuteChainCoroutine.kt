package imageloader

import app.request.ImageRequest
import app.request.ImageResult
import app.intercept.InterceptorChain

/** Runs [request] through the given interceptor [chain]. */
internal suspend fun executeChain(chain: InterceptorChain, request: ImageRequest): ImageResult {
    // Whatever proceed returns or throws reaches the caller unchanged.
    return chain.proceed(request)
}
