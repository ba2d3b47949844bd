package si.cynevia.pilot.freeFlightMissionControls

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts space pixels between the rows of a vertical list, split evenly above and below each row,
 * so a row's decorated centre (used for snapping and the highlight) stays its visual centre.
 */
internal class SpaceItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.top = space / 2
        // The bottom takes the remainder so an odd space loses no pixel: space 5 gives top 2 and
        // bottom 3.
        outRect.bottom = space - space / 2
    }
}
