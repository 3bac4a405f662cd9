/*
 * Checks with Robolectric that Adapter turns each (app info, shown flag) pair into a row showing
 * the package name and a button labelled by the flag. A shown app's button offers to hide it, and
 * a hidden app's button offers to show it. Tapping the button must hand the row's pair and its
 * position to the ItemClickListen callback. Rows are built directly through onCreateViewHolder and
 * onBindViewHolder, with no RecyclerView.
 */
package com.hello.sandbox.profile.owner.ui.act

import android.content.pm.ApplicationInfo
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdapterTest {

    @Test
    fun rowsOfferToHideShownAppsAndToShowHiddenOnesAndReportTheTappedApp() {
        val context = RuntimeEnvironment.getApplication()
        val shown = ApplicationInfo().apply { packageName = "com.example.shown" }
        val hidden = ApplicationInfo().apply { packageName = "com.example.hidden" }
        // Each tap is stored as (item, position), so the last assertion checks both the pair
        // passed back and its index.
        val taps = mutableListOf<Pair<Pair<ApplicationInfo, Boolean>, Int>>()
        val adapter = Adapter(listOf(Pair(shown, true), Pair(hidden, false)), object : ItemClickListen {
            override fun onClick(item: Pair<ApplicationInfo, Boolean>, position: Int) {
                taps += Pair(item, position)
            }
        })
        val parent = FrameLayout(context)

        // One holder is created and bound per position, using the same parent and view type 0.
        val rows = (0 until adapter.itemCount).map { position ->
            adapter.onCreateViewHolder(parent, 0).also { adapter.onBindViewHolder(it, position) }
        }

        assertEquals("com.example.shown", rows[0].binding.tvAppPackageName.text.toString())
        assertEquals("隐藏", rows[0].binding.btnHide.text.toString())
        assertEquals("com.example.hidden", rows[1].binding.tvAppPackageName.text.toString())
        assertEquals("显示", rows[1].binding.btnHide.text.toString())
        rows[1].binding.btnHide.performClick()
        assertEquals(listOf(Pair(Pair(hidden, false), 1)), taps)
    }
}
