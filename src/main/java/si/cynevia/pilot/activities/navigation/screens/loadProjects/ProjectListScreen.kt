/*
 * Shows the signed-in user's saved projects in a grid and passes each row action (open, delete,
 * rename, duplicate, remove offline map) to a presenter or a dialog. The list and its listeners
 * are built once the activity exists. The fragment subscribes to the presenter and requests the
 * user's projects on every resume, and unsubscribes on pause. Before delivered projects reach the
 * adapter, they are matched against Mapbox offline regions, whose metadata holds a project id, to
 * set each project's offline-map flag.
 */
package si.cynevia.pilot.activities.navigation.screens.loadProjects

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mapbox.mapboxsdk.offline.OfflineManager
import com.mapbox.mapboxsdk.offline.OfflineRegion
import org.json.JSONObject
import si.cynevia.pilot.PilotApplication
import si.cynevia.pilot.R
import si.cynevia.pilot.activities.navigation.NavigationActivity
import si.cynevia.pilot.api.models.UserResponse
import si.cynevia.pilot.loadProjects.dialog.DeleteDialogFragment
import si.cynevia.pilot.loadProjects.dialog.RenameDialogFragment
import si.cynevia.pilot.loadProjects.recyclerView.AutoFitGridLayoutManager
import si.cynevia.pilot.loadProjects.recyclerView.PaddingItemDecoration
import si.cynevia.pilot.loadProjects.recyclerView.ProjectListAdapter
import si.cynevia.pilot.missionEditor.model.MissionType
import si.cynevia.pilot.persistence.PilotDatabase
import si.cynevia.pilot.persistence.entities.ProjectEntity
import javax.inject.Inject

class ProjectListScreen : Fragment(), ProjectListContract.View {

    /**
     * Filled by the main component in onCreate; the presenter is built from it right after.
     */
    @Inject
    lateinit var database: PilotDatabase

    private lateinit var presenter: ProjectListContract.Presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must come before the presenter is created, because reading an unset lateinit
        // property throws.
        PilotApplication.instance.mainComponent.inject(this)
        presenter = ProjectListPresenter(database)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.screen_project_list, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<ImageButton>(R.id.ib_home).setOnClickListener {
            (activity as NavigationActivity).onBackPressed()
        }

        val adapter = ProjectListAdapter(requireContext())
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = AutoFitGridLayoutManager(requireContext(), 1, 300)
        val paddingDecoration = PaddingItemDecoration(resources.getDimensionPixelSize(R.dimen.recycler_spacing))
        val padding = paddingDecoration.padding
        // The decoration's padding is also applied to the RecyclerView itself, and with clipping
        // off, items scroll into that padded edge instead of being cut at it.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setPadding(padding.left, padding.top, padding.right, padding.bottom)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).clipToPadding = false
        requireView().findViewById<RecyclerView>(R.id.recyclerView).clipChildren = false
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(paddingDecoration)

        adapter.setOnItemDeleteClickListener { projectEntity ->
            showDeleteConfirmationDialog(projectEntity)
        }

        adapter.setOnItemMapDeleteClickListener { projectEntity, position ->
            deleteMap(projectEntity, position)
        }

        adapter.setOnItemRenameClickListener { projectEntity ->
            showRenameDialog(projectEntity)
        }

