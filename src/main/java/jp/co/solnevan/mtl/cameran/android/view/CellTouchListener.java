/*
 * Gives menu table cells a pressed look while they are touched. On press it saves the title's
 * colors in the table, turns the title white and sets the pressed background for the cell's row
 * type. On release, cancel or outside touch it restores the saved colors and the normal
 * background. The row type comes from the view id that MenuTableView.layoutCells assigns.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import jp.co.solnevan.mtl.cameran.android.R;

class CellTouchListener implements View.OnTouchListener {
    final MenuTableView table;

    CellTouchListener(MenuTableView table){
        this.table = table;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A table without a selection listener shows no pressed look, and a cell with no title
        // view is left as it is.
        if(this.table.cellClickListener != null) {
            TextView title = (TextView) v.findViewById(R.id.title);
            if (title == null) {
                return false;
            }

            // posion holds the row type id (typeTop to typeSingle), not the cell's index in the
            // table.
            int posion = v.getId();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    // title <-- pressed
                    this.table.titleColors = title.getTextColors();
                    title.setTextColor(Color.WHITE);
                    if (posion == this.table.typeTop) {
                        v.setBackgroundResource(this.table.pressedResourceTop);
                    } else if (posion == this.table.typeCenter) {
                        v.setBackgroundResource(this.table.pressedResourceCenter);
                    } else if (posion == this.table.typeBottom) {
                        v.setBackgroundResource(this.table.pressedResourceBottom);
                    } else if (posion == this.table.typeSingle) {
                        v.setBackgroundResource(this.table.pressedResourceSingle);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:

                    // titleColors is shared by all cells, so a release restores whatever colors
                    // the last pressed cell saved; black is used only if no press has been seen.
                    if (this.table.titleColors != null) {
                        title.setTextColor(this.table.titleColors);
                    } else {
                        title.setTextColor(Color.parseColor("#000000"));
                    }
                    if (posion == this.table.typeTop) {
                        v.setBackgroundResource(this.table.backgroundResourceTop);
                    } else if (posion == this.table.typeCenter) {
                        v.setBackgroundResource(this.table.backgroundResourceCenter);
                    } else if (posion == this.table.typeBottom) {
                        v.setBackgroundResource(this.table.backgroundResourceBottom);
                    } else if (posion == this.table.typeSingle) {
                        v.setBackgroundResource(this.table.backgroundResourceSingle);
                    }
                    break;
                default:
                    break;
            }
        }

        // Returning false leaves the event unconsumed, so the cell's own click handling still
        // runs.
        return false;
    }
}
