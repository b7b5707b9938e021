/*
 * Lists the data_extensions columns to select: serial reference, key, then value.
 */
package app.data.schedule

internal object DataExtensionColumns {

    val COLUMNS: Array<String> = arrayOf(
        "data_extensions.serial_ref",
        "data_extensions.key",
        "data_extensions.value"
    )
}
