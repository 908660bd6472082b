/*
 * Sets and reads boolean flipNext and flipPrevious extras on an Intent; an absent extra reads as
 * false.
 */
package app.dralario

import android.content.Intent

object FlipIntents {

    fun Intent.isFlipNext(): Boolean = getBooleanExtra("flipNext", false)

    fun Intent.isFlipPrevious(): Boolean = getBooleanExtra("flipPrevious", false)

    fun Intent.setFlipNext() {
        putExtra("flipNext", true)
    }

    fun Intent.setFlipPrevious() {
        putExtra("flipPrevious", true)
    }

}
