package engine;

/**
 * A handler, stored by item type with AppManager.registerHandler.
 */
public interface Helicopter {
}
