/*
 * Shows all stored task lists in a swipeable list and lets the user open, create or delete them.
 * Each resume copies the stored lists, reverses them and hands them to the adapter. A
 * left-to-right swipe removes the item both from the displayed list and, by ID, from storage, then
 * refreshes the widget. Tapping a row opens the editor with that list's ID, and the new-list
 * button opens the same editor without one. The options menu starts external intents for a social
 * page, the store rating page and a support e-mail.
 */
package com.belvatix.alist;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ernestoyaquello.dragdropswiperecyclerview.DragDropSwipeAdapter;
import com.ernestoyaquello.dragdropswiperecyclerview.DragDropSwipeRecyclerView;
import com.ernestoyaquello.dragdropswiperecyclerview.listener.OnItemSwipeListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TaskListsActivity extends AppCompatActivity implements OnItemSwipeListener<TaskList> {

    private List<TaskList> m_list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_lists);

        DragDropSwipeRecyclerView list = findViewById(R.id.listView);
        list.setLayoutManager(new LinearLayoutManager(this));
        // Only the left direction flag is removed, leaving right swipes as the deletion gesture.
        list.getOrientation().removeSwipeDirectionFlag(DragDropSwipeRecyclerView.ListOrientation.DirectionFlag.LEFT);
        list.setHasFixedSize(true);
        // The adapter starts with the initially empty field; Bind later supplies the stored data.
        list.setAdapter(new TaskListsAdapter(m_list));
        list.setSwipeListener(this);

        findViewById(R.id.newList).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TaskListsActivity.this, CreateListActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinding on every resume picks up lists created or edited in the editor screen.
        Bind();
    }

    private void Bind() {
        try {
            // If the copy fails, the exception is reported and the previous contents of m_list
            // stay in use.
            m_list = (List)ApplicationObject.Instance.GetStorage().Data.Lists.clone();
        } catch (Exception e) {
            ApplicationObject.Instance.ReportException(e);
        }

        // With no lists, only the hint is shown; the adapter's data set is left unchanged.
        if (m_list.size() == 0) {
            findViewById(R.id.widgetHint).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.widgetHint).setVisibility(View.INVISIBLE);
            // The reversal changes only the order of this copy, which is what the adapter
            // receives.
            Collections.reverse(m_list);
            DragDropSwipeRecyclerView list = findViewById(R.id.listView);
            list.getAdapter().setDataSet(m_list);
        }
    }

    @Override
    public boolean onItemSwiped(int position, @NotNull SwipeDirection direction, TaskList item) {
        try {
            if (direction == SwipeDirection.LEFT_TO_RIGHT) {
                m_list.remove(position);

                List<Long> remIds = new ArrayList<>();
                remIds.add(item.getID());
                ApplicationObject.Instance.GetStorage().RemoveLists(remIds);
                ApplicationObject.Instance.UpdateWidget();
                return false;
            }
        } catch (Exception exc) {
            ApplicationObject.Instance.ReportException(exc);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.task_lists, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_fb) {
            Fb();
            return true;
        } else if (id == R.id.menu_rate) {
            RateApp();
            return true;
        } else if(id == R.id.menu_support) {
            EmailSupport();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void EmailSupport() {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL , new String[]{"support@taskapp.example"});
        startActivity(i);
    }

    private void RateApp() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
    }

    private void Fb() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://social.taskapp.example/page/"));
        startActivity(browserIntent);
    }

    /**
     * Count, item and ID lookups read the activity's m_list rather than an adapter-held copy, so
     * they follow whatever Bind last assigned.
     */
    private class TaskListsAdapter extends DragDropSwipeAdapter<TaskList, TaskListsAdapter.ViewHolder> {
        public TaskListsAdapter(List<TaskList> dataSet) {
            super(dataSet);
        }

        public int getCount() {
            return m_list.size();
        }

        public Object getItem(int position) {
            return m_list.get(position);
        }

        /**
         * Row IDs are the lists' own random IDs; a row click passes this ID to the editor.
         */
        @Override
        public long getItemId(int position) {
            return m_list.get(position).getID();
        }

        @Override
        public int getItemCount() {
            return getCount();
        }

        @Override
        protected boolean canBeDragged(TaskList taskList, @NotNull TaskListsAdapter.ViewHolder viewHolder, int position) {
            return false;
        }

        @Nullable
        @Override
        protected View getViewToTouchToStartDraggingItem(TaskList taskList, @NotNull TaskListsAdapter.ViewHolder viewHolder, int position) {
            return null;
        }

        @NotNull
        @Override
        protected TaskListsAdapter.ViewHolder getViewHolder(@NotNull View itemView) {
            return new ViewHolder(itemView);
        }

        @Override
        protected void onBindViewHolder(TaskList item, @NotNull TaskListsAdapter.ViewHolder viewHolder, int position) {
            // Expects every displayed list to have a schedule, since its text fills the date
            // field.
            viewHolder.Label.setText(item.Label());
            viewHolder.Date.setText(item.getSchedule().toString());

            // Calling mutate gives this row its own drawable state. Without it, the color change
            // could reach other views that share the background.
            if (item.AllDone())
            {
                //change colors
                ((GradientDrawable)viewHolder.Avatar.getBackground().mutate()).setColor(getResources().getColor(R.color.done));

            } else
            {
                ((GradientDrawable)viewHolder.Avatar.getBackground().mutate()).setColor(item.GetColor());

            }

        }

        /**
         * Only the click listener is registered on the row view.
         */
        public class ViewHolder extends DragDropSwipeAdapter.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
            public View view;
            public TextView Label;
            public TextView Date;
            public ImageView Avatar;

            public ViewHolder(View view) {
                super(view);
                this.view = view;
                this.Label = view.findViewById(R.id.task_list_name);
                this.Date = view.findViewById(R.id.task_list_date);
                this.Avatar = view.findViewById(R.id.task_list_color);
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TaskListsActivity.this, CreateListActivity.class);
                intent.setAction(CreateListActivity.ITEM_EDIT_ACTION);
                // Uses the holder's current adapter position to look up the ID at the time of the
                // click.
                intent.putExtra(CreateListActivity.EXTRA_ITEM_ID, TaskListsAdapter.this.getItemId(getAdapterPosition()));
                startActivity(intent);
            }

            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        }
    }
}
