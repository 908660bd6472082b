/*
 * Pairs a ProductSearchItem with an optional java.util.Date expiry date.
 */
package com.dranoto.fms.data.models.serializables.expiring_product

import java.util.Date

data class ExpiringProductModel(
    val product: ProductSearchItem,
    val expiryDate: Date?
)
