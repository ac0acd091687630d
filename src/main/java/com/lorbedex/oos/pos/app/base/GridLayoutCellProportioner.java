/*
 * Resizes every child of a GridLayout so all cells share one size that fills the grid's content
 * area. The last row and the last column are reserved for boundary views. addBoundaryViews fills
 * them with tagged TextViews that end up one pixel thick, and onGlobalLayout divides the space by
 * the row and column counts minus one. register attaches this listener to the view tree observer
 * and unregister removes it. The resize reruns only when the content size changes.
 */
package com.lorbedex.oos.pos.app.base;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.GridLayout;
import android.widget.TextView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GridLayoutCellProportioner implements ViewTreeObserver.OnGlobalLayoutListener {

    private static final Logger logger = LoggerFactory.getLogger(GridLayoutCellProportioner.class);

    private final GridLayout gridLayout;

    /**
     * Last content size seen. Starting at -1 guarantees that the first layout pass, even at size
     * 0, performs the resize.
     */
    int lastWidth = -1;

    int lastHeight = -1;



    public GridLayoutCellProportioner(GridLayout gridLayout) {

        this.gridLayout = gridLayout;
    }



    public void register() {

        gridLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }



    public GridLayoutCellProportioner addBoundaryViews() {

        // Horizontal boundary cells go in the last row, one under each column except the last,
        // which holds the vertical boundaries.
        for (int col = 0; col < gridLayout.getColumnCount() - 1; col++) {
            TextView hDiv = new TextView(gridLayout.getContext());
            gridLayout.addView(hDiv);
            GridLayout.LayoutParams lp = (GridLayout.LayoutParams)hDiv.getLayoutParams();
            lp.columnSpec = GridLayout.spec(col, 1);
            lp.rowSpec = GridLayout.spec(gridLayout.getRowCount() - 1, 1);
            hDiv.setLayoutParams(lp);
            hDiv.setTag("layout_boundary_horizontal");
        }

        for (int row = 0; row < gridLayout.getRowCount() - 1; row++) {
            TextView vDiv = new TextView(gridLayout.getContext());
            gridLayout.addView(vDiv);
            GridLayout.LayoutParams lp = (GridLayout.LayoutParams)vDiv.getLayoutParams();
            lp.columnSpec = GridLayout.spec(gridLayout.getColumnCount() - 1, 1);
            lp.rowSpec = GridLayout.spec(row, 1);
            vDiv.setLayoutParams(lp);
            vDiv.setTag("layout_boundary_vertical");
        }

        return this;
    }



    public void unregister() {

        gridLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }



    @Override
    public void onGlobalLayout() {

        // Content size excludes padding. Because this method then grows the padding, the next pass
        // measures a smaller size, and that size divides evenly.
        int width = this.gridLayout.getWidth() - (this.gridLayout.getPaddingLeft() + this.gridLayout.getPaddingRight());
        int height =
              this.gridLayout.getHeight() - (this.gridLayout.getPaddingTop() + this.gridLayout.getPaddingBottom());
        // setPadding and setLayoutParams cause another layout pass. Once the measured size
        // repeats, nothing changes, which ends the cycle.
        if ((this.lastWidth != width) || (this.lastHeight != height)) {
            this.lastWidth = width;
            this.lastHeight = height;
            int columnCount = this.gridLayout.getColumnCount() - 1;
            int rowCount = this.gridLayout.getRowCount() - 1;
            // Integer division, e.g. width 1003 over 4 columns gives 250 and leaves 3 pixels.
            // hPadding adds 1 on each side, so the next pass sees 1001, gives hPadding 0 and then
            // settles.
            int columnWidth = width / columnCount;
            int rowHeight = height / rowCount;

            // Update padding
            int hPadding = (width - columnCount * columnWidth) / 2;
            int vPadding = (height - rowCount * rowHeight) / 2;
            this.gridLayout.setPadding(this.gridLayout.getPaddingLeft() + hPadding,
                                       this.gridLayout.getPaddingTop() + vPadding,
                                       this.gridLayout.getPaddingRight() + hPadding,
                                       this.gridLayout.getPaddingBottom() + vPadding);

            // Update cell size
            for (int i = 0; i < this.gridLayout.getChildCount(); i++) {
                View view = this.gridLayout.getChildAt(i);
                GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams)view.getLayoutParams();

                // Boundary views are one pixel across; every other child gets the cell size minus
                // its own margins.
                if ("layout_boundary_horizontal".equals(view.getTag())) {
                    layoutParams.height = 1;
                } else {
                    layoutParams.height = (rowHeight - layoutParams.topMargin - layoutParams.bottomMargin);
                }

                if ("layout_boundary_vertical".equals(view.getTag())) {
                    layoutParams.width = 1;
                } else {
                    layoutParams.width = (columnWidth - layoutParams.leftMargin - layoutParams.rightMargin);
                }

                view.setLayoutParams(layoutParams);
            }
        }
    }
}
