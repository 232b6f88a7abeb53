/*
 * An ExpandableListView that fades child rows in on expand and out before collapse. Fading in only
 * happens with an adapter that subclasses the nested AnimatedExpandableListAdapter:
 * expandGroupWithAnimation marks the group in that adapter's animatingGroups set for one animation
 * period, and the adapter's final getChildView starts a fade-in on each child view it hands out
 * for a marked group. Collapsing needs no such adapter; it fades the child rows currently on
 * screen and collapses the group once the fade has run.
 */
package com.caltalin.u_learn.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.HashSet;
import java.util.Set;

public class AnimatedExpandableListView extends ExpandableListView {

    private static final int ANIMATION_DURATION = 250;

    private AnimatedExpandableListAdapter adapter;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // Only an AnimatedExpandableListAdapter is kept, since only it reads animatingGroups; with
        // any other adapter expandGroupWithAnimation falls back to a plain expand.
        if (adapter instanceof AnimatedExpandableListAdapter)
            this.adapter = (AnimatedExpandableListAdapter) adapter;
    }

    // Expands the group, its child views fade in as they are laid out
    public boolean expandGroupWithAnimation(final int groupPosition) {
        if (adapter == null)
            return expandGroup(groupPosition);

        // Marked before expandGroup, so child views built by the layout that follows the expand
        // pick up the fade-in.
        adapter.animatingGroups.add(groupPosition);
        boolean expanded = expandGroup(groupPosition);
        // After ANIMATION_DURATION the group is unmarked, so rows scrolled into view or rebound
        // later appear without a fade.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.animatingGroups.remove(groupPosition);
            }
        }, ANIMATION_DURATION);
        return expanded;
    }

    // Fades the visible child views of the group out, then collapses it
    public boolean collapseGroupWithAnimation(final int groupPosition) {
        if (!isGroupExpanded(groupPosition))
            return false;

        boolean animated = false;
        int first = getFirstVisiblePosition();
        // Scans only the on-screen rows: screen child i sits at flat position first + i, which is
        // converted to a packed position to find child rows of this group.
        for (int i = 0; i < getChildCount(); i++) {
            long packed = getExpandableListPosition(first + i);
            if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_CHILD
                    && getPackedPositionGroup(packed) == groupPosition) {
                getChildAt(i).startAnimation(makeAlphaAnimation(1f, 0f));
                animated = true;
            }
        }

        // No child of the group is on screen, for example when its rows are scrolled off, so there
        // is nothing to fade and it collapses at once.
        if (!animated)
            return collapseGroup(groupPosition);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                collapseGroup(groupPosition);
            }
        }, ANIMATION_DURATION);
        // Reports true while the collapse is still pending in the delayed runnable.
        return true;
    }

    private static Animation makeAlphaAnimation(float from, float to) {
        AlphaAnimation animation = new AlphaAnimation(from, to);
        animation.setDuration(ANIMATION_DURATION);
        // A fade-out keeps its final alpha so faded rows stay invisible until the delayed collapse
        // removes them; a fade-in ends at full opacity anyway.
        animation.setFillAfter(to == 0f);
        return animation;
    }

    /**
     * Subclasses supply rows through the two abstract methods; getChildView and getChildrenCount
     * are final and forward to them so every child passes the fade check.
     */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        private final Set<Integer> animatingGroups = new HashSet<>();

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view = getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            // A recycled view may still carry an earlier fade; clearing it keeps that from
            // replaying on rows of a group that is not animating.
            if (animatingGroups.contains(groupPosition))
                view.startAnimation(makeAlphaAnimation(0f, 1f));
            else
                view.clearAnimation();
            return view;
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            return getRealChildrenCount(groupPosition);
        }
    }
}
