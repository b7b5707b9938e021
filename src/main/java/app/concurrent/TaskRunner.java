/*
 * Abstraction for running a Task, a single-method producer of a value, with runTask typed to
 * return that value.
 */
package app.concurrent;

public interface TaskRunner {

    <T> T runTask(Task<T> task);

    interface Task<T> {

        T execute();

    }
}
