/*
 * Task that supplies its own thread and schedules delayed callbacks on the shared dispatcher
 * instance.
 */
package app.tasks;

public abstract class ThreadTask extends Task {

    public abstract Thread createThread();

    public void scheduleAfter(long afterMillis, final Scheduler.Callback block) {
        Dispatcher.instance.post(afterMillis, block);
    }

}
