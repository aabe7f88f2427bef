/*
 * Handles any editor action from the search field by hiding the soft keyboard and clearing focus;
 * returning true marks the action as consumed.
 */
package app.feed

import android.content.Context
import android.view.KeyEvent
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import tv.dalneno.mobile.MainActivity

class SearchEditorActionListener(
    private val activity: MainActivity,
    private val field: EditText
) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        activity.getSystemService(Context.INPUT_METHOD_SERVICE)
            .let { it as InputMethodManager }
            .hideSoftInputFromWindow(field.windowToken, 0)
        field.clearFocus()
        return true
    }
}
