/*
 * Attaches a TextWatcher to an EditText so every edit requests a new layout pass. This lets views
 * whose size depends on the text resize as the user types.
 */
package jp.co.weltalin.android.ychiebukuro.common.util

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * [android.widget.EditText] に関するユーティリティを提供します。
 */
object EditTextUtils {
    /**
     * テキストが変更されるたびに自動的に再レイアウトするように EditText をセットアップします。
     */
    @JvmStatic
    fun autoRequestLayout(editText: EditText) {
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence, i: Int, i1: Int, i2: Int) { /* 利用しない */
            }

            override fun onTextChanged(text: CharSequence, i: Int, i1: Int, i2: Int) { /* 利用しない */
            }

            override fun afterTextChanged(editable: Editable) {
                // This runs after the change is applied, so the next measurement sees the new
                // text.
                editText.requestLayout()
            }
        })
    }
}
