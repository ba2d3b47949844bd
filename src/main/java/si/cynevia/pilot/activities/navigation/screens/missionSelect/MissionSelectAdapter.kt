/*
 * Fills a grid with one card per MissionSelectGridItem. getView inflates a new card for each
 * position and copies that item's image, title, description and click listener into it. It also
 * sets the two badges from the item's flags. getCount, getItem and getItemId all index into the
 * same list, so a card's position is both its item index and its id.
 */
package si.cynevia.pilot.activities.navigation.screens.missionSelect

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import si.cynevia.pilot.R

class MissionSelectAdapter(val context: Context, val items: List<MissionSelectGridItem>) : BaseAdapter() {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val inflater =
            parent?.context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.view_mission_grid_item, null)
        val item = items[position]
        view.findViewById<ImageView>(R.id.ivItemImage)
            .setImageDrawable(ContextCompat.getDrawable(context, item.imageDrawable))
        view.findViewById<TextView>(R.id.tvItemTitle).text = item.title
        view.findViewById<TextView>(R.id.tvItemDescription).text = item.description
        // The listener sits on the card's contentMission container, so a tap on that part of the
        // card runs the item's own handler.
        view.findViewById<ConstraintLayout>(R.id.contentMission)
            .setOnClickListener(item.onClickListener)
        // GONE, not INVISIBLE, so a hidden badge leaves no empty gap in the card. The pro badge
        // below follows the same rule.
        view.findViewById<TextView>(R.id.badgeNew).visibility =
            when (item.new) {
                true -> View.VISIBLE
                else -> View.GONE
            }
        view.findViewById<TextView>(R.id.badgePro).visibility =
            when (item.pro) {
                true -> View.VISIBLE
                else -> View.GONE
            }
        return view
    }

    override fun getItem(position: Int): Any = items[position]

    /**
     * The id is just the position, so the third card gets id 2.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getCount(): Int = items.size
}
