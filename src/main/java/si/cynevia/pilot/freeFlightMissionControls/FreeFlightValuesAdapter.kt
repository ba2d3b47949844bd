/*
 * Supplies rows to FreeFlightMissionControl's value list, each showing one integer followed by a
 * shared unit suffix, such as "10 m". newValues replaces all items in reverse order and redraws
 * the whole list, so the last position holds the first value passed in.
 */
package si.cynevia.pilot.freeFlightMissionControls

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import si.cynevia.pilot.R

internal class FreeFlightValuesAdapter(context: Context) : RecyclerView.Adapter<ViewHolder>() {
    /**
     * newValues must run before any row is bound, or reading this lateinit property throws.
     */
    private lateinit var unit: String
    private val items: MutableList<Int> = mutableListOf()
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Set new values in recycler view
     */
    fun newValues(newValues: List<Int>, unit: String) {
        this.unit = unit

        this.items.clear()
        this.items.addAll(newValues.reversed())

        notifyDataSetChanged()
    }

    /**
     * @param position pos in recycler view
     * @return value at specified index
     */
    fun getValueForPosition(position: Int): Int? {
        // Returns null for any index outside 0 until size, which includes every index when the
        // list is empty.
        if (position in 0..(items.size - 1)) return items[position]

        return null
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            inflater.inflate(R.layout.view_free_flight_controls_list_item, parent, false)

        return FreeFlightValueViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val value = items[position]

        holder as FreeFlightValueViewHolder
        // The control parses this text back by splitting on a space, so the value must stay first
        // and be followed by a single space.
        holder.tvValue.text = "$value $unit"
    }
}
