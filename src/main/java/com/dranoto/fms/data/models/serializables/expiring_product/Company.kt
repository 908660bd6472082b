/*
 * Company record with a nullable integer id and a nullable name.
 */
package com.dranoto.fms.data.models.serializables.expiring_product

data class Company(
    val id: Int?,
    val name: String?,
)
