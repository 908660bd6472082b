/*
 * Tests the Glance skincare routine widgets. setUp stores two routine days: yesterday's finished
 * Evening and today's Morning with four steps. Each test places a widget and waits for Glance's
 * background render before reading texts. Taps on steps, on the finish button and on the day
 * arrows are then checked against the redrawn texts and the checks that RoutineWidgetActionHandler
 * queues.
 */
package com.dranoto.fms

import android.view.View
import android.widget.TextView
import com.dranoto.app.R
import com.dranoto.fms.WidgetHost.context
import com.dranoto.fms.WidgetHost.place
import com.dranoto.fms.WidgetHost.texts
import com.dranoto.fms.WidgetHost.waitFor
import com.dranoto.fms.WidgetHost.widgets
import com.dranoto.fms.ui.widgets.skincare_routine_widget.RoutineWidgetActionHandler
import com.dranoto.fms.ui.widgets.skincare_routine_widget.SkincareRoutineLarge4x2WidgetProvider
import com.dranoto.fms.ui.widgets.skincare_routine_widget.SkincareRoutineLargeWidgetProvider
import model.WidgetCheckType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import prefs.PrefsHelper
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class RoutineWidgetTest {
    /**
     * These are ISO text dates, compared directly with the date the widget shows.
     */
    private val today = LocalDate.now().toString()
    private val yesterday = LocalDate.now().minusDays(1).toString()

    @Before
    fun setUp() {
        WidgetHost.start()
        // Step 0 has a product name and company, step 1 starts checked, and steps 2 and 3 have
        // only names. Each step gets item, step and product ids suffixed with its index.
        val steps = listOf(""""stepName":"Cleanser","productName":"Gel","productCompany":"Brand"""", """"stepName":"Toner","isChecked":true""", """"stepName":"Serum"""", """"stepName":"Cream"""")
            .mapIndexed { i, step -> """{"stepItemId":"i$i","stepId":"s$i","productId":"p$i",$step}""" }
        // Yesterday's day is finished and has no steps, and today's day lists the four steps.
        PrefsHelper.getPreferences(context).edit().putString(
            "flutter.routineWidgetDays",
            """[{"routineId":"r0","routineName":"Evening","stepTypeId":"t0","stepTypeName":"Night routine","date":"$yesterday","isFinished":true},
               {"routineId":"r1","routineName":"Morning","stepTypeId":"t1","stepTypeName":"Morning routine","date":"$today","steps":${steps.joinToString(",", "[", "]")}}]"""
        ).commit()
    }

    private fun placeRoutine(provider: Class<*>, id: Int, until: String): List<String> {
        place(provider, id, R.layout.glance_default_loading_layout)
        // Glance renders in the background, so place's single idle is not enough and the test
        // waits for the expected text.
        waitFor(until) { until in texts(id) }
        return texts(id)
    }

    /** Taps the widget's view that shows [text], or its clickable parent, and waits for [until]; false when none is clickable. */
    private fun tap(id: Int, text: String, until: String): Boolean {
        // This takes the first shown TextView with exactly this text and throws when there is
        // none.
        val view = WidgetHost.views(widgets.getViewFor(id)).filterIsInstance<TextView>().first { it.text.toString() == text }
        // The method walks up from the text to the nearest ancestor with a click listener, because
        // the clickable element may be a container around the text.
        val clicked = generateSequence<View>(view) { it.parent as? View }.firstOrNull { it.hasOnClickListeners() }?.performClick()
        // This wait runs even when nothing was clicked, so until must already be shown in that
        // case.
        waitFor(until) { until in texts(id) }
        return clicked == true
    }

    @Test
    fun largeAnd4x2ShowTheStepsOfTodaysRoutine() {
        // "[x]" marks a checked step. Step 0 also shows its product and company.
        val steps = listOf("[ ] 1. Cleanser Gel, Brand", "[x] 2. Toner", "[ ] 3. Serum", "[ ] 4. Cream")
        assertEquals(
            listOf("<", today, ">", "Morning", "Morning routine") + steps + "Mark as finished",
            placeRoutine(SkincareRoutineLargeWidgetProvider::class.java, 20, "Morning")
        )
        // The 4x2 widget shows only the first three steps.
        assertEquals(
            listOf("<", today, ">", "Morning", "Morning routine") + steps.take(3) + "Mark as finished",
            placeRoutine(SkincareRoutineLarge4x2WidgetProvider::class.java, 21, "Morning")
        )
    }

    @Test
    fun stepAndFinishTapsToggleAndQueueTheirChecks() {
        placeRoutine(SkincareRoutineLargeWidgetProvider::class.java, 22, "Morning")
        tap(22, "[ ] 1. Cleanser Gel, Brand", until = "[x] 1. Cleanser Gel, Brand")
        tap(22, "[x] 2. Toner", until = "[ ] 2. Toner")
        tap(22, "Mark as finished", until = "Finished")

        // Each tap queued one check, in the order of the taps.
        val checks = RoutineWidgetActionHandler.pendingChecks(context)
        assertEquals(listOf(WidgetCheckType.STEP, WidgetCheckType.STEP, WidgetCheckType.FINISH), checks.map { it.type })
        // Tapping the pre-checked Toner queues an uncheck.
        assertEquals(listOf("i0" to true, "i1" to false), checks.take(2).map { it.stepItemId to it.isCheck })
        // A step check carries the routine, step type, today's date and the step's product.
        assertEquals(listOf("r1", "t1", today, "p0"), checks[0].let { listOf(it.routineId, it.stepTypeId, it.date, it.productId) })
        assertEquals(true, checks[2].isDone)
    }

    @Test
    fun dayArrowsMoveBetweenStoredDaysAndStopAtTheBoundaries() {
        placeRoutine(SkincareRoutineLargeWidgetProvider::class.java, 23, "Morning")
        // Today is the last stored day, so ">" has no click action.
        assertFalse(tap(23, ">", until = today))
        assertTrue(tap(23, "<", until = "Evening"))
        // The finished day shows "Finished" in place of steps and the finish button.
        assertEquals(listOf("<", yesterday, ">", "Evening", "Night routine", "Finished"), texts(23))
        // Yesterday is the first stored day, so "<" has no click action either.
        assertFalse(tap(23, "<", until = yesterday))
        assertTrue(tap(23, ">", until = "Morning"))
        assertFalse(tap(23, ">", until = today))
    }
}
