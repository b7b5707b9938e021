package app.contact

import es.b_2
import es.r_2

interface ContactGateway {
    fun getConfig(): b_2
    fun checkPermission(hostedId: String, customerId: String):r_2<Boolean>
}
