/*
 * Hosts the edit page of a project row, holding a rename button and a duplicate button. The pager
 * adapter supplies their click listeners.
 */
package si.cynevia.pilot.loadProjects.recyclerView.viewComponents

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import kotlinx.android.synthetic.main.screen_project_list_edit_view.view.*
import si.cynevia.pilot.R

class ProjectEditView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0

) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.screen_project_list_edit_view, this, true)
    }

    /**
     * A null listener clears the rename button's handler.
     */
    fun setOnRenameListener(onClickListener: OnClickListener?) {
        renameButton.setOnClickListener(onClickListener)
    }

    fun setOnDuplicateListener(onClickListener: OnClickListener?) {
        duplicateButton.setOnClickListener(onClickListener)
    }
}
