package app.share

import app.actions.ActionSource
import com.pritelor.core.model.ObjectIdentifier
import es.r_2

class ShareActionMapper : ActionSource<ShareActionModel> {

    override fun mapActions(objectIdentifiers: List<ObjectIdentifier>): r_2<List<ShareActionModel>> {
        // The whole list is mapped inside one deferred r_2 call.
        return r_2.C {
            r_2.g0(objectIdentifiers).i0 { identifiers ->
                identifiers.map(::getAction)
            }
        }
    }

    override fun emptyActions(): r_2<ShareActionModel> {
        return r_2.M()
    }

    override fun getAction(objectIdentifier: ObjectIdentifier): ShareActionModel {
        // Only the three session object types can be shared; every other type, including unknown
        // ones, maps to Empty.
        val state = when (objectIdentifier.objectType.value) {
            "session",
            "invite_session",
            "private_session",
            -> ShareActionModel.ShareActionState.Loaded
            else -> ShareActionModel.ShareActionState.Empty
        }
        return ShareActionModel(objectIdentifier, state)
    }

    override fun loadingAction(objectIdentifier: ObjectIdentifier): ShareActionModel {
        // Used as a placeholder until getAction has produced the final state.
        return ShareActionModel(objectIdentifier, ShareActionModel.ShareActionState.Loading)
    }
}
