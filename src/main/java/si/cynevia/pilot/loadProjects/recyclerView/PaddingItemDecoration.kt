package si.cynevia.pilot.loadProjects.recyclerView

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts half of spacingPx around every item. The recycler is given the same padding, so items end up
 * spacingPx apart from each other and from the recycler's edges.
 */
class PaddingItemDecoration(spacingPx: Int) : RecyclerView.ItemDecoration() {

    /**
     * An odd spacing loses a pixel: spacingPx 9 gives 4 per side, so items end up 8 apart.
     */
    val padding: Rect = Rect(spacingPx / 2, spacingPx / 2, spacingPx / 2, spacingPx / 2)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(padding)
    }
}
