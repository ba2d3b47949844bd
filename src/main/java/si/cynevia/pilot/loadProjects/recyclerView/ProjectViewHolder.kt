/*
 * Holds a row view and looks up its ProjectContainerComponent once, so binding never searches the
 * view again.
 */
package si.cynevia.pilot.loadProjects.recyclerView

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import si.cynevia.pilot.R
import si.cynevia.pilot.loadProjects.recyclerView.viewComponents.ProjectContainerComponent

class ProjectViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val projectContComponent: ProjectContainerComponent =
        itemView.findViewById(R.id.projectContainerComponent)
}
