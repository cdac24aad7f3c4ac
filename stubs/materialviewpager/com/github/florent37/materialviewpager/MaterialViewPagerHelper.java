// Stand-in for MaterialViewPager com.github.florent37.materialviewpager.MaterialViewPagerHelper: the activity's header animator, and lists registered to drive it.
package com.github.florent37.materialviewpager;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;
import java.util.WeakHashMap;

public class MaterialViewPagerHelper {

    private static final Map<Activity, MaterialViewPagerAnimator> animators = new WeakHashMap<>();

    private MaterialViewPagerHelper() {
    }

    static void register(Context context, MaterialViewPagerAnimator animator) {
        Activity activity = activityOf(context);
        if (activity != null) {
            animators.put(activity, animator);
        }
    }

    /** The animator of the activity's MaterialViewPager, or null when it has none. */
    public static MaterialViewPagerAnimator getAnimator(Context context) {
        return animators.get(activityOf(context));
    }

    /**
     * Only RecyclerViews can be registered here; the library's helper also has registration
     * methods for scroll views and web views.
     */
    public static void registerRecyclerView(Activity activity, RecyclerView recyclerView,
                                            RecyclerView.OnScrollListener onScrollListener) {
        final MaterialViewPagerAnimator animator = getAnimator(activity);
        if (animator != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView view, int dx, int dy) {
                    animator.onMaterialScrolled(view, view.computeVerticalScrollOffset());
                }
            });
        }
        if (onScrollListener != null) {
            recyclerView.addOnScrollListener(onScrollListener);
        }
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }
}
