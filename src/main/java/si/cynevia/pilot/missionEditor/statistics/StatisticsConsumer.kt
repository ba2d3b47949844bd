/*
 * Keeps mission statistics in step with the editor and the drone's camera while the screen is
 * resumed. onResume stores the view and subscribes to mission statistics events and media file
 * events. The handlers pass these to a single StatisticsHelper, and the expected photo count goes
 * back onto the bus as a result event. Both streams are observed on the Android main thread, so
 * the helper's state is only touched from there. onResume must run before any handler or public
 * method that reads the view, and onPause disposes both subscriptions before it clears the view.
 */
package si.cynevia.pilot.missionEditor.statistics

import android.util.Log
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import si.cynevia.pilot.bus.dji.DjiBus
import si.cynevia.pilot.bus.dji.events.camera.DjiMediaFileEvent
import si.cynevia.pilot.bus.missionStatistics.MissionStatisticsBus
import si.cynevia.pilot.bus.missionStatistics.events.AddExpectedPhotosToMissionParametersEvent
import si.cynevia.pilot.bus.missionStatistics.events.MissionParametersResultEvent
import si.cynevia.pilot.bus.missionStatistics.events.MissionStatisticsEvent
import si.cynevia.pilot.bus.missionStatistics.events.UpdateStatisticsEvent
import si.cynevia.pilot.missionEditor.MissionParameters
import si.cynevia.pilot.missionEditor.MissionSettingsParameters
import si.cynevia.pilot.missionEditor.model.MissionType
import si.cynevia.pilot.missionEditor.model.points.StructureCenterPoint
import si.cynevia.pilot.missionEditor.model.points.VertexPoint
import si.cynevia.pilot.missionEditor.path.PathResult

class StatisticsConsumer(
        private val statisticsBus: MissionStatisticsBus,
        private val djiBus: DjiBus
) {
    /**
     * Non-null only between onResume and onPause; every method below that reads it uses !!, so
     * calling one outside that window throws a NullPointerException.
     */
    private var statisticsView: StatisticsView? = null
    private var compositeDisposable: CompositeDisposable? = null
    /**
     * Created once with the consumer, so planned photo locations and counts survive pause and
     * resume cycles.
     */
    private val statisticsHelper = StatisticsHelper()

    fun onResume(statisticsView: StatisticsView) {
        this.statisticsView = statisticsView

        // A fresh CompositeDisposable is built on each resume because RxJava disposes anything
        // added to an already disposed one at once, which would leave the observers dead.
        val compositeDisposable = CompositeDisposable()
        registerDjiObserver(compositeDisposable)
        registerMissionEditorObserver(compositeDisposable)
        this.compositeDisposable = compositeDisposable
    }

    fun onPause() {
        // Disposing first stops both observers, so no later event is delivered to a handler that
        // would dereference the cleared view.
        compositeDisposable?.dispose()
        statisticsView = null
    }

    private fun registerMissionEditorObserver(compositeDisposable: CompositeDisposable) {
        compositeDisposable.add(
                statisticsBus.listen(MissionStatisticsEvent::class.java)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : DisposableObserver<MissionStatisticsEvent>() {
                            override fun onNext(event: MissionStatisticsEvent) = handleMissionStatisticsEvent(event)

                            override fun onComplete() {}

                            // Errors are swallowed, and an error still ends this subscription, so
                            // statistics events stop arriving until the next onResume subscribes
                            // again.
                            override fun onError(t: Throwable) {}
                        })
        )
    }

    private fun registerDjiObserver(compositeDisposable: CompositeDisposable) {
        compositeDisposable.add(
                djiBus.listen(DjiMediaFileEvent::class.java)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : DisposableObserver<DjiMediaFileEvent>() {
                            override fun onNext(event: DjiMediaFileEvent) = handleNewMediaFile(event)

                            override fun onComplete() {}

                            // As with the statistics stream, an error here ends media file
                            // delivery until the next resume.
                            override fun onError(t: Throwable) {}
                        })
        )
    }

    /**
     * Any other MissionStatisticsEvent subtype is ignored.
     */
    private fun handleMissionStatisticsEvent(event: MissionStatisticsEvent) {
        if (event is UpdateStatisticsEvent) {
            updateStatisticsView(
                    event.missionSettingsParameters,
                    event.missionType,
                    event.vertices,
                    event.structureCenter,
                    event.pathResult
            )
        } else if (event is AddExpectedPhotosToMissionParametersEvent) {
            addExpectedPhotosToMissionParameters(event.missionParameters)
        }
    }

    fun updateStatisticsView(
            missionSettingsParameters: MissionSettingsParameters,
            missionType: MissionType,
            vertices: List<VertexPoint>,
            structureCenter: StructureCenterPoint,
            pathResult: PathResult
    ) {
        statisticsHelper.updateStatisticsOnPathUpdate(
                statisticsView!!,
                missionSettingsParameters,
                missionType,
                vertices,
                structureCenter,
                pathResult
        )
    }

    /**
     * Copies the count from the helper's last path update into the given parameters, or 0 if no
     * update has run, and then publishes that same object back on the statistics bus.
     */
    fun addExpectedPhotosToMissionParameters(missionParameters: MissionParameters) {
        statisticsHelper.addExpectedPhotosToMissionParameters(missionParameters)
        statisticsBus.publish(MissionParametersResultEvent(missionParameters))
    }

    /**
     * Each incoming media file may mark one planned photo location as taken; see the helper for
     * how the match is chosen.
     */
    fun handleNewMediaFile(event: DjiMediaFileEvent) {
        Log.d("StatisticsCons", "Bumping photos")
        statisticsHelper.bumpCapturedPhotos(statisticsView!!, event)
    }

    fun clearCapturedPhotos() {
        statisticsHelper.clearCapturedPhotos(statisticsView!!)
    }
}
