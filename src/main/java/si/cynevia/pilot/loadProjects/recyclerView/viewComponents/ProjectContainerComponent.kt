/*
 * Shows one project as a row with three swipeable pages, and swaps the page through buttons or
 * swipes. The layout is inflated first. The arrow buttons and this class, as the pager's page
 * listener, are wired once at construction. Each onBind call then fills the row from a project and
 * builds a fresh ProjectPagerAdapter that holds that project and its five click listeners. The
 * pager then opens on the middle page. onPageSelected hides whichever arrow points past an end
 * page.
 */
package si.cynevia.pilot.loadProjects.recyclerView.viewComponents

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import kotlinx.android.synthetic.main.screen_project_list_component_container.view.*
import si.cynevia.pilot.R
import si.cynevia.pilot.persistence.entities.ProjectEntity

class ProjectContainerComponent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), ViewPager.OnPageChangeListener {

    private var project: ProjectEntity? = null
    private var pagerAdapter: ProjectPagerAdapter? = null

    init {

        // The synthetic view references used below resolve only after this inflate, so it has to
        // run first in init.
        LayoutInflater.from(context)
            .inflate(R.layout.screen_project_list_component_container, this, true)

        // Step one page left or right, clamped to the three pages of the pager
        goLeftButton.setOnClickListener { viewPager.setCurrentItem((viewPager.currentItem - 1).let { if (it <= 0) 0 else it }) }
        goRightButton.setOnClickListener { viewPager.setCurrentItem((viewPager.currentItem + 1).let { if (it >= 2) 2 else it }) }

        // Registering this class here means arrow clicks and swipes both reach onPageSelected.
        viewPager.addOnPageChangeListener(this)
    }

    fun onBind(
        project: ProjectEntity,
        onProjectRenameListener: OnClickListener,
        onProjectDuplicateListener: OnClickListener,
        onProjectDeleteListener: OnClickListener,
        onProjectMapDeleteListener: OnClickListener,
        onItemListener: OnClickListener
    ) {

        // Without image bytes the background is cleared, so a recycled row does not keep the
        // previous project's image.
        if(project.image != null){
            // The byte array is decoded in full, from offset 0 to its size.
            viewPager.background = BitmapDrawable(resources, BitmapFactory.decodeByteArray(project.image!!, 0, project.image?.size ?: 0))
        } else {
            viewPager.background = null
        }
        // INVISIBLE rather than GONE keeps the indicator's space, so the row layout does not shift
        // between projects.
        projectMapIndicatorImageView.visibility = if (project.hasOfflineMaps){
            View.VISIBLE
        } else {
            View.INVISIBLE
        }


        this.project = project
        // A new adapter is built on every bind, so pages from a recycled row never show the
        // previous project or keep its listeners.
        pagerAdapter = ProjectPagerAdapter(
            context,
            project,
            onProjectRenameListener,
            onProjectDuplicateListener,
            onProjectDeleteListener,
            onProjectMapDeleteListener,
            onItemListener
        )
        viewPager.adapter = pagerAdapter
        // With a limit of 2, the pages on either side of the current one stay alive even from an
        // end page. For example, from page 0 this keeps page 2 as well.
        viewPager.offscreenPageLimit = 2
        // Every bind opens on the details page, the middle one of the three.
        viewPager.currentItem = 1
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    /**
     * Page 0 only hides the left arrow and page 2 only hides the right one. This works because
     * either end is reached from page 1, where both arrows were just made visible. For example,
     * going 1 to 2 leaves the left arrow visible and hides the right.
     */
    override fun onPageSelected(position: Int) {
        when (position) {
            0 -> {
                goLeftButton.visibility = View.GONE
            }
            1 -> {
                goLeftButton.visibility = View.VISIBLE
                goRightButton.visibility = View.VISIBLE
            }
            2 -> {
                goRightButton.visibility = View.GONE
            }
        }
    }
}
