/*
 * Checks under Robolectric that AspectRatioImageView and ArcProgressBar take their measured sizes
 * from attributes supplied through a built AttributeSet rather than from a layout file.
 */
package top.drararen.blackboxa.widget

import android.view.View.MeasureSpec
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import top.drararen.blackboxa.R

@RunWith(RobolectricTestRunner::class)
class WidgetAttributesTest {
    @Test
    fun sizesFollowTheDeclaredAttributes() {
        val context = RuntimeEnvironment.getApplication()
        // Attribute values are given as strings, which the views parse through their styled
        // attributes.
        val ratio = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.heightRatio, "9")
            .addAttribute(R.attr.widthRatio, "16")
            .build()
        val image = AspectRatioImageView(context, ratio)
        // Width is fixed at exactly 320 while height is left unspecified, so the height must come
        // from the ratio: 320 × 9 / 16 = 180.
        image.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        assertEquals(320, image.measuredWidth)
        assertEquals(180, image.measuredHeight)

        val arc = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.viewSize, "200px")
            .addAttribute(R.attr.arcDiameter, "160px")
            .addAttribute(R.attr.dotThickness, "10px")
            .build()
        val bar = ArcProgressBar(context, arc)
        // A spec of 0 is UNSPECIFIED with size 0, so both dimensions must come from the attributes
        // alone.
        bar.measure(0, 0)
        // Width is the view size; height is cos 30° × 160 / 2 + 200 / 2 + 10 / 2 = 174.3.
        assertEquals(200, bar.measuredWidth)
        assertEquals(174, bar.measuredHeight)
    }
}
