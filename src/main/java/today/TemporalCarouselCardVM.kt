/*
 * Card data for a temporal carousel entry that carries an optional deep link uri. Its properties
 * are set only by the constructor. equals, hashCode and toString are written by hand over id,
 * time, body, actions and uri, which gives value equality like a data class.
 */
package today

import android.net.Uri
import com.pritelor.core.model.ObjectIdentifier
import action3.Action2
import action3.ActionType

internal class TemporalCarouselCardVM : TodayListItem {
    /**
     * Private and exposed only through itemId.
     */
    private var id: ObjectIdentifier
    var time: Pair<String, String?>
        private set
    var body: String
        private set
    var actions: Map<ActionType, Action2>? = null
        private set
    var uri: Uri? = null
        private set

    constructor(id: ObjectIdentifier, time: Pair<String, String?>, body: String, actions: Map<ActionType, Action2>?, uri: Uri?) {
        this.id = id
        this.time = time
        this.body = body
        this.actions = actions
        this.uri = uri
    }

    override val itemId get() = id

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TemporalCarouselCardVM) return false

        // All five fields must match, so two instances with equal content compare equal even when
        // they are different objects.
        if (itemId != other.itemId) return false
        if (time != other.time) return false
        if (body != other.body) return false
        if (actions != other.actions) return false
        if (uri != other.uri) return false

        return true
    }

    override fun hashCode(): Int {
        var result = itemId.hashCode()
        result = 31 * result + time.hashCode()
        result = 31 * result + body.hashCode()
        // A null actions or uri adds 0 to the hash, which agrees with equals treating two nulls as
        // equal.
        result = 31 * result + (actions?.hashCode() ?: 0)
        result = 31 * result + (uri?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "TemporalCarouselCardVM(id=$itemId, time=$time, body=$body, actions=$actions, uri=$uri)"
    }


}
