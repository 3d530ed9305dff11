// Stand-in for com.ernestoyaquello.dragdropswiperecyclerview, which no registry serves: only the
// members that the app calls, written from its callers.
package com.ernestoyaquello.dragdropswiperecyclerview.listener;

public interface OnItemDragListener<T>
{
    /**
     * Called at each step of a drag.
     */
    void onItemDragged(int previousPosition, int newPosition, T item);

    /**
     * Called once when a drag ends.
     */
    void onItemDropped(int initialPosition, int finalPosition, T item);
}
