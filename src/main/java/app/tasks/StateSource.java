/*
 * Contract for something that can report whether it is ready and return a snapshot.
 */
package app.tasks;

public interface StateSource {

    Snapshot snapshot();

    boolean isReady();

}
