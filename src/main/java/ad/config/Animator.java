/*
 * Abstract animation base: subclasses supply duration, start delay, interpolator and running
 * state, while this class keeps a lazily created listener list and copies it on clone. The list
 * stays null whenever no listener is registered, and clone goes through duplicate.
 */
package ad.config;

import android.view.animation.Interpolator;

import java.util.ArrayList;

public abstract class Animator implements Cloneable {
    /**
     * Null rather than empty means no listeners, so callers of getListeners must handle null.
     */
    ArrayList<AnimatorListener> listeners = null;

    public void pause() {

    }

    public void resume() {

    }

    public void setTarget(Object target) {

    }

    public abstract Animator setDuration(long duration);

    public abstract long getStartDelay();

    public abstract void setStartDelay(long startDelay);

    public abstract void setInterpolator(Interpolator value);

    public abstract boolean isRunning();

    public void onStart() {
    }

    public void onEnd() {
    }

    public void onCancel() {
    }

    @Override
    public Object clone() {
        return duplicate();
    }

    public boolean isStarted() {
        return isRunning();
    }

    public void addListener(AnimatorListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<AnimatorListener>();
        }
        listeners.add(listener);
    }

    public void removeListener(AnimatorListener listener) {
        if (listeners == null) {
            return;
        }
        listeners.remove(listener);
        // Dropping the emptied list keeps the null-means-none rule that addListener and duplicate
        // rely on.
        if (listeners.size() == 0) {
            listeners = null;
        }
    }

    public ArrayList<AnimatorListener> getListeners() {
        return listeners;
    }

    public void removeAllListeners() {
        if (listeners == null) {
            return;
        }
        listeners.clear();
        listeners = null;
    }

    public abstract long getDuration();

    public Animator duplicate() {
        try {
            // super.clone copies fields shallowly, so without the fresh list below both animators
            // would share one list and a listener added to either would reach both; the listener
            // objects themselves are shared.
            Animator anim = (Animator) super.clone();
            if (listeners != null) {
                ArrayList<AnimatorListener> oldListeners = listeners;
                anim.listeners = new ArrayList<AnimatorListener>();
                int numListeners = oldListeners.size();
                for (int i = 0; i < numListeners; ++i) {
                    anim.listeners.add(oldListeners.get(i));
                }
            }
            return anim;
        } catch (CloneNotSupportedException e) {
            // Unreachable while this class implements Cloneable.
            throw new AssertionError();
        }
    }

    public interface AnimatorListener {
        void onAnimationStart(Animator animation);

        void onAnimationEnd(Animator animation);

        void onAnimationCancel(Animator animation);

        void onAnimationRepeat(Animator animation);
    }
}
