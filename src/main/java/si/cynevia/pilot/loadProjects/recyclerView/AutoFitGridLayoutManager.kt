/*
 * A grid layout manager that sets its column count to the available width (or height when
 * horizontal) divided by a fixed column width. The width is converted from dp to pixels when set.
 * The span count is recomputed only on the next layout pass after that width changes.
 */
package si.cynevia.pilot.loadProjects.recyclerView

import android.content.Context
import android.content.res.Resources
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class AutoFitGridLayoutManager : GridLayoutManager {
    private var columnWidth = 0
    /**
     * Starts true so the first layout pass computes spans; it is cleared after each recalculation.
     */
    private var columnWidthChanged = true

    constructor(context: Context, spanCount: Int) : super(context, spanCount)

    constructor(context: Context, spanCount: Int, columnWidth: Int) : this(context, spanCount) {
        setColumnWidth(columnWidth)
    }

    private fun setColumnWidth(newColumnWidth: Int) {
        // Zero or negative widths are ignored, which keeps the span count passed to the
        // constructor.
        if (newColumnWidth > 0 && newColumnWidth != columnWidth) {
            this.columnWidth =
                (newColumnWidth * Resources.getSystem().displayMetrics.density).toInt()
            columnWidthChanged = true
        }
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        if (columnWidthChanged && columnWidth > 0) {
            // With 1080 px of usable width and 300 px columns, 1080 / 300 gives 3 spans. Any space
            // narrower than one column still gives 1.
            spanCount = Math.max(1, calculateSpace() / columnWidth)
            columnWidthChanged = false
        }
        super.onLayoutChildren(recycler, state)
    }

    private fun calculateSpace(): Int {
        return if (orientation == RecyclerView.VERTICAL) {
            width - paddingRight - paddingLeft;
        } else {
            height - paddingTop - paddingBottom;
        }
    }
}
