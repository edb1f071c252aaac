/*
 * Abstract event sink reached through one static instance field, null until assigned.
 */
package app.number;

import event.Event;

public abstract class Dispatcher {
    public static Dispatcher instance;

    public abstract void dispatch(Event event);
}
