/*
 * Models the two outcomes the survey presenter emits per category: a loaded list of title and url
 * web surveys, or an error state carrying the image and texts to show. Each class defines value
 * equality and hashing by hand over all its fields.
 */
package weltera.ui

import android.graphics.drawable.Drawable
import java.io.Serializable

/** View model for web surveys model collection. */
sealed class WelteRaViewModel : Serializable {

  /**
   * Category to which this view model belongs.
   */
  abstract val category: String

  class WelteRaLoaded(
    override val category: String,
    val surveyList: List<WebSurvey>
  ) : WelteRaViewModel() {

    class WebSurvey(
      val title: String,
      val url: String
    ) : Serializable {

      /**
       * Two surveys are equal when both title and url match; hashCode below mixes the same two
       * fields, so equal surveys hash alike.
       */
      override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WebSurvey) return false
        if (title != other.title) return false
        if (url != other.url) return false

        return true
      }

      override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + url.hashCode()
        return result
      }

      override fun toString(): String = "Survey(title=$title, url=$url)"
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is WelteRaLoaded) return false
      if (category != other.category) return false
      // List equality compares element by element in order, relying on WebSurvey.equals.
      if (surveyList != other.surveyList) return false

      return true
    }

    override fun hashCode(): Int {
      var result = category.hashCode()
      result = 31 * result + surveyList.hashCode()
      return result
    }

    override fun toString(): String = "ListModel(category=$category, surveyList=$surveyList)"
  }

  class WelteRaError(
    override val category: String,
    val image: Drawable?,
    val title: String?,
    val subtitle: String?
  ) : WelteRaViewModel() {

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is WelteRaError) return false
      if (category != other.category) return false
      if (image != other.image) return false
      if (title != other.title) return false
      if (subtitle != other.subtitle) return false

      return true
    }

    override fun hashCode(): Int {
      var result = category.hashCode()
      // Null fields hash as 0, so an error with only a category hashes to 29791 (31 cubed) times
      // the category's hash, wrapping on Int overflow.
      result = 31 * result + (image?.hashCode() ?: 0)
      result = 31 * result + (title?.hashCode() ?: 0)
      result = 31 * result + (subtitle?.hashCode() ?: 0)
      return result
    }

    override fun toString(): String = "EmptyModel(category=$category, image=$image, " +
      "title=$title, subtitle=$subtitle)"
  }
}
