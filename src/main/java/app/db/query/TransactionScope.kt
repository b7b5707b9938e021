/*
 * Internal QueryScope built from a Transaction, which is a plain parameter and is not kept.
 */
package app.db.query

internal class TransactionScope<R : Any?>(
    transaction: Transaction,
) : QueryScope {
}
