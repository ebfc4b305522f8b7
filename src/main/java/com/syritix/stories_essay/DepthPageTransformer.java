/*
 * Shrinks and fades each ViewPager page as it moves off-centre and nudges it back toward the
 * middle; pages more than one width away are made fully transparent.
 */
package com.syritix.stories_essay;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * An implementation of {@link android.support.v4.view.ViewPager.PageTransformer} that adds
 * a "zoom-out" animation.
 */
public final class DepthPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85F;
    private static final float MIN_ALPHA = 0.5F;

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();
        if (position < -1 || position > 1) {
            // Page is off-screen
            view.setAlpha(0.0F);
        } else {
            // Scale falls with distance but never below 0.85: position 0.1 gives 0.9, and 0.3
            // gives max(0.85, 0.7) = 0.85.
            float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
            float vertMargin = pageHeight * (1 - scale) / 2;
            float horzMargin = pageWidth * (1 - scale) / 2;
            if (position < 0) {
                view.setTranslationX(horzMargin - vertMargin / 2);
            } else {
                view.setTranslationX(-horzMargin + vertMargin / 2);
            }
            // The alpha below maps scale 0.85..1 linearly onto 0.5..1, so scale 0.9 gives 0.5 +
            // (0.05 / 0.15) * 0.5, about 0.67.
            view.setScaleX(scale);
            view.setScaleY(scale);
            // Fade the page relative to its size
            view.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
        }
    }
}
