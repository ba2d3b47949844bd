/*
 * Asks for a new project name in an alert whose text field is pre-filled with the current name.
 * newInstance puts the entity into the fragment arguments, and onCreateDialog reads it back.
 * Pressing Save passes the typed text and that entity to the onRename callback the caller assigns.
 */
package si.cynevia.pilot.loadProjects.dialog

import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import si.cynevia.pilot.persistence.entities.ProjectEntity

class RenameDialogFragment : DialogFragment() {

    /**
     * Receives the field text exactly as typed, with no trimming or emptiness check, plus the
     * entity from the arguments or null.
     */
    var onRename: ((name: String, data: ProjectEntity?) -> Unit)? = null

    companion object {
        private const val EXTRA_PROJECT = "project"

        fun newInstance(projectEntity: ProjectEntity? = null): RenameDialogFragment =
            RenameDialogFragment().apply {
                arguments = Bundle().apply {
                    projectEntity?.let { putParcelable(EXTRA_PROJECT, it) }
                }
            }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        return activity?.let {
            val builder = AlertDialog.Builder(it)
            val project = arguments?.getParcelable<ProjectEntity>(EXTRA_PROJECT)


            // setPadding takes raw pixels, not dp, so the visible inset differs between screen
            // densities.
            val input = EditText(it).apply {
                setPadding(60, 0, 60, 30)
            }

            builder.apply {
                setTitle("Project Name")
                setMessage("Change project name")
                setView(input)

                // A missing project yields null, which leaves the field empty.
                input.setText(project?.name)

                setPositiveButton("Save") { _, _ ->
                    val name = input.text.toString()
                    onRename?.invoke(name, project)
                }

                setNeutralButton("Cancel") { _, _ -> }
            }
            builder.create()

        } ?: throw IllegalStateException("Activity cannot be null")
    }
}
