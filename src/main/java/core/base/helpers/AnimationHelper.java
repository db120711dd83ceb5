package core.base.helpers;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationHelper {

    public AnimationHelper(Context context) {
    }

    public void shake(View view) {
        Animation shake = new TranslateAnimation(0, 20, 0, 0);
        shake.setDuration(50);
        shake.setRepeatCount(5);
        shake.setRepeatMode(Animation.REVERSE);
        view.startAnimation(shake);
    }

    public Animation getFocusAnimation() {
        return scale(1f, 1.05f);
    }

    public Animation getBlurAnimation() {
        return scale(1.05f, 1f);
    }

    private Animation scale(float from, float to) {
        Animation animation = new ScaleAnimation(from, to, from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(150);
        animation.setFillAfter(true);
        return animation;
    }
}
