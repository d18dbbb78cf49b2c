package common.core.base.app.backpress;

/**
 * Blocks swipe-to-close while it intercepts.
 */
public interface BackInterceptor {
    boolean shouldIntercept();
}
