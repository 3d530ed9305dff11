// Stand-in for com.ernestoyaquello.dragdropswiperecyclerview, which no registry serves: only the
// members that the app calls, written from its callers.
package com.ernestoyaquello.dragdropswiperecyclerview;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps its own copy of the items, inflates the row layout that its DragDropSwipeRecyclerView
 * names, and starts a drag when a row's drag view is touched.
 */
public abstract class DragDropSwipeAdapter<T, VH extends DragDropSwipeAdapter.ViewHolder> extends RecyclerView.Adapter<VH>
{
    List<T> m_dataSet;
    private DragDropSwipeRecyclerView m_recyclerView;

    public DragDropSwipeAdapter(List<T> dataSet)
    {
        m_dataSet = new ArrayList<T>(dataSet);
    }

    public void setDataSet(List<T> dataSet)
    {
        m_dataSet = new ArrayList<T>(dataSet);
        notifyDataSetChanged();
    }

    protected abstract VH getViewHolder(View itemView);

    protected abstract void onBindViewHolder(T item, VH viewHolder, int position);

    protected boolean canBeDragged(T item, VH viewHolder, int position)
    {
        return true;
    }

    protected abstract View getViewToTouchToStartDraggingItem(T item, VH viewHolder, int position);

    @Override
    public int getItemCount()
    {
        return m_dataSet.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);
        m_recyclerView = (DragDropSwipeRecyclerView)recyclerView;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(m_recyclerView.m_itemLayout, parent, false);
        return getViewHolder(view);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(final VH holder, int position)
    {
        T item = m_dataSet.get(position);
        onBindViewHolder(item, holder, position);

        View handle = getViewToTouchToStartDraggingItem(item, holder, position);
        if(handle != null && canBeDragged(item, holder, position))
            handle.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View view, MotionEvent event)
                {
                    if(event.getActionMasked() != MotionEvent.ACTION_DOWN)
                        return false;
                    m_recyclerView.m_touchHelper.startDrag(holder);
                    return true;
                }
            });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public ViewHolder(View itemView)
        {
            super(itemView);
        }
    }
}
