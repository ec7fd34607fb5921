package com.ralvovo.call.project;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ralvovo.call.project.helpers.decoration.GridSpacingItemDecoration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GridSpacingItemDecorationTest {

    /** Lays out six cells in three columns and returns each cell's left,right,top,bottom offsets. */
    private static String offsets(boolean includeEdge) {
        RecyclerView grid = new RecyclerView(RuntimeEnvironment.getApplication());
        GridLayoutManager layout = new GridLayoutManager(grid.getContext(), 3);
        grid.setLayoutManager(layout);
        grid.addItemDecoration(new GridSpacingItemDecoration(3, 30, includeEdge));
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                View cell = new View(parent.getContext());
                cell.setLayoutParams(new RecyclerView.LayoutParams(100, 100));
                return new RecyclerView.ViewHolder(cell) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 6;
            }
        });
        grid.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 600, 1000);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = layout.findViewByPosition(i);
            out.append(layout.getLeftDecorationWidth(cell)).append(',').append(layout.getRightDecorationWidth(cell)).append(',')
                    .append(layout.getTopDecorationHeight(cell)).append(',').append(layout.getBottomDecorationHeight(cell)).append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void withEdgesEveryCellAndTheOuterEdgesGetSpacing() {
        assertEquals("30,10,30,30 20,20,30,30 10,30,30,30 30,10,0,30 20,20,0,30 10,30,0,30", offsets(true));
    }

    @Test
    public void withoutEdgesOnlyTheGapsBetweenCellsGetSpacing() {
        assertEquals("0,20,0,0 10,10,0,0 20,0,0,0 0,20,30,0 10,10,30,0 20,0,30,0", offsets(false));
    }
}
