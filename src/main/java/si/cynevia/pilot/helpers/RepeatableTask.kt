/*
 * Runs a task on a background Timer at once and then every delayMillisecond, up to repeats times.
 * On the next tick it runs the failure task once and cancels the timer, and stop() can end it
 * earlier.
 */
package si.cynevia.pilot.helpers

import java.util.Timer
import java.util.TimerTask

class RepeatableTask {
    private var repeats: Int = 1
    private var timer: Timer? = null
    private var task: Runnable? = null
    private var taskOnFailure: Runnable? = null

    fun init(repeats: Int, delayMillisecond: Long, task: Runnable, taskOnFailure: Runnable) {
        this.repeats = repeats
        this.task = task
        this.taskOnFailure = taskOnFailure
        this.timer = Timer()
        this.timer?.schedule(object: TimerTask() {

            override fun run() {
                // With repeats 2, the task runs at 0 and at the delay, and the failure task runs
                // at twice the delay.
                if(this@RepeatableTask.repeats == 0) {
                    taskOnFailure.run()
                    this@RepeatableTask.stop()
                } else {
                    task.run()
                    this@RepeatableTask.repeats -= 1
                }
            }
        }, 0, delayMillisecond)
    }

    fun stop() {
        timer?.cancel()
    }

}
