package si.cynevia.pilot.loadProjects.recyclerView

import androidx.recyclerview.widget.DiffUtil
import si.cynevia.pilot.persistence.entities.ProjectEntity

/**
 * Rows are the same project when their database ids match. Contents compare every field; the
 * snapshot image is compared by its bytes, since the data class compares arrays by identity.
 */
class ProjectItemDiffCallback : DiffUtil.ItemCallback<ProjectEntity>() {

    override fun areItemsTheSame(oldItem: ProjectEntity, newItem: ProjectEntity): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: ProjectEntity, newItem: ProjectEntity): Boolean {
        // The copies with image nulled compare every other field. contentEquals is also true when
        // both images are null.
        return oldItem.copy(image = null) == newItem.copy(image = null) && oldItem.image.contentEquals(newItem.image)
    }
}
