/*
 * Gives every listener callback an empty body, so subclasses override only the events they need.
 */
package ad.config;

public abstract class AnimatorListenerAdapter implements Animator.AnimatorListener {

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }
}
