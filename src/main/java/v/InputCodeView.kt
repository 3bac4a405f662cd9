/*
 * An edit text for a numeric code: digits only, masked as a password, at most CODE_LENGTH
 * characters, centred on one line. After each text change the current text goes to the listener
 * set through setTextChangeListener, if there is one. showKeyboard focuses the field and asks for
 * the soft keyboard.
 */
package v

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText

/**
 * Field for a numeric code of [CODE_LENGTH] digits, shown hidden; every change of the text goes to
 * the text-change listener.
 */
class InputCodeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    fun interface TextChangeListener {
        fun onTextChanged(text: String?)
    }

    private var textChangeListener: TextChangeListener? = null

    init {
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        // LengthFilter rejects input beyond 4 characters, so a fifth typed digit is discarded.
        filters = arrayOf(InputFilter.LengthFilter(CODE_LENGTH))
        gravity = Gravity.CENTER
        isSingleLine = true
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Runs once the text has changed, whether it was typed or set in code; with no
                // listener set, nothing happens.
                textChangeListener?.onTextChanged(s?.toString())
            }
        })
    }

    fun setTextChangeListener(listener: TextChangeListener?) {
        textChangeListener = listener
    }

    fun showKeyboard() {
        requestFocus()
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_IMPLICIT is only a request, and the input method may ignore it.
        imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
    }

    companion object {
        const val CODE_LENGTH = 4
    }
}
