/*
 * Forwards a click on one menu table cell to its table's selection listener, along with the cell's
 * index.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import android.view.View;

class CellClickListener implements View.OnClickListener {
    final MenuTableView table;
    final int position;

    CellClickListener(MenuTableView table, int position){
        this.table = table;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The id passed is the row type id that layoutCells stores on the view (0 to 3), not a
        // unique id.
        if (table.cellClickListener != null) {
            table.cellClickListener.onOptionSelected(
                    this.table,
                    v,
                    position,
                    v.getId()
            );
        }
    }
}
