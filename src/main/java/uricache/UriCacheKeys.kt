package uricache

import android.content.ContentResolver
import android.net.Uri
import request.RequestContext
import util.ConfigKeys

/**
 * A cache key generator for [Uri]s; resource Uris also get a key part derived from the current resource
 * configuration.
 */
class UriCacheKeys : KeyGenerator<Uri> {
    /** Function to generate the cache key for the given [Uri] */
    override

    /**
     * Only android.resource Uris get the configuration suffix, so one resource under another
     * configuration gets its own key; other Uris use their plain string.
     */
    fun getCacheKey(input: Uri, requestContext: RequestContext): String =
        if (input.scheme == ContentResolver.SCHEME_ANDROID_RESOURCE) ("$input-" + ConfigKeys.configurationKey(requestContext.context.resources.configuration)) else input.toString()
}
