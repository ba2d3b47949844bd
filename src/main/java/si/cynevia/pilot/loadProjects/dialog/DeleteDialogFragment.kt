/*
 * Shows a confirmation alert before a project is removed. newInstance stores the entity in the
 * fragment arguments, and onCreateDialog reads it back. Pressing Delete hands it to the onDelete
 * callback that the caller assigns.
 */
package si.cynevia.pilot.loadProjects.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import si.cynevia.pilot.persistence.entities.ProjectEntity

class DeleteDialogFragment : DialogFragment() {

    /**
     * Assigned by the caller after construction; while it is unset, pressing Delete only closes
     * the dialog.
     */
    var onDelete: ((data: ProjectEntity?) -> Unit)? = null

    companion object {
        private const val EXTRA_PROJECT = "project"

        fun newInstance(projectEntity: ProjectEntity? = null): DeleteDialogFragment =
            DeleteDialogFragment().apply {
                arguments = Bundle().apply {
                    // A null entity leaves the bundle empty, so onCreateDialog reads null and the
                    // message shows "null" in place of the name.
                    projectEntity?.let { putParcelable(EXTRA_PROJECT, it) }
                }
            }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        return activity?.let {
            val builder = AlertDialog.Builder(it)
            val project = arguments?.getParcelable<ProjectEntity>(EXTRA_PROJECT)

            builder.apply {
                setTitle("Delete Project")
                setMessage("Are you sure you want to delete project ${project?.name}. This can't be undone!")
                // Delete uses the negative button slot and forwards the project read from the
                // arguments, which may be null.
                setNegativeButton("Delete") { dialog, which ->
                    onDelete?.invoke(project)
                }
                setNeutralButton("Cancel") { _, _ -> }
            }
            builder.create()

        } ?: throw IllegalStateException("Activity cannot be null")
    }
}
