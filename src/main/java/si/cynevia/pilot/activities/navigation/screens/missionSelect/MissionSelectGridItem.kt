/*
 * Holds the data for one mission card: a drawable resource id, its texts, a tap handler, and new
 * and pro badge flags that default to hidden.
 */
package si.cynevia.pilot.activities.navigation.screens.missionSelect

import android.view.View

data class MissionSelectGridItem(
    val imageDrawable: Int,
    val title: String,
    val description: String,
    val onClickListener: View.OnClickListener,
    val new: Boolean = false,
    val pro: Boolean = false,

    ) {
}
