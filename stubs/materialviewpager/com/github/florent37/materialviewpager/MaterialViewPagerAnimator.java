// Stand-in for MaterialViewPager com.github.florent37.materialviewpager.MaterialViewPagerAnimator: slides the header with the scroll of the registered lists.
package com.github.florent37.materialviewpager;

import android.view.View;

public class MaterialViewPagerAnimator {

    private final View header;
    private final int maxShift;

    MaterialViewPagerAnimator(View header, int maxShift) {
        this.header = header;
        this.maxShift = maxShift;
    }

    /** yOffset is how far the source list has scrolled; 0 brings the whole header back. The tabs stay in view. */
    public void onMaterialScrolled(Object source, float yOffset) {
        header.setTranslationY(-Math.max(0, Math.min(yOffset, maxShift)));
    }
}
