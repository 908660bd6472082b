/*
 * Category with nullable id, name and list of CategoryType entries.
 */
package com.dranoto.fms.data.models.serializables.expiring_product

data class Category(
    val id: String?,
    val name: String?,
    val types: List<CategoryType>?,
)
