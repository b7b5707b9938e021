package app.db.query

/** What a query runs within (TransactionScope is one). */
interface QueryScope
