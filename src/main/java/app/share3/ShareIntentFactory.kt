package app.share3

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build

import app.res2.StringRes

import app.util.AppUtil
import app.util.FileUtil

import com.selbero.azimov.model.ModelBootstrap

import share.semantics.ShareSemantics

import share.data.ShareData

import java.io.File

/**
 * Builds Android share Intents from semantic [ShareData] and a payload.
 *
 * Subclasses may override [createImageIntent] / [createTextIntent]
 * while reusing the text composition logic.
 */
open class ShareIntentFactory(
    private val context: Context,
    private val semantics: ShareSemantics
) {
    private fun buildShareText(shareData: ShareData, link: String): String {
        val title = shareData.title
        // eventName takes precedence over appName
        val brand = shareData.eventName?.text ?: shareData.appName?.text ?: ""
        return semantics.shareMessage(title, brand, link)
    }

    /**
     * Creates a share [Intent] for the given [shareData] and [payload].
     *
     * @param shareData Semantic share configuration.
     * @param payload   Either a URL [String] (text share) or a [Bitmap] (image share).
     * @return The share intent, or `null` if [payload] is neither a String nor Bitmap.
     */
    open fun createShareIntent(shareData: ShareData, payload: Any?): Intent? {
        // Any other payload, including null, yields null rather than an intent.
        return when (payload) {
            is String -> createTextIntent(shareData, payload)
            is Bitmap -> createImageIntent(shareData, payload)
            else -> null
        }
    }

    protected open fun createImageIntent(shareData: ShareData, bitmap: Bitmap): Intent {
        val dirShareWorkspace = File(ModelBootstrap.getCacheFolder(context), context.getString(StringRes.shareDirectoryName))
        FileUtil.ensureDir(dirShareWorkspace)

        // Each character other than an ASCII letter or digit becomes '-', so "Day 1: Keynote"
        // turns into "Day-1--Keynote".
        val sanitizedTitle = shareData.title.replace(Regex("[^A-Za-z0-9]"), "-")
        // The prefix is cut to 20 characters and ends with '-', which keeps it apart from the
        // random part createTempFile adds. A short prefix is padded with '-' to the 3 characters
        // createTempFile needs.
        val fileName = sanitizedTitle.substring(0, Math.min(20, sanitizedTitle.length))
            .let { if (it.lastOrNull() != '-') it + "-" else it }
            .padEnd(3, '-')

        val file = File.createTempFile(fileName, ".png", dirShareWorkspace)
        // createTempFile has already created the file, so the URI points at an existing file
        // before the PNG is written.
        val uri = AppUtil.getFileUri(context, file)

        file.outputStream().use {
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, it)
        }

        val share = Intent().apply {
            action = Intent.ACTION_SEND
            type = "image/png"
            if (Build.VERSION.SDK_INT >= 29) {
                // On API 29 and later the URI also goes in ClipData so that the read grant reaches
                // the chosen app.
                clipData = ClipData(null, arrayOf(type), ClipData.Item(uri))
            }
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_TITLE, shareData.title)
            putExtra(Intent.EXTRA_TEXT, buildShareText(shareData, shareData.link))
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        return Intent.createChooser(share, null)
    }

    protected open fun createTextIntent(shareData: ShareData, link: String): Intent {
        return Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, buildShareText(shareData, link))
        }
    }
}
