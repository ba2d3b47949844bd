/*
 * Supplies the three pages of a project row to a ViewPager: delete at 0, details at 1, edit at 2.
 * Each page view is built on demand from the project and listeners that the adapter was given. The
 * built view is added to the container and is itself returned as the page key.
 */
package si.cynevia.pilot.loadProjects.recyclerView.viewComponents

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import kotlinx.android.synthetic.main.screen_project_list_delete_view.view.*
import si.cynevia.pilot.persistence.entities.ProjectEntity

class ProjectPagerAdapter(
    private val context: Context,
    private var projectEntity: ProjectEntity? = null,
    private var onProjectRenameListener: View.OnClickListener? = null,
    private var onProjectDuplicateListener: View.OnClickListener? = null,
    private var onProjectDeleteListener: View.OnClickListener? = null,
    private var onMapDeleteListener: View.OnClickListener? = null,
    private val onItemListener: View.OnClickListener? = null
): PagerAdapter() {
    /**
     * The key returned by instantiateItem is the page view itself, so an identity match is enough.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    /**
     * Three pages, matching the clamp of positions 0 to 2 in the container's arrow buttons.
     */
    override fun getCount() = 3

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        return when (position) {
            0 -> {
                ProjectDeleteView(context).apply {
                    setOnDeleteListener(onProjectDeleteListener)
                    setOnMapDeleteListener(onMapDeleteListener)
                    // The map delete button shows only when the project is known to have offline
                    // maps; a null project hides it.
                    deleteMapButton.visibility = if(projectEntity?.hasOfflineMaps == true){
                        View.VISIBLE
                    } else {
                        View.INVISIBLE
                    }
                    // The adapter must add each page to the container itself, or the pager would
                    // show nothing.
                    container.addView(this)
                }
            }
            1 -> {
                ProjectDetailsView(context).apply {
                    displayProjectInfo(projectEntity)
                    setOnItemListener(onItemListener)
                    container.addView(this)
                }
            }
            2 -> {
                ProjectEditView(context).apply{
                    setOnRenameListener(onProjectRenameListener)
                    setOnDuplicateListener(onProjectDuplicateListener)
                    container.addView(this)
                }
            }
            else -> {
                // Any position other than 0, 1 or 2 is rejected.
                throw IllegalStateException("Unsupported view state for position $position")
            }
        }
    }

    /**
     * The key is the view, so it can be cast back and removed directly.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