        adapter.setOnItemDuplicateClickListener { projectEntity ->
            presenter.copyProject(projectEntity)
        }
        // Tapping a row only asks the presenter for the mission type; the presenter then calls
        // navigateToEditor.
        adapter.setOnItemClickListener { projectEntity -> presenter.getMissionType(projectEntity) }

    }

    override fun onResume() {
        super.onResume()
        // Subscribing before the request gives the presenter a view to deliver to; since onPause
        // unsubscribes, each return to this screen reloads the list.
        presenter.onSubscribe(this)
        presenter.getAllProjectsForUser(getUserId())
    }

    override fun onPause() {
        presenter.onUnsubscribe()
        super.onPause()
    }

    private fun showDeleteConfirmationDialog(projectEntity: ProjectEntity) {
        val deleteDialogFragment = DeleteDialogFragment.newInstance(projectEntity)

        // The dialog hands back the entity to delete, and deletion itself goes through the
        // presenter.
        deleteDialogFragment.onDelete = { entity ->
            presenter.deleteProject(entity)
        }

        deleteDialogFragment.show(requireActivity().supportFragmentManager, "delete")
    }

    private fun showRenameDialog(projectEntity: ProjectEntity) {
        val renameDialogFragment = RenameDialogFragment.newInstance(projectEntity)

        // The dialog supplies the new name first, while the presenter takes the entity first.
        renameDialogFragment.onRename = { name, entity ->
            presenter.renameProject(entity, name)
        }

        renameDialogFragment.show(requireActivity().supportFragmentManager, "rename")
    }

    override fun displayProjects(projects: List<ProjectEntity>) {
        val offlineManager = OfflineManager.getInstance(requireContext())

        offlineManager.listOfflineRegions(object : OfflineManager.ListOfflineRegionsCallback {
            // Lookups of view and adapter are null-safe, so a region list that arrives after the
            // view is gone is simply dropped.
            override fun onList(offlineRegions: Array<OfflineRegion>?) {
                // Flags are cleared first because the loop below only ever sets them to true, so a
                // project whose region was removed would otherwise stay marked.
                for(project in projects) {
                    project.hasOfflineMaps = false
                }

                if(offlineRegions != null) {
                    for (offlineRegion in offlineRegions) {
                        // Offline regions store the id of their project as the region name in the metadata
                        val metadataString = String(offlineRegion.metadata)
                        val metadata = JSONObject(metadataString)
                        // The region name is compared with the id as text, so project id 42
                        // matches region name "42"; several matching regions just leave the flag
                        // true.
                        val regionName = metadata["FIELD_REGION_NAME"] as String
                        for (project in projects) {
                            if (project.id.toString() == regionName) {
                                project.hasOfflineMaps = true
                            }
                        }
                    }
                }

                (view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter as ProjectListAdapter?)?.submitList(projects)
            }

            // The list is still shown, but flags keep whatever values the entities arrived with,
            // since the reset happens only in onList.
            override fun onError(error: String) {
                (view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter as ProjectListAdapter?)?.submitList(projects)
            }

        })

    }

    override fun displayError(error: String) {
        (activity as NavigationActivity).showSnackbarMessage(error, false)
    }

    private fun deleteMap(projectEntity: ProjectEntity, position: Int) {
        val offlineManager = OfflineManager.getInstance(requireContext())

        offlineManager.listOfflineRegions(object : OfflineManager.ListOfflineRegionsCallback {
            override fun onList(offlineRegions: Array<OfflineRegion>?) {
                if(offlineRegions != null) {
                    for (offlineRegion in offlineRegions) {
                        val metadataString = String(offlineRegion.metadata)
                        val metadata = JSONObject(metadataString)
                        val regionName = metadata["FIELD_REGION_NAME"] as String
                        // Every region named after this project's id is deleted, and the delete
                        // callbacks ignore success and failure alike.
                        if (projectEntity.id.toString() == regionName) {
                            offlineRegion.delete(object : OfflineRegion.OfflineRegionDeleteCallback {
                                override fun onDelete() {
                                }

                                override fun onError(error: String) {
                                }

                            })
                        }
                    }
                }
                // The flag is cleared and the row redrawn right after deletions are requested,
                // without waiting for them to finish, and even when no regions were listed.
                projectEntity.hasOfflineMaps = false
                (view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter as ProjectListAdapter?)?.notifyItemChanged(position)
            }

            // If listing regions fails, nothing is deleted and the row keeps its offline-map
            // state.
            override fun onError(error: String) {

            }

        })


    }

    /**
     * Called by the presenter once it has resolved the tapped project's mission type.
     */
    override fun navigateToEditor(missionType: MissionType, projectEntity: ProjectEntity) {
        (activity as NavigationActivity).setMissionEditorFragment(missionType, projectEntity, null)
    }

    /**
     * Parses the user JSON stored in shared preferences and returns its id. The inner return exits
     * this method, and 0 is returned when the context, the stored string, the parsed object or its
     * id is missing.
     */
    private fun getUserId(): Int {
        context?.getSharedPreferences("shared pref", Context.MODE_PRIVATE)?.getString("user_data", null)?.let { jsonString ->
            Gson().fromJson<UserResponse>(jsonString, object : TypeToken<UserResponse>() {}.type)?.let { userResponse ->
                userResponse.id?.let {
                    return it
                }
            }
        }

        return 0
    }

}
