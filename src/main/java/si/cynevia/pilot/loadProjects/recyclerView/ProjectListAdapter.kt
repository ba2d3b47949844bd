/*
 * Shows project entities through a diffing ListAdapter, inflating one row layout per item. Each
 * row's container component gets the entity plus five click callbacks. Callers register handlers
 * through the setters, and each row callback looks up its handler when tapped, so handlers set
 * after binding still take effect. Item comparison is delegated to ProjectItemDiffCallback, so
 * contents change through submitList.
 */
package si.cynevia.pilot.loadProjects.recyclerView

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import si.cynevia.pilot.R
import si.cynevia.pilot.persistence.entities.ProjectEntity

class ProjectListAdapter(context: Context) :
    ListAdapter<ProjectEntity, ProjectViewHolder>(ProjectItemDiffCallback()) {
    private var deleteListener: ((data: ProjectEntity) -> Unit)? = null
    /**
     * Unlike the other handlers, this one also receives the adapter position at the moment of the
     * tap.
     */
    private var deleteMapListener: ((data: ProjectEntity, pos: Int) -> Unit)? = null
    private var renameListener: ((data: ProjectEntity) -> Unit)? = null
    private var duplicateListener: ((data: ProjectEntity) -> Unit)? = null
    private var itemListener: ((data: ProjectEntity) -> Unit)? = null
    /**
     * Built once from the constructor context and reused for every inflated row.
     */
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    fun setOnItemDeleteClickListener(listener: (data: ProjectEntity) -> Unit) {
        deleteListener = listener
    }

    fun setOnItemMapDeleteClickListener(listener: (data: ProjectEntity, pos: Int) -> Unit) {
        deleteMapListener = listener
    }

    fun setOnItemRenameClickListener(listener: (data: ProjectEntity) -> Unit) {
        renameListener = listener
    }

    fun setOnItemDuplicateClickListener(listener: (data: ProjectEntity) -> Unit) {
        duplicateListener = listener
    }

    fun setOnItemClickListener(listener: (data: ProjectEntity) -> Unit) {
        itemListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProjectViewHolder {
        // attachToRoot is false because the RecyclerView attaches rows itself; parent is passed
        // only so the row root's layout params are resolved.
        val view =
            inflater.inflate(R.layout.screen_project_list_recycler_view_item, parent, false)
        return ProjectViewHolder(view)
    }

    override fun onBindViewHolder(holder: ProjectViewHolder, position: Int) {
        // Captured at bind time; the lambdas keep this item until the row is bound again. Map
        // delete reads the position and item at the tap instead, since rows shift without
        // rebinding when items above them change, and the list then holds a newer entity.
        val current = getItem(position)
        // The callbacks are passed by position, so they must follow onBind's parameter order, and
        // each one ignores its argument. The map delete skips NO_POSITION, which is reported for a
        // row that is being removed or is not yet laid out.
        holder.projectContComponent.onBind(
            current,
            { _ -> renameListener?.invoke(current) },
            { _ -> duplicateListener?.invoke(current) },
            { _ -> deleteListener?.invoke(current) },
            { _ -> holder.adapterPosition.let { if (it != RecyclerView.NO_POSITION) deleteMapListener?.invoke(getItem(it), it) } },
            { _ -> itemListener?.invoke(current) })
    }
}
