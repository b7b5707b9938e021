/*
 * Icon and label are required, while colours default to null, enabled to true and active to false.
 */
package viewdefinition

data class ViewDefinitionStyle(

    val icon: Int,
    val label: String,

    val primaryColor: Int? = null,
    val onPrimaryColor: Int? = null,

    val enabled: Boolean = true,
    val active: Boolean = false

)
