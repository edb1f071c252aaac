package event;

/**
 * An event handed to {@link app.number.Dispatcher#dispatch}.
 */
public interface Event {
}
