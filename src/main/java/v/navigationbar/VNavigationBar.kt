/*
 * A title bar at least 48dp high, with a back icon at the start edge and, centred, either a text
 * title or a view supplied by the caller. setTitle removes any custom view and shows the text
 * again; setTitleView hides the text. The icon's click action is set through setLeftIconOnClick.
 */
package v.navigationbar

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.hello.miheapp.R

/**
 * Title bar: a back icon on the left and, centred, either a title text or a custom title view.
 */
class VNavigationBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val leftIcon = ImageView(context)
    private val titleView = TextView(context)
    private var customTitle: View? = null

    init {
        // 48dp converted to pixels for this density, e.g. 144 px at density 3; it serves as both
        // the minimum height and the icon's square size.
        val size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48f, resources.displayMetrics).toInt()
        minimumHeight = size
        leftIcon.setImageResource(R.drawable.v_navigation_bar_back)
        leftIcon.scaleType = ImageView.ScaleType.CENTER
        addView(leftIcon, LayoutParams(size, size, Gravity.START or Gravity.CENTER_VERTICAL))
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
        addView(titleView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun setLeftIconOnClick(onClick: (View) -> Unit) {
        leftIcon.setOnClickListener { onClick(it) }
    }

    fun setTitle(title: CharSequence) {
        customTitle?.let { removeView(it) }
        customTitle = null
        titleView.text = title
        titleView.visibility = View.VISIBLE
    }

    /** Shows [view] in place of the title text; setting the same view again keeps it. */
    fun setTitleView(view: View) {
        // Setting the view that is already attached returns early, so it is not removed and added
        // again.
        if (customTitle === view && view.parent === this) return
        // The old custom view goes, and the new one is detached from any former parent, because a
        // view has one parent and addView would throw otherwise.
        customTitle?.let { removeView(it) }
        (view.parent as? ViewGroup)?.removeView(view)
        customTitle = view
        titleView.visibility = View.GONE
        addView(view, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }
}
