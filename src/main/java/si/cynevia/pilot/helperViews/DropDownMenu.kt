/*
 * Spinner that lists plain strings and reports selections by their text. setStrings installs an
 * ArrayAdapter over the given list, keeps the same list for index lookups and selects the starting
 * entry. setListener wraps a callback so that each selection is passed on as the chosen string
 * rather than as a position.
 */
package si.cynevia.pilot.helperViews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.appcompat.widget.AppCompatSpinner
import si.cynevia.pilot.R

class DropDownMenu : AppCompatSpinner {

    private var items: List<String>? = null

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
    }

    /**
     * The list is kept in items as well as in the adapter, so getIndexOf can search it without
     * going through the adapter.
     */
    fun setStrings(values: List<String>, initialIndex: Int) {
        items = values
        adapter = ArrayAdapter(context, R.layout.view_dropdown_item, values)
        setSelection(initialIndex)
    }

    fun getString(): String {
        return selectedItem.toString()
    }

    override fun getCount(): Int {
        return adapter?.count ?: 0
    }

    /**
     * Gives -1 both when setStrings has not been called yet and when the string is not in the
     * list.
     */
    fun getIndexOf(string: String): Int {
        return items?.indexOf(string) ?: -1
    }

    fun setListener(onSelected: (String) -> Unit) {
        onItemSelectedListener = object : OnItemSelectedListener {
            override fun onItemSelected(
                parentView: AdapterView<*>?,
                selectedItemView: View?,
                position: Int,
                id: Long
            ) {
                // The cast holds because setStrings builds the adapter from a List<String>.
                val item = adapter.getItem(position) as String
                onSelected(item)
            }

            override fun onNothingSelected(parentView: AdapterView<*>?) {
            }
        }
    }
}
