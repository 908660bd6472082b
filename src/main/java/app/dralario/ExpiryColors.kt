/*
 * Chooses the background drawable and the text color for a product from the days left before it
 * expires: 7 or fewer is red, 8 to 28 is yellow and more is green.
 */
package app.dralario

import android.content.Context
import expiry.ExpiryCalculator
import com.dranoto.app.R
import java.util.Date

class ExpiryColors {
    companion object {
        fun backgroundFor(context: Context, expire: Date, expireDays: Int?): Int {
            // A passed expireDays takes priority; otherwise the days are computed from the expiry
            // date.
            val offsetExpireDays =
                expireDays ?: ExpiryCalculator.getDaysLeft(ExpiryCalculator.getZonedTimeOf(expire), context)

            // Zero or negative day counts also land in red.
            return if (offsetExpireDays <= 7)
                R.drawable.background_red_bottom_radius_16
            else if (offsetExpireDays <= 28)
                R.drawable.background_yellow_bottom_radius_20
            else
                R.drawable.background_green_bottom_radius_20
        }

        fun textColorFor(context: Context, expire: Date, expireDays: Int? = null, default: Int? = null): Int {

            val offsetExpireDays =
                expireDays ?: ExpiryCalculator.getDaysLeft(ExpiryCalculator.getZonedTimeOf(expire), context)

            return if (offsetExpireDays <= 7)
                R.color.fms_red
            else if (offsetExpireDays <= 28)
                R.color.fms_yellow
            else
                default ?: R.color.fms_green
        }
    }
}
