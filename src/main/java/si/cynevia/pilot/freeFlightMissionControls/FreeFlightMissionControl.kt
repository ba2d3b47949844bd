/*
 * Custom view that lets the pilot pick a free-flight distance or time step from a vertically
 * snapping list and start or stop recording with it. The init block injects AppSettings, reads the
 * unit type once, fills FreeFlightValuesAdapter with position values in metres or feet and
 * preselects the last item. Scrolling recolours the item nearest the centre. When a scroll
 * settles, the snapped item's text is parsed into selectedValue and reported through
 * OnValueChangedListener. The dimension button swaps between position and time lists. The record
 * button toggles recording and passes the value, converted to metres for imperial positions, to
 * OnStartStopRecording.
 */
package si.cynevia.pilot.freeFlightMissionControls

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import javax.inject.Inject
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.android.synthetic.main.view_free_flight_controls.view.*
import si.cynevia.pilot.PilotApplication
import si.cynevia.pilot.R
import si.cynevia.pilot.activities.navigation.screens.freeFlight.FreeFlightContract.DimensionType
import si.cynevia.pilot.helpers.AppSettings
import si.cynevia.pilot.helpers.UnitConverter
import si.cynevia.pilot.helpers.UnitConverter.UNIT_TYPE

class FreeFlightMissionControl(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    ConstraintLayout(context, attrs, defStyleAttr) {
    @Inject
    lateinit var appSettings: AppSettings

    /**
     * Base position steps in metres. Imperial mode multiplies them by 3 for display, giving 3 to
     * 180 ft.
     */
    private val positionMeterValues: List<Int> = listOf(1, 2, 3, 4, 5, 10, 20, 30, 40, 50, 60)
    /**
     * Time steps in seconds, shown and reported unchanged.
     */
    private val timeValues: List<Int> = listOf(2, 3, 4, 5, 10)

    private val unitConverter: UnitConverter = UnitConverter()
    /**
     * Read once in init, so a later change of the setting does not affect an existing view.
     */
    private lateinit var unitType: UNIT_TYPE

    private var subscriptionCheckFunction: (() -> Boolean)? = null
    private var isDroneConnected: Boolean = false
    private var activePosition: Boolean = true
    /**
     * Holds the number as displayed, which is feet in imperial position mode. Conversion to metres
     * happens only in getCurrentValue and setLayoutOnRecordingStatus.
     */
    private var selectedValue: Int = -1
    private var recording: Boolean = false

    private lateinit var adapter: FreeFlightValuesAdapter
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private var onValueChangedListener: OnValueChangedListener? = null
    private var dimensionSwitchListener: OnDimensionSwitchListener? = null
    private var startStopFunction: OnStartStopRecording? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        Log.d("FFControl", "Init")
        // Injection must run before the next line reads appSettings; otherwise the lateinit
        // property is read uninitialised and throws.
        PilotApplication.instance.mainComponent.inject(this)

        unitType = appSettings.unitType

        // The layout has to be inflated before any findViewById or synthetic view access below.
        inflate(context, R.layout.view_free_flight_controls, this)

        val valueList = findViewById<RecyclerView>(R.id.rvValueList)

        layoutManager = LinearLayoutManager(context)

        valueList.layoutManager = layoutManager

        valueList.addItemDecoration(SpaceItemDecoration(10))

        adapter = FreeFlightValuesAdapter(context)

        valueList.adapter = adapter
        setPositionValues(adapter)

        val snapHelper = LinearSnapHelper()
        // The snap helper makes scrolls settle with one item centred; findSnapView later returns
        // that item.
        snapHelper.attachToRecyclerView(valueList)

        valueList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Runs on every scroll step, so the highlight follows the list while it moves, not
                // only when it stops.
                checkSelectedValue(recyclerView)
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // The selection is committed only when scrolling is idle, so the listener fires
                // once per settled scroll rather than once per frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val centerView: View? = snapHelper.findSnapView(layoutManager)
                    if (centerView != null) {
                        val holder = recyclerView.getChildViewHolder(centerView) as FreeFlightValueViewHolder
                        // Relies on the adapter's "value unit" text, e.g. "10 m" parses to 10.
                        selectedValue = holder.tvValue.text.split(" ")[0].toInt()
                        // getCurrentValue converts imperial position values to metres, so
                        // listeners always receive metres or seconds.
                        onValueChangedListener?.onValueChanged(getCurrentValue())
                    }
                }
            }
        })

        // newValues stores values reversed, so the last position holds the smallest value, for
        // example 1 m in metric position mode.
        valueList.scrollToPosition(adapter.itemCount - 1)
        // Set default selected value
        selectedValue = adapter.getValueForPosition(adapter.itemCount - 1)!!
        // Set default selected value color
        snapHelper.findSnapView(layoutManager)?.backgroundTintList =
            ColorStateList.valueOf(Color.parseColor("#e8ad53"))

        findViewById<ImageButton>(R.id.btnToggleDimensionType).setOnClickListener {
            toggleDimension(valueList)
        }

        findViewById<Button>(R.id.btnToggleRecording).setOnClickListener {
            // If no check function has been set, the click is ignored because null never equals
            // true.
            if (subscriptionCheckFunction?.invoke() == true) {
                toggleRecording()
            }
        }
    }

    private fun setPositionValues(adapter: FreeFlightValuesAdapter) {
        if (unitType == UNIT_TYPE.IMPERIAL) {
            // increase values by a scalar to fit feet
            val imperialValues = positionMeterValues.map { it * 3 }.toList()
            adapter.newValues(imperialValues, "ft")
        } else {
            adapter.newValues(positionMeterValues, "m")
        }
    }

    private fun setTimeValues(adapter: FreeFlightValuesAdapter) {
        adapter.newValues(timeValues, "s")
    }

    /**
     * Flips the mode, shows the icon of the other mode, reloads the list and resets the selection
     * to the smallest value of the new list.
     */
    private fun toggleDimension(valueList: RecyclerView) {
        activePosition = !activePosition
        findViewById<ImageButton>(R.id.btnToggleDimensionType).setImageDrawable(
            ContextCompat.getDrawable(
                context,
                if (activePosition) R.drawable.ic_free_flight_toggle_time else R.drawable.ic_free_flight_toggle_position
            )
        )
        if (activePosition) {
            setPositionValues(adapter)
        } else {
            setTimeValues(adapter)
        }
        // Repeats the init defaults so that, after a switch, the selection and scroll position
        // agree with the new list.
        valueList.scrollToPosition(adapter.itemCount - 1)
        selectedValue = adapter.getValueForPosition(adapter.itemCount - 1)!!

        // forces color clear
        checkSelectedValue(valueList)

        val dimensionType =
            if (activePosition) DimensionType.TYPE_POSITION else DimensionType.TYPE_TIME
        // The listener gets the new dimension together with the reset value.
        dimensionSwitchListener?.onDimensionSwitch(dimensionType, getCurrentValue())
    }

    /**
     * The recording flag and layout change only when a drone is connected and a start/stop
     * callback is set; otherwise the click leaves the state unchanged.
     */
    private fun toggleRecording() {
        if (isDroneConnected && startStopFunction != null) {
            recording = !recording
            setLayoutOnRecordingStatus(recording)
        }
    }

    private fun setLayoutOnRecordingStatus(recording: Boolean) {
        btnToggleRecording.setBackgroundResource(if (recording) R.drawable.shape_rounded_corners_slight else R.drawable.shape_circle)

        val layoutParams = btnToggleRecording.layoutParams
        // The two factors are near reciprocals (0.7 × 1.429 ≈ 1.0), so stopping restores the size.
        // For example, 100 px shrinks to 70 px, and 70 × 1.429 = 100.03 rounds back to 100 px.
        val scale = if (recording) 0.7 else 1.429
        layoutParams.width = (layoutParams.width * scale).roundToInt()
        layoutParams.height = (layoutParams.height * scale).roundToInt()
        btnToggleRecording.layoutParams = layoutParams

        val dimensionType =
            if (activePosition) DimensionType.TYPE_POSITION else DimensionType.TYPE_TIME

        // Only position values may be in feet, so only they pass through the feet-to-metres
        // conversion before onStart.
        if (recording && dimensionType == DimensionType.TYPE_POSITION) {
            startStopFunction?.onStart(
                dimensionType,
                if (unitType == UNIT_TYPE.METRIC) {
                    selectedValue.toDouble()
                } else {
                    unitConverter.convertFeetToMeters(selectedValue.toDouble())
                }
            )
        } else if (recording) {
            // Time values are seconds in both unit systems and go out as they are.
            startStopFunction?.onStart(dimensionType, selectedValue.toDouble())
        } else {
            startStopFunction?.onStop()
        }
    }


    /**
     * Tints each visible row: rows whose decorated centre lies within 10 px of the list's centre
     * get the highlight colour, and all others get the dark translucent colour. For example, with
     * a centre of 400, a row centred at 395 (offset 5) is highlighted, and one at 420 (offset 20)
     * is darkened.
     */
    private fun checkSelectedValue(recyclerView: RecyclerView) {
        val recyclerCenterY = (recyclerView.bottom - recyclerView.top) / 2 + recyclerView.top
        var position = 0
        val childCount = recyclerView.childCount
        if (childCount > 0) {
            // The childCount > 0 guard keeps the do-while from calling getChildAt on an empty
            // list.
            do {
                val childView = recyclerView.getChildAt(position++)
                val childCenterY: Int =
                    (layoutManager.getDecoratedTop(childView) + (layoutManager.getDecoratedBottom(
                        childView
                    ) - layoutManager.getDecoratedTop(childView)) / 2)
                val offsetY = abs(childCenterY - recyclerCenterY)
                // position was post-incremented above, so position - 1 addresses the same child as
                // childView.
                val childViewHolder =
                    recyclerView.getChildViewHolder(recyclerView.getChildAt(position - 1)) as FreeFlightValueViewHolder
                if (offsetY < 11) {
                    childViewHolder.rootView.backgroundTintList =
                        ColorStateList.valueOf(Color.parseColor("#e8ad53"))
                } else {
                    childViewHolder.rootView.backgroundTintList =
                        ColorStateList.valueOf(Color.parseColor("#A5040b15"))
                }
            } while (position < childCount)
        }
    }

    fun setSubscriptionCheckFunction(function: () -> Boolean) {
        subscriptionCheckFunction = function
    }

    fun setDroneConnectionStatus(connected: Boolean) {
        // only a running recording needs to be reset, otherwise the button would be resized again
        if (isDroneConnected && !connected && recording) {
            recording = false
            setLayoutOnRecordingStatus(recording)
        }

        // The flag is stored only after the check above, so the check compares the old state with
        // the new one.
        isDroneConnected = connected
    }

    fun setOnValueChangedListener(listener: OnValueChangedListener) {
        this.onValueChangedListener = listener
    }

    fun setOnDimensionSwitchListener(listener: OnDimensionSwitchListener) {
        this.dimensionSwitchListener = listener
    }

    fun setOnStartStopRecording(function: OnStartStopRecording) {
        this.startStopFunction = function
    }

    fun getActiveDimensionType(): DimensionType {
        return if (activePosition) DimensionType.TYPE_POSITION else DimensionType.TYPE_TIME
    }

    /**
     * Position values shown in feet are converted to meters, as for onStart; time values are
     * seconds.
     */
    fun getCurrentValue(): Double {
        return if (activePosition && unitType == UNIT_TYPE.IMPERIAL) {
            unitConverter.convertFeetToMeters(selectedValue.toDouble())
        } else {
            selectedValue.toDouble()
        }
    }
}
