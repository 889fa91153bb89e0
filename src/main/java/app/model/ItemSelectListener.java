/*
 * Callback that receives the position of a chosen item.
 */
package app.model;

public interface ItemSelectListener {
    void onItemSelected(int position);
}
