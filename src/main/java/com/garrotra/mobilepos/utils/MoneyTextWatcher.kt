package com.garrotra.mobilepos.utils

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import java.math.BigDecimal
import java.text.DecimalFormat

/**
 * Keeps [editText] a money amount: the digits typed are pence, shown as pounds with two
 * decimals and thousands commas, so typing 1, 5, 0, 0 gives "15.00".
 */
class MoneyTextWatcher(private val editText: EditText) : TextWatcher {
    private val format = DecimalFormat("#,##0.00")
    private var formatting = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        if (formatting || s == null) return
        val digits = s.toString().replace("[^\\d]".toRegex(), "")
        val formatted = if (digits.isEmpty()) "" else format.format(BigDecimal(digits).movePointLeft(2))
        if (formatted != s.toString()) {
            formatting = true
            s.replace(0, s.length, formatted)
            formatting = false
            editText.setSelection(formatted.length)
        }
    }
}
