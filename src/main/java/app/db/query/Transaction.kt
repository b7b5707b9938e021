package app.db.query

/** A database transaction that a TransactionScope is opened for. */
interface Transaction
