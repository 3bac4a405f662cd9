/*
 * Types key sequences into CalcFragment's buttons and records every string its result listener
 * receives. Five sequences are typed but three results are expected, so dividing by zero and the
 * unfinished "7+=" send nothing to the listener.
 */
package com.hello.sandbox.calc.frag

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CalcFragmentTest {

    @Test
    fun equalsHandsOnTheResultAsTheLockReadsIt() {
        val act = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = CalcFragment.newInstance()
        val results = ArrayList<String?>()
        fragment.setCalcResultChangeListener { results.add(it) }
        // commitNow attaches the fragment at once, so requireView works in type() just below.
        act.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

        fun type(keys: String) = keys.forEach { key -> buttons(fragment.requireView()).first { it.text == key.toString() }.performClick() }
        type("0123=")
        // The leading C clears the display. 1+2×3−4÷8 = 1+6−0.5 = 6.5, which shows that × and ÷
        // bind tighter than + and −.
        type("C1+2×3−4÷8=")
        // A ten-digit integer is handed on as plain digits.
        type("C9999999999=")
        type("C5÷0=")
        type("C7+=")
        assertEquals(listOf("0123", "6.5", "9999999999"), results)
    }

    /**
     * Collects every Button under the view depth-first. type() clicks the first one whose text
     * equals the key.
     */
    private fun buttons(view: View): List<Button> = when (view) {
        is Button -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { buttons(view.getChildAt(it)) }
        else -> emptyList()
    }
}
