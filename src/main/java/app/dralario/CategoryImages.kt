/*
 * Maps a product category to an image asset path and loads that image as a Bitmap. The category
 * UUID is tried first, then the combo index, then a fixed combo01 path, so loadCategoryBitmap
 * always has a path to hand to BitmapLoader.
 */
package app.dralario

import android.content.Context
import android.graphics.Bitmap
import app.assets.BitmapLoader

object CategoryImages {

    /**
     * Two different UUIDs share the products_eye path. The plain key "custom" sits beside the
     * UUIDs, so passing "custom" as uuid selects the custom image.
     */
    private val categoryPathsByUuid = mapOf(
        "5c08a06a-d2d0-410c-85ce-08f95613b9a0" to "products/categories/products_makeup_remover",
        "f280d8ff-35e8-46b5-830a-1da2810aed28" to "products/categories/products_cleanser",
        "1969b06a-08f9-4029-88c8-3d0d3f95e471" to "products/categories/products_toner",
        "7442d6e7-bbca-4990-a5ac-16f8c88b90a1" to "products/categories/products_exfoliator",
        "5ff47e06-b90b-46cd-92ce-466233363807" to "products/categories/products_treatment",
        "49735891-2f02-4e53-b50f-5a7724abcbc1" to "products/categories/products_serum",
        "e1e0ff69-a107-42d8-b174-d497ec02821f" to "products/categories/products_hydrator",
        "0168957e-dcf0-4038-9f3e-591179b9e501" to "products/categories/products_moisturizer",
        "23f2565c-ceb4-4517-a03d-0550825ed482" to "products/categories/products_eye",
        "4713fc0e-f30c-4a17-8e1f-5788a0ee67cf" to "products/categories/products_eye",
        "b81b0e9f-8889-4f3d-b14c-7d7a4efadfb7" to "products/categories/products_sunscreen",
        "8018b940-6aa1-4f1a-959d-d9e5ba807880" to "products/categories/products_oil",
        "08266513-933a-42b1-9104-8c81c9fdf3be" to "products/categories/products_mask",
        "4a403b02-6398-4083-9a49-0e5297aab2b5" to "products/categories/products_lipcare",
        "1f768310-9398-4897-89a8-eff513db51de" to "products/categories/products_bodycare",
        "0c3ee999-e43b-4cee-b907-d12db8f415cf" to "products/categories/products_haircare",
        "a69be185-2cab-4b10-babc-bad648a9de0a" to "products/categories/products_shaving",
        "ef853baa-7173-4b9a-9c62-a6137c30f3a1" to "products/categories/products_tools",
        "custom" to "products/categories/products_custom",
    )

    /**
     * Only indices 0 to 5 have an entry; any other index, or a null one, falls through to the
     * default path.
     */
    private val comboPathsByIndex = mapOf(
        0 to "products/categories/products_combo01",
        1 to "products/categories/products_combo02",
        2 to "products/categories/products_combo03",
        3 to "products/categories/products_combo04",
        4 to "products/categories/products_combo05",
        5 to "products/categories/products_combo06",
    )

    private fun findCategoryPath(uuid: String?, index: Int?): String {
        // Worked cases: uuid null and index 3 gives combo04, since a null key finds nothing in the
        // UUID map; an unknown uuid with index 9 gives combo01; a known uuid wins whatever the
        // index.
        return categoryPathsByUuid[uuid] ?: comboPathsByIndex[index] ?: "products/categories/products_combo01"
    }

    /**
     * A path is always found, so a null result can come only from BitmapLoader.loadBitmap.
     */
    fun loadCategoryBitmap(context: Context, uuid: String?, index: Int?): Bitmap? {
        val path = findCategoryPath(uuid, index)
        return BitmapLoader.loadBitmap(context, path)
    }
}
