package common.core.mobile.webapp.back;

/**
 * An activity that hands its hardware back key to a BackPressHandler; null removes it.
 */
public interface BackPressHandlerHost {
    void setBackPressHandler(BackPressHandler backPressHandler);
}
