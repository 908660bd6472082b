package expiry

import com.dranoto.app.R

/** Why a products fetch failed; a null message falls back to the generic one. */
enum class ExpireStatus(val messageRes: Int?) {
    NO_INTERNET_CONNECTION(R.string.common_no_internet_connection_message_v1),
    UNDEFINED(null),
}
