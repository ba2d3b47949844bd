/*
 * Hosts the delete page of a project row, with a button to delete the project and one to delete
 * its offline maps. The pager adapter supplies their click listeners.
 */
package si.cynevia.pilot.loadProjects.recyclerView.viewComponents

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import kotlinx.android.synthetic.main.screen_project_list_delete_view.view.*
import si.cynevia.pilot.R

class ProjectDeleteView @JvmOverloads constructor(
    context: Context,

    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0

) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        // This inflate must come before the setters, which reach the buttons through synthetic
        // references.
        LayoutInflater.from(context).inflate(R.layout.screen_project_list_delete_view, this, true)
    }

    /**
     * Passing null removes the listener.
     */
    fun setOnDeleteListener(onClickListener: OnClickListener?) {
        deleteProjectButton.setOnClickListener(onClickListener)
    }

    fun setOnMapDeleteListener(onClickListener: OnClickListener?) {
        deleteMapButton.setOnClickListener(onClickListener)
    }
}
