package common.core.mobile.webapp.back;

/**
 * Takes the hardware back key. Returns true when the key is consumed.
 */
public interface BackPressHandler {
    boolean handleBackPress();
}
