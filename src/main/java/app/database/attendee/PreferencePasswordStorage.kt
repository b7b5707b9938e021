/*
 * Keeps one database password per file in a preference store, keyed by ValueUtil.sha256 of the
 * file's path, so a file at a new path finds no entry. verify stores the given value;
 * calculateHash only looks it up.
 */
package app.database.attendee

import android.content.Context
import app.crypto.store.SecurePreference
import app.database.data.DatabaseFileStore
import app.ui.details.PreferenceStore
import app.util.ValueUtil
import java.io.File

class PreferencePasswordStorage(
  context: Context,
  private val preference: PreferenceStore = SecurePreference(context, "com.pritelor.database.attendee")
) : DatabaseFileStore {

  override fun delete(file: File) {
    val path = ValueUtil.sha256(file.path)
    preference.remove(path)
  }

  override fun calculateHash(file: File): String? {
    val path = ValueUtil.sha256(file.path)
    return preference.getString(path, null)
  }

  override fun verify(
    file: File,
    hash: String?
  ) {
    val path = ValueUtil.sha256(file.path)
    preference.putString(path, hash)
  }

  override fun clear() {
    preference.clearAll()
  }

}
