// Stand-in for com.ernestoyaquello.dragdropswiperecyclerview, which no registry serves: only the
// members that the app calls, written from its callers.
package com.ernestoyaquello.dragdropswiperecyclerview.listener;

public interface OnItemSwipeListener<T>
{
    enum SwipeDirection { LEFT_TO_RIGHT, RIGHT_TO_LEFT }

    /**
     * Returns false to remove the row from the adapter's data set, true to put it back.
     */
    boolean onItemSwiped(int position, SwipeDirection direction, T item);
}
