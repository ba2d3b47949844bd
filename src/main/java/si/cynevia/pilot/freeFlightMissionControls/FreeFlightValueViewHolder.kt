/*
 * Holds the two views of one value row: the root layout, whose background tint marks the centred
 * selection, and the text showing the value and unit.
 */
package si.cynevia.pilot.freeFlightMissionControls

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import si.cynevia.pilot.R

internal class FreeFlightValueViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val rootView: ConstraintLayout = itemView.findViewById(R.id.rootView)
    val tvValue: TextView = itemView.findViewById(R.id.tvValue)
}
