/*
 * Chains the service's two warning-image animations. When the watched animation ends, the image
 * turns red and the second animation starts; when that one ends, the first starts again. Where
 * this listener is attached to the first animation, the pair keeps alternating. Each start is
 * skipped once alarmView or warningImage is null, which ends the loop.
 */
package c.a.a.service;

import android.support.v4.content.ContextCompat;
import android.view.animation.Animation;

import com.cyleto.prilafen.R;

import in.prilafen.sam.services.AlarmService;

public class AnimationEndListener implements Animation.AnimationListener {

    public final AlarmService service;

    public AnimationEndListener(AlarmService service) {
        this.service = service;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (service.alarmView != null && service.warningImage != null)
            service.warningImage.setImageDrawable(ContextCompat.getDrawable(service.getApplicationContext(), R.drawable.warning_red));
        // A new listener replaces the second animation's previous listener on every cycle.
        service.secondAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (service.alarmView != null && service.warningImage != null)
                    service.warningImage.startAnimation(service.firstAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        if (service.alarmView != null && service.warningImage != null)
            service.warningImage.startAnimation(service.secondAnimation);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }


}
