/*
 * Task that runs its stored action each time its next delay is requested.
 */
package app.task;

import app.core.VoidResult;
import app.functions.Action;

public final class CallbackTask extends Task {
    final Action<VoidResult> action;

    public CallbackTask(String id_str, boolean repeatable, Action<VoidResult> action) {
        super(id_str, repeatable);
        this.action = action;
    }

    @Override
    public long nextDelay() {
        // The action runs on every call, before -1 is returned; an exception from it propagates
        // instead.
        action.invoke();
        return -1;
    }
}
