/*
 * A calculator keypad built in code. onCreateView makes one horizontal row of equal-weight buttons
 * for each row of KEYS, and each press goes to onKey, which edits the input buffer and refreshes
 * the display. On "=", evaluate splits the buffer into numbers and operators, folds × and ÷ first,
 * then applies + and − from left to right. The result replaces the buffer, so typing continues
 * from it.
 */
package com.hello.sandbox.calc.frag

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import java.math.BigDecimal
import java.math.RoundingMode
import top.drararen.blackboxa.databinding.CalcFragmentBinding

/**
 * A plain calculator. Each press of "=" shows the result of the typed expression and hands it to
 * the result listener; a lone number stays as typed, so a code such as 0123 keeps its leading zero.
 */
class CalcFragment : Fragment() {

    /**
     * Gets each successful result string. It is not called when evaluation fails.
     */
    private var calcResultChangeListener: ((String?) -> Unit)? = null
    private val input = StringBuilder()
    /**
     * Cleared in onDestroyView, so onKey reaches the display only through safe calls.
     */
    private var binding: CalcFragmentBinding? = null

    fun setCalcResultChangeListener(listener: (String?) -> Unit) {
        calcResultChangeListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = CalcFragmentBinding.inflate(inflater, container, false)
        for (row in KEYS) {
            val line = LinearLayout(inflater.context)
            for (key in row) {
                val button = Button(inflater.context)
                button.text = key
                button.setOnClickListener { onKey(key) }
                line.addView(button, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            }
            binding.calcKeys.addView(line)
        }
        this.binding = binding
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    private fun onKey(key: String) {
        when (key) {
            "C" -> input.setLength(0)
            "⌫" -> if (input.isNotEmpty()) input.setLength(input.length - 1)
            "=" -> {
                val result = evaluate(input.toString())
                // The buffer is emptied first, so after an error the next key starts a new
                // expression.
                input.setLength(0)
                if (result == null) {
                    binding?.calcDisplay?.text = "错误"
                    return
                }
                input.append(result)
                binding?.calcDisplay?.text = input
                calcResultChangeListener?.invoke(result)
                return
            }
            else -> input.append(key)
        }
        // An empty buffer shows "0".
        binding?.calcDisplay?.text = input.ifEmpty { "0" }
    }

    /** × and ÷ before + and −; null for an incomplete expression or a division by zero. */
    private fun evaluate(expression: String): String? {
        // With no operator the text comes back unparsed, so "0123" stays "0123". An empty buffer
        // gives null.
        if (expression.none { it in OPERATORS }) return expression.ifEmpty { null }
        val numbers = ArrayList<BigDecimal>()
        val operators = ArrayList<Char>()
        var number = StringBuilder()
        for (c in expression) {
            if (c in OPERATORS) {
                // An empty operand, as in "5+" or a leading "−", fails to parse and makes the
                // whole expression null.
                numbers.add(number.toString().toBigDecimalOrNull() ?: return null)
                operators.add(c)
                number = StringBuilder()
            } else {
                number.append(c)
            }
        }
        numbers.add(number.toString().toBigDecimalOrNull() ?: return null)
        var i = 0
        // Each × or ÷ merges numbers[i] with numbers[i+1] and removes operator i, so i stays put
        // to check the operator that moves into place. For 2+3×4, i=0 passes '+', then × makes
        // numbers [2, 12] and operators [+].
        while (i < operators.size) {
            val operator = operators[i]
            if (operator == '×' || operator == '÷') {
                val right = numbers.removeAt(i + 1)
                if (operator == '÷' && right.signum() == 0) return null
                numbers[i] = if (operator == '×') numbers[i].multiply(right)
                else numbers[i].divide(right, 10, RoundingMode.HALF_UP)
                operators.removeAt(i)
            } else {
                i++
            }
        }
        var result = numbers[0]
        for (j in operators.indices) {
            result = if (operators[j] == '+') result.add(numbers[j + 1]) else result.subtract(numbers[j + 1])
        }
        // Trailing zeros are stripped and plain notation is used, so 2.50 shows as 2.5 and 1E+1
        // shows as 10.
        return result.stripTrailingZeros().toPlainString()
    }

    companion object {
        private const val OPERATORS = "+−×÷"
        private val KEYS = listOf(
            listOf("C", "⌫", "÷", "×"),
            listOf("7", "8", "9", "−"),
            listOf("4", "5", "6", "+"),
            listOf("1", "2", "3", "="),
            listOf("0", ".")
        )

        @JvmStatic
        fun newInstance(): CalcFragment = CalcFragment()
    }
}
