// Stand-in for com.ernestoyaquello.dragdropswiperecyclerview, which no registry serves: only the
// members that the app calls, written from its callers.
package com.ernestoyaquello.dragdropswiperecyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ernestoyaquello.dragdropswiperecyclerview.listener.OnItemDragListener;
import com.ernestoyaquello.dragdropswiperecyclerview.listener.OnItemSwipeListener;

/**
 * A RecyclerView whose rows move up and down when dragged and leave when swiped sideways, on
 * ItemTouchHelper. Its row layout is the item_layout attribute of the layout XML.
 */
public class DragDropSwipeRecyclerView extends RecyclerView
{
    /**
     * In this stub the orientation is one fixed object per view that always drags up and down and
     * swipes both ways until a side is removed, and it cannot be replaced; in the library
     * ListOrientation is an enum whose value the app sets on the view.
     */
    public static class ListOrientation
    {
        public enum DirectionFlag
        {
            LEFT(ItemTouchHelper.LEFT), RIGHT(ItemTouchHelper.RIGHT);

            final int m_flag;

            DirectionFlag(int flag)
            {
                m_flag = flag;
            }
        }

        int m_swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;

        public void removeSwipeDirectionFlag(DirectionFlag flag)
        {
            m_swipeFlags &= ~flag.m_flag;
        }
    }

    final int m_itemLayout;
    final ItemTouchHelper m_touchHelper = new ItemTouchHelper(new TouchCallback());
    private final ListOrientation m_orientation = new ListOrientation();
    private DragDropSwipeAdapter m_adapter;
    private OnItemSwipeListener m_swipeListener;
    private OnItemDragListener m_dragListener;

    public DragDropSwipeRecyclerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.DragDropSwipeRecyclerView);
        m_itemLayout = values.getResourceId(R.styleable.DragDropSwipeRecyclerView_item_layout, 0);
        values.recycle();
        m_touchHelper.attachToRecyclerView(this);
    }

    public ListOrientation getOrientation()
    {
        return m_orientation;
    }

    public void setSwipeListener(OnItemSwipeListener listener)
    {
        m_swipeListener = listener;
    }

    public void setDragListener(OnItemDragListener listener)
    {
        m_dragListener = listener;
    }

    @Override
    public void setAdapter(Adapter adapter)
    {
        super.setAdapter(adapter);
        m_adapter = (DragDropSwipeAdapter)adapter;
    }

    @Override
    public DragDropSwipeAdapter getAdapter()
    {
        return m_adapter;
    }

    @SuppressWarnings("unchecked")
    private class TouchCallback extends ItemTouchHelper.Callback
    {
        private int m_dragStart = NO_POSITION;

        @Override
        public int getMovementFlags(RecyclerView recyclerView, ViewHolder viewHolder)
        {
            int position = viewHolder.getAdapterPosition();
            boolean drag = m_adapter.canBeDragged(m_adapter.m_dataSet.get(position), (DragDropSwipeAdapter.ViewHolder)viewHolder, position);
            return makeMovementFlags(drag ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0, m_orientation.m_swipeFlags);
        }

        @Override
        public boolean isLongPressDragEnabled()
        {
            return false;
        }

        @Override
        public void onSelectedChanged(ViewHolder viewHolder, int actionState)
        {
            super.onSelectedChanged(viewHolder, actionState);
            if(actionState == ItemTouchHelper.ACTION_STATE_DRAG)
                m_dragStart = viewHolder.getAdapterPosition();
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, ViewHolder viewHolder, ViewHolder target)
        {
            int from = viewHolder.getAdapterPosition();
            int to = target.getAdapterPosition();
            Object item = m_adapter.m_dataSet.remove(from);
            m_adapter.m_dataSet.add(to, item);
            m_adapter.notifyItemMoved(from, to);
            if(m_dragListener != null)
                m_dragListener.onItemDragged(from, to, item);
            return true;
        }

        @Override
        public void clearView(RecyclerView recyclerView, ViewHolder viewHolder)
        {
            super.clearView(recyclerView, viewHolder);
            if(m_dragStart == NO_POSITION)
                return;
            int start = m_dragStart;
            m_dragStart = NO_POSITION;
            int end = viewHolder.getAdapterPosition();
            if(m_dragListener != null)
                m_dragListener.onItemDropped(start, end, m_adapter.m_dataSet.get(end));
        }

        @Override
        public void onSwiped(ViewHolder viewHolder, int direction)
        {
            int position = viewHolder.getAdapterPosition();
            Object item = m_adapter.m_dataSet.get(position);
            OnItemSwipeListener.SwipeDirection swipe = direction == ItemTouchHelper.RIGHT
                    ? OnItemSwipeListener.SwipeDirection.LEFT_TO_RIGHT : OnItemSwipeListener.SwipeDirection.RIGHT_TO_LEFT;
            if(m_swipeListener != null && m_swipeListener.onItemSwiped(position, swipe, item))
            {
                m_adapter.notifyItemChanged(position);
                return;
            }
            m_adapter.m_dataSet.remove(position);
            m_adapter.notifyItemRemoved(position);
        }
    }
}
