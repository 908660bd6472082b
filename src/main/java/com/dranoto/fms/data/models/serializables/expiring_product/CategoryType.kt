/*
 * Category type record; both its string id and name may be null.
 */
package com.dranoto.fms.data.models.serializables.expiring_product

data class CategoryType(
    val id: String?,
    val name: String?,
)
