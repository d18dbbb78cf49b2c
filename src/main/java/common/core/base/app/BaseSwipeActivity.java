package common.core.base.app;

import android.view.MotionEvent;

import common.core.activity.BaseAppActivity;
import common.core.base.app.backpress.BackInterceptorRegistry;

/**
 * Swipe-to-close: a touch that goes down near the left edge and is released more than a third of
 * the screen width to the right, more sideways than down, closes the activity unless a back
 * interceptor of this activity intercepts.
 */
public class BaseSwipeActivity extends BaseAppActivity {
    private static final float EDGE_DP = 24;
    private float downX = -1;
    private float downY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX() <= EDGE_DP * getResources().getDisplayMetrics().density ? ev.getX() : -1;
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && downX >= 0) {
            float dx = ev.getX() - downX;
            float dy = Math.abs(ev.getY() - downY);
            downX = -1;
            if (dx > getResources().getDisplayMetrics().widthPixels / 3f && dx > dy
                    && !BackInterceptorRegistry.of(this).shouldIntercept()) {
                onSwipeToCloseBefore();
                finish();
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Runs before a swipe closes the activity.
     */
    public void onSwipeToCloseBefore() {
    }
}
