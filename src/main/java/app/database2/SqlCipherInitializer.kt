/*
 * Loads SQLCipher's native libraries with the component's context, before any encrypted database
 * can be opened.
 */
package app.database2

import app.modules.ComponentInitializer
import net.sqlcipher.database.SQLiteDatabase

open class SqlCipherInitializer : ComponentInitializer<ProductComponent>() {

    override fun initialize(component: ProductComponent) {
        SQLiteDatabase.loadLibs(component.context)
    }
}
