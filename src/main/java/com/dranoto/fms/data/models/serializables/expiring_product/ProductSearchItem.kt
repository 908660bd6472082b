/*
 * Product search result with company, counts, rating and category data; every field is nullable,
 * so readers must null-check.
 */
package com.dranoto.fms.data.models.serializables.expiring_product

data class ProductSearchItem(
    val id: Int?,
    val name: String?,
    val company: Company?,
    val imageUrl: String?,
    val commentCount: Int?,
    val reviewCount: Int?,
    val ratingScore: Double?,
    val voteCount: Int?,
    val placeholderIndex: Int?,
    val isAccepted: Boolean?,
    val category: Category?,
    val type: CategoryType?,
)
