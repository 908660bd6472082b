package widgetui

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.dranoto.fms.MainActivity

object ClickIntents {
    /** An action that only the widget with [widgetId] matches. */
    fun buildAction(action: String, widgetId: Int): String = "$action.$widgetId"

    /** Opens the app; the list rows fill it in. */
    fun templateIntent(context: Context): PendingIntent =
        PendingIntent.getActivity(context, 0, Intent(context, MainActivity::class.java), PendingIntent.FLAG_UPDATE_CURRENT)
}
