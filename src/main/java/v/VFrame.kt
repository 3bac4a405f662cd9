package v

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Plain frame for views that subclass one in code.
 */
open class VFrame @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)
