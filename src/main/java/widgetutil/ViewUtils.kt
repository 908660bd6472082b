/*
 * Sets up RemoteViews for the widgets: it sets the root background from the widget_background
 * color, and it wires clicks that either view a link or open MainActivity through ClickIntents'
 * template intent.
 */
package widgetutil

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.RemoteViews
import androidx.core.content.ContextCompat
import com.dranoto.app.R
import widgetui.ClickIntents

object ViewUtils {
    fun RemoteViews.setTheme(context: Context) {
        setInt(R.id.rootView, "setBackgroundColor", ContextCompat.getColor(context, R.color.widget_background))
    }

    fun setLinkClick(views: RemoteViews, context: Context, appLinkViewRes: Int, link: String) {
        // Request code 0 is shared by every link, but intents with different data URIs do not
        // match, so each distinct link gets its own PendingIntent.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        views.setOnClickPendingIntent(
            appLinkViewRes,
            PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
        )
    }

    fun setAppClick(views: RemoteViews, context: Context, appLinkViewRes: Int) {
        views.setOnClickPendingIntent(appLinkViewRes, ClickIntents.templateIntent(context))
    }
}
