/*
 * Serves the pager's two pages from views already inside it rather than creating new ones.
 */
package si.cynevia.pilot.missionSettings

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

class MissionSettingsPageAdapter(
    private val onlyMain: Boolean = false,
    private val onlyCamera: Boolean = false
): PagerAdapter() {
    override fun getCount(): Int {
        return 2
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Returns the existing child at this position, so the pager must hold at least two
        // children in page order.
        return container.getChildAt(position)
    }

    /**
     * Nothing is removed, so pages stay attached.
     */
    override fun destroyItem(container: View, position: Int, obj: Any) {}
}
