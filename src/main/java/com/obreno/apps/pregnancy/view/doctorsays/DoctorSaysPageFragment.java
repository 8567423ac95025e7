package com.obreno.apps.pregnancy.view.doctorsays;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obreno.apps.pregnancy.format.PregnancyCalendar;
import com.obreno.apps.pregnancy.model.Frequency;
import com.obreno.apps.pregnancy.model.Tip;
import com.obreno.apps.pregnancy.model.TodoItem;
import com.obreno.apps.pregnancy.model.TodoStore;
import com.obreno.apps.pregnancy.service.EventTracker;
import com.obreno.apps.pregnancy.service.PreferenceStore;
import com.obreno.apps.pregnancy.view.BaseFragment;
import com.obreno.apps.pregnancy.view.WebViewActivity;
import com.obreno.apps.pregnancy.d.ConfigFactory;
import com.parkwayhealth.Maternity.R;

import java.io.InputStream;
import java.util.List;

/**
 * Each page in the week view pager.
 *
 */
public class DoctorSaysPageFragment extends BaseFragment {
    /**
     * Tips for this page's week, filled in onCreate and handed to the adapter, which keeps its own
     * reference to the same list.
     */
    private List<Tip> items;
    private EventTracker tracker = ConfigFactory.getConfig().getEventTracker();
    /**
     * Set from the "week" argument in onCreate; getView compares it with
     * DoctorSaysFragment.currentWeek so only the visible week's tip views are tracked.
     */
    int weekNumber;

    /**
     * Creates a new instance of the fragment.
     */
    static DoctorSaysPageFragment newInstance(int week) {
        // The week goes into the arguments bundle rather than a field, so it is still there when
        // the framework re-creates the fragment from its arguments.
        DoctorSaysPageFragment fragment = new DoctorSaysPageFragment();
        Bundle args = new Bundle();

        args.putInt("week", week);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Reads the static mode each time it is called, so a mode switch in DoctorSaysFragment changes
     * later row types even on a page built under the old mode.
     */
    Frequency currentMode() {
        return DoctorSaysFragment.viewMode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Falls back to week 1 when the fragment was created without arguments.
        weekNumber = (getArguments() != null) ? getArguments().getInt("week") : 1;

        Frequency selectedMode = currentMode();

        // load the advice
        int advicePlistId = getAppComponent().getConfig().getTipsRawResource(selectedMode);
        InputStream adviceIS = getResources().openRawResource(advicePlistId);
        // Weekly mode parses the resource into the tip cache and reads that week from it; daily
        // mode loads the resource as weekly tips and asks for the week's tips by a separate
        // lookup.
        if (selectedMode == Frequency.WEEKLY) {
            Tip.parseTips(adviceIS, true);
            items = Tip.getCachedTips(weekNumber);
        } else { // daily
            Tip.loadWeeklyTips(adviceIS);
            items = Tip.getTipsForWeek(weekNumber);
        }
    }

    /**
     * Relies on onCreate having set items, which the fragment lifecycle guarantees because
     * onCreate runs before onCreateView.
     */
    protected void setupList(View rootView) {
        ListView listView = (ListView)rootView.findViewById(R.id.list_view);

        AdviceAdapter adapter = new AdviceAdapter(getHostActivity(), items);
        listView.setAdapter(adapter);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_doctor_says_page, container, false);

        setupList(rootView);

        return rootView;
    }


    /*****************************************
     * ADAPTERS
     ******************************************/

    /**
     * Adapter for the advice tips.
     *
     */
    private class AdviceAdapter extends BaseAdapter {
        private List<Tip> items;
        private Context context;

        AdviceAdapter(Context context, List<Tip> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int location) {
            return items.get(location);
        }

        @Override
        public long getItemId(int location) {
            // A row's id is just its position in the list.
            return location;
        }


        /**
         * Type 0 is an action row with a button, and type 1 is a plain row; this must agree with
         * getViewTypeCount so the ListView only recycles a row into one of the same layout.
         */
        @Override
        public int getItemViewType(int position) {
            Frequency selectedMode = currentMode();

            // no action items in daily mode
            if (selectedMode == Frequency.DAILY) {
                return 1;
            }

            Tip tip = items.get(position);
            return (tip.getTodo() || tip.getMdVisit()) ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int location, View convertView, ViewGroup parent) {
            final Tip item = items.get(location);
            final int itemType = getItemViewType(location);
            final boolean isActionItem = (itemType == 0);

            // Because recycled rows always match the view type, a new layout is inflated only when
            // there is nothing to reuse; every field below is still set again, since a reused row
            // carries the old tip's state.
            if(convertView == null) {
                if (isActionItem) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.list_item_doctor_says_page_action, parent, false);
                } else {
                    convertView = LayoutInflater.from(context).inflate(R.layout.list_item_doctor_says_page, parent, false);
                }
            }

            // header
            final TextView titleView = (TextView)convertView.findViewById(R.id.title_text_view);
            applyTypeface(titleView);
            titleView.setText(item.getTitle());

            // track the view of the tip being shown. at this point, only track views for currently shown
            // week
            if (weekNumber == DoctorSaysFragment.currentWeek) {
                // tip view
                tracker.trackIntroView(item, weekNumber, location);
            }

