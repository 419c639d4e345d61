/*
 * Contract and provider keys for a keyed store of visible-light templates: enroll, delete, clear,
 * count, existence check, single lookup and a full map from code to template.
 */
package com.quanetia.android.core.interfaces.visiblelight

interface VisibleLightInterface {

    companion object Functions {
        const val ENROLL = "vl-enroll"
        const val DELETE = "vl-delete"
        const val CLEAR = "vl-clear"
        const val COUNT = "vl-count"
        const val EXISTS = "vl-exists"
        const val ALL = "vl-all"
        const val GET_TEMPLATE = "vl-get-template"
    }

    fun enroll(code: String, template: ByteArray)
    fun delete(code: String)
    fun clear()
    fun count(): Int
    fun exists(code: String): Boolean
    fun getTemplate(key: String): ByteArray?
    fun all(): Map<String, ByteArray?>
}
