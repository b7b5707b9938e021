package app.registration.data

import app.extensions.rawQuery2
import app.util.SqlQuery
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.registration.feature.data.local.RegistrationTable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import net.sqlcipher.SQLException
import net.sqlcipher.database.SQLiteDatabase
import registration4.DataAccessException
import registration4.Registration
import registration4.RegistrationStatus

internal class RegistrationSourceFlowBuilder(
    private val requested: Set<ObjectIdentifier>?,
    private val source: UserDataRegistrationSource
) : suspend (SQLiteDatabase, SQLiteDatabase, Set<ObjectIdentifier>?) -> Flow<Registration> {

    /**
     * This will query the schedule and user databases for the registration state of the
     *  [requested] items. A copy of [registrations] will be 'progressively' subtracted/removed
     *  after each found item. Any items remaining in that copy that haven't been removed
     *  will be emitted with a [RegistrationStatus.NotRegistered] value
     *
     * E.g Imagine you have [registrations] set with:
     *   a) s1
     *   b) s2
     *   c) s3
     *   d) s4
     *   e) s5
     *
     * and only the following registration objects are found:
     *
     * 1) s1 -> "registered"
     * 2) s3 -> "registered"
     *
     * The found items [s1, s3] are emitted with the status read from the database.
     * This leaves only [s2, s4, s5], which will be emitted as not registered
     */
    override suspend fun invoke(
        userDatabase: SQLiteDatabase,
        scheduleDatabase: SQLiteDatabase,
        registrations: Set<ObjectIdentifier>?
    ): Flow<Registration> {
        // Copies the properties to locals so the flow lambda reads fixed values when it is
        // collected later.
        val requested: Set<ObjectIdentifier>? = this.requested
        val source: UserDataRegistrationSource = source

        return flow {
            // With either database closed, the flow completes without emitting anything, not even
            // NotRegistered entries.
            if(userDatabase.isOpen && scheduleDatabase.isOpen) {

                // When registrations is null, nothing is tracked, so no NotRegistered items are
                // emitted at the end.
                val requestedNotFound: MutableSet<ObjectIdentifier> =
                    registrations?.toMutableSet() ?: linkedSetOf()

                // Events without a registration requirement count as sessions of all three types.
                val allowedCheckTypes = setOf(ObjectType("session"), ObjectType("private_session"), ObjectType("invite_session"))
                // numeric serials of requested sessions to look up in the schedule
                val joinedIds = requested
                    ?.filter { it.objectType in allowedCheckTypes && it.id.toIntOrNull() != null }
                    ?.joinToString { it.id }

                try {
                    val alwaysAllowedQuery = SqlQuery.Builder().apply {
                        table("event")
                        columns(*arrayOf("serial"))

                        appendRaw("(")
                        appendRaw("registration_requirement != 1")
                        appendRaw(" OR ")
                        appendRaw("registration_requirement IS NULL")
                        appendRaw(")")

                        // An empty requested set gives an empty string, which would produce
                        // "serial in ()".
                        if(joinedIds != null){
                            appendRaw( " AND ")
                            appendRaw("serial in ($joinedIds)")
                        }
                    }.build()

                    scheduleDatabase.rawQuery2(alwaysAllowedQuery).use { eventCursor ->

                        while (scheduleDatabase.isOpen && eventCursor.moveToNext()) {

                            val id = eventCursor.getString(0)
                            // One event row yields three CannotRegister emissions, e.g. serial 7
                            // gives session, private_session and invite_session entries for 7.
                            allowedCheckTypes.forEach { type ->
                                val objectIdentifier = ObjectIdentifier(type, id)
                                // Removing the id here also removes it from the user-database id
                                // filter built below.
                                requestedNotFound.remove(objectIdentifier)
                                emit(
                                    Registration(
                                        objectIdentifier = objectIdentifier,
                                        status = RegistrationStatus.CannotRegister
                                    )
                                )
                            }
                        }
                    }
                } catch (e: SQLException) {
                    throw DataAccessException(cause = e)
                }

                val userRegistrationQuery = SqlQuery.Builder().apply {
                    table(RegistrationTable.tableName())
                    columns(*RegistrationTable.columnNames)

                    // Types and ids are filtered separately, so any requested type can match any
                    // remaining id. For example, a request for session 5 and booth 9 also reads
                    // booth 5, which the filter below drops.
                    if(requested != null) {

                        val types = requested
                            .map { it.objectType.type }
                            .joinToString { "'${it.replace("'", "''")}'" }
                        appendRaw("type in ($types)")
                        appendRaw(" AND ")
                        // If every requested id was already matched above, this produces "id in
                        // ()".
                        appendRaw("id in (${requestedNotFound.joinToString { "'${it.id.replace("'", "''")}'" }})")
                    }
                }.build()

                val registrationSource =
                    source.query(userDatabase, userRegistrationQuery)

                // Must finish before the remaining items are emitted, otherwise items that were
                // found would also be reported as NotRegistered.
                emitAll(registrationSource.filter { requested == null || it.objectIdentifier in requested }.map { registration ->
                    // keep track of which items we have not found / registration status unknown
                    requestedNotFound.remove(registration.objectIdentifier)
                    registration
                })

                //issue [RegistrationStatus.NotRegistered] for remaining [requestedNotFound]
                requestedNotFound
                    .map {
                        Registration(objectIdentifier = it, status = RegistrationStatus.NotRegistered)
                    }.forEach { emit(it) }
            }
        }
    }
}
