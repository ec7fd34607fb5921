/*
 * Gives every cell of a RecyclerView grid equal gaps: for each item it works out the column from
 * the adapter position and fills outRect with left, right, top and bottom insets, using the three
 * constructor values.
 */
package com.ralvovo.call.project.helpers.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spanCount, spacing;
    private boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int colPosition = position % spanCount;
        // Split the spacing between neighbouring columns so every cell gets the same width
        if (includeEdge) {
            // With spanCount 3 and spacing 30, columns 0, 1 and 2 get left/right insets of 30/10,
            // 20/20 and 10/30. Each column sums to 40, and the outer edges get the full 30.
            outRect.left = spacing - colPosition * spacing / spanCount;
            outRect.right = (colPosition + 1) * spacing / spanCount;

            // Only the first row gets a top inset, and every row gets a bottom inset, so rows end
            // up exactly one spacing apart.
            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;

        } else {
            // Without edges, the same grid gives 0/20, 10/10 and 20/0. The outer sides are flush,
            // and each inner gap still adds up to 30.
            outRect.left = colPosition * spacing / spanCount;
            outRect.right = spacing - (colPosition + 1) * spacing / spanCount;
            // Every row except the first gets a top inset, so the first row sits flush with the
            // top.
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