            // description
            TextView descriptionLabel = (TextView)convertView.findViewById(R.id.content_text_view);
            String content = PregnancyCalendar.formatTemplate(item.getContent(), babyGender);
            if (item.getDetailUrl() != null) {
                // The text is content, a blank line, the "learn more" label and a trailing
                // newline. For example, content "Rest" (4 chars) with a 10-char label gives 17
                // chars; start is 6 and end is 16, so the span covers exactly the label.
                String suffix = content + "\n\n" + getString(R.string.common_learn_more) + "\n";
                SpannableString spannableStr = new SpannableString(suffix);
                // Tapping the label opens WebViewActivity with the tip title and a raw resource id
                // taken from the detail URL, then records the detail view.
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(final View widget) {
                        final Intent intent = new Intent(getHostActivity(), WebViewActivity.class);
                        intent.putExtra("title", item.getTitle());
                        intent.putExtra("resource", getRawResourceId(item.getDetailUrl()));
                        intent.putExtra("baseURL", "file:///android_res/drawable/");
                        startActivity(intent);

                        // track the detail view of the tip being shown
                        tracker.trackDetailView(item, weekNumber, location);
                    }

                    @Override
                    public void updateDrawState(TextPaint drawState) {
                        super.updateDrawState(drawState);
                        // Keeps the span's link color and click behavior but removes the default
                        // underline.
                        drawState.setUnderlineText(false);
                    }
                };

                final int start = content.length() + 2;
                final int end = spannableStr.length() - 1;
                spannableStr.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStr.setSpan(new ForegroundColorSpan(getColorCompat(R.color.medium_grey)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStr.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                descriptionLabel.setText(spannableStr);
                // A ClickableSpan only receives taps when the TextView has LinkMovementMethod; the
                // transparent highlight hides the press flash over the label.
                descriptionLabel.setMovementMethod(LinkMovementMethod.getInstance());
                descriptionLabel.setHighlightColor(Color.TRANSPARENT);
            } else {
                descriptionLabel.setText(content);
            }

            // action button for todo items
            if (isActionItem) {
                final Button actionButton = (Button)convertView.findViewById(R.id.action_button);

                // button label
                String buttonCopy = (item.getTodo() ? getStringByName("midwife_index_add_todo_button")
                        : getStringByName("midwife_index_add_mdvisit_button"));
                buttonCopy += ": " + item.getTodoContent();
                actionButton.setText(buttonCopy);

                // remember the item position on the button
                actionButton.setTag(location);
                boolean storedTaskExists = false;
                if(item.getTodo() && TodoStore.forType(TodoStore.ListType.TO_DO_LIST).hasSource(item.getTipId())) {
                    storedTaskExists = true;
                } else if(item.getMdVisit() && TodoStore.forType(TodoStore.ListType.APPOINTMENT_QUESTIONS).hasSource(item.getTipId())) {
                    storedTaskExists = true;
                }

                // disable if this todo item maps to one that already exists
                if (storedTaskExists) {
                    // A disabled button may keep a listener from an earlier binding, but it cannot
                    // fire.
                    actionButton.setEnabled(false);
                } else {
                    // A recycled row may come with its button disabled.
                    actionButton.setEnabled(true);
                    // listen for the button click
                    actionButton.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            // The free version only shows the registration dialog and adds
                            // nothing.
                            if (isFreeVersion()) {
                                showRegistrationDialog();
                                return;
                            }

                            // The position comes back from the tag set during binding; this item
                            // shadows the outer one but refers to the same row.
                            final Integer position = (Integer)actionButton.getTag();
                            final Tip item = items.get(position);
                            // The category string tells to-do entries and appointment questions
                            // apart in the saved item.
                            String category = (item.getTodo() ? "DoctorSaysToDo" : "DoctorSaysQuestion");
                            final TodoItem todoItem = new TodoItem(item.getTipId(), item.getTodoContent(), category, item.getTipId());

                            PreferenceStore prefStore = PreferenceStore.getInstance();

                            // track the add task event
                            tracker.trackDoctorTip(todoItem, weekNumber, position);

                            // add the todo or question item
                            if (item.getTodo()) {
                                // The item is added as pending, then the whole list is serialized
                                // and stored, so preferences always hold the full list and not
                                // just the new entry.
                                TodoStore ts = TodoStore.forType(TodoStore.ListType.TO_DO_LIST);
                                ts.addPending(todoItem);

                                String todoListXML = ts.toPlist().toXMLPropertyList();
                                prefStore.putString(getHostActivity(), "pref_todo_list", todoListXML);
                            } else {
                                TodoStore ts = TodoStore.forType(TodoStore.ListType.APPOINTMENT_QUESTIONS);
                                ts.addPending(todoItem);

                                String pendingStr = ts.toPlist().toXMLPropertyList();
                                prefStore.putString(getHostActivity(), "pref_appointment_questions", pendingStr);
                            }

                            // Stops a second tap in this row; when the row is bound again, the
                            // stored-task check above decides whether the button stays disabled.
                            actionButton.setEnabled(false);
                        }
                    });
                }
            }

            return convertView;
        }
    }
}
