/*
 * Hosts the middle page of a project row, showing the name, address and creation time. It also
 * forwards taps on the whole page to a listener.
 */
package si.cynevia.pilot.loadProjects.recyclerView.viewComponents

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.android.synthetic.main.screen_project_list_details_view.view.*
import si.cynevia.pilot.R
import si.cynevia.pilot.persistence.entities.ProjectEntity

class ProjectDetailsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0

) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.screen_project_list_details_view, this, true)
        // Without this the page would not take taps, so setOnItemListener would not fire.
        isClickable = true
        isFocusable = true
    }

    /**
     * A null project leaves the texts as they were.
     */
    fun displayProjectInfo(projectEntry: ProjectEntity?) {
        if(projectEntry != null) {
            addressTextView.text = projectEntry.address
            nameTextView.text = projectEntry.name
            // The same creation value is formatted twice, once as day/month/four-digit year and
            // once as 24-hour time, both in the device locale.
            val simpleDateFormatDate = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
            val simpleDateFormatTime = SimpleDateFormat("HH:mm", Locale.getDefault())
            dateTextView.text = simpleDateFormatDate.format(projectEntry.created)
            timeTextView.text = simpleDateFormatTime.format(projectEntry.created)
        }
    }

    /**
     * The listener is set on this whole view, not on a child view.
     */
    fun setOnItemListener(listener: OnClickListener?) {
        this.setOnClickListener(listener)
    }
}
