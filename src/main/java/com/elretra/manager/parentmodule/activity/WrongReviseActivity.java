/*
 * Lets the user pick a time range and a question-set mode for reviewing wrong answers in one
 * course, then opens ReviewTiMuActivity with those choices as intent extras. initViews binds the
 * top bar, the ok button and two RecyclerViews; initData then reads the course id and name from
 * the intent, fills two fixed lists and attaches an adapter to each RecyclerView. Taps on the time
 * list leave at most one range selected. Taps on the mode list move selectedNumModel and enable
 * that row's count box, whose LimitTextWatcher copies the typed count into the row and the
 * selection. Pressing ok reads the selected range id plus the type and limit of selectedNumModel.
 */
package com.elretra.manager.parentmodule.activity;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.ItemClickListener;
import com.elretra.manager.commonmodule.adapter.NormalAdapter;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.NumView;
import com.elretra.manager.parentmodule.ParentResources;
import com.elretra.manager.parentmodule.response.ReviseNumModel;
import com.elretra.manager.parentmodule.response.ReviseTimeModel;
import com.elretra.manager.parentmodule.utils.ParentUtils;

import java.util.ArrayList;

/**
 * 功能：错题复习
 */
public class WrongReviseActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Looked up by id in initViews; back and ok both send their clicks to onClick.
     */
    RecyclerView reviseRecycler;
    RecyclerView numViewRecycler;
    Button okButton;
    IconTextView backButton;
    MarqueeTextView titleView;

    /**
     * Hold the views of whichever row was bound last, since each onBindItem call reassigns them,
     * so they only have meaning inside the binding code.
     */
    private TextView typeView;
    private TextView timeView;
    private TextView remindView;
    private TextView tiView;
    private EditText editText;

    private NumView numView;
    //列表的适配器
    private NormalAdapter timeAdapter;
    private NormalAdapter numAdapter;
    //时间范围集合
    private ArrayList<ReviseTimeModel> timeModels = new ArrayList<>();
    //进入答题界面的选题集合
    private ArrayList<ReviseNumModel> numModels = new ArrayList<>();

    /**
     * Replaced in loadParams by the first mode row and later by whichever row is tapped. It points
     * at the same object as a row in numModels, so setting its limit also changes that row.
     */
    private ReviseNumModel selectedNumModel = new ReviseNumModel();

    private String tempRange = "";
    /**
     * Filled from the selected time row's id when ok is pressed and cleared after the launch, so a
     * later press with no time row selected sends "" rather than the previous id.
     */
    private String range = "";
    private String placeholder = "";
    private String courseName;
    private String courseId;
    /**
     * maxCount caps the count typed into a row's box, and LimitTextWatcher does nothing when
     * either bound is -1.
     */
    private int minCount = 1;
    private int maxCount = 20;




    @Override
    public void onClick(View v) {
        if (v.getId() == ParentResources.Id.normal_topbar_back) {
            finish();
        } else if (v.getId() == ParentResources.Id.revise_ok) {
            // The time click handler clears every other row, so at most one row has isSelect 1
            // here; with none selected range stays "".
            for (ReviseTimeModel r : timeModels) {
                if (r.getIsSelect() == 1) {
                    range = String.valueOf(r.getId());
                }
            }
            Intent intent = new Intent(this, ReviewTiMuActivity.class);
            intent.putExtra("course_id", courseId);
            intent.putExtra("course_name", courseName);
            intent.putExtra("range", range);
            // type is sent as a string, while limit is passed as whatever getLimit returns.
            intent.putExtra("type", String.valueOf(selectedNumModel.getType()));
            intent.putExtra("limit", selectedNumModel.getLimit());
            startActivity(intent);
            range = "";
            tempRange = "";
        }
    }

    @Override
    public int getLayoutId() {
        return ParentResources.Layout.activity_wrongrevise;
    }

    @Override
    public void initViews() {
        // initViews must run before initData, because initData writes the title into titleView.
        reviseRecycler = (RecyclerView) findView(ParentResources.Id.revise_recycle);
        numViewRecycler = (RecyclerView) findView(ParentResources.Id.revise_numview_recycle);
        okButton = (Button) findView(ParentResources.Id.revise_ok);
        backButton = (IconTextView) findView(ParentResources.Id.normal_topbar_back);
        titleView = (MarqueeTextView) findView(ParentResources.Id.normal_topbar_title);
        backButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Runs first because the title uses courseName and both adapters read the lists it fills.
        loadParams();
        titleView.setText("复习选题 " + courseName);
        setupTimeList();
        setupNumList();
    }

    /**
     * Requires the launching intent to carry extras, since getExtras() returns null otherwise and
     * the lookups throw. Each call appends rows, so a second call would duplicate both lists.
     */
    public void loadParams() {
        this.courseId = getIntent().getExtras().getString("course_id");
        this.courseName = getIntent().getExtras().getString("course_name");
        // Ids 0 to 4 become the range value sent on ok. The first label comes from the stored
        // personal info, which must therefore be available.
        timeModels.add(new ReviseTimeModel(0, SessionManager.getInstance().getPersonalInfo(this).getDetails().getGrade_name(), 0));
        timeModels.add(new ReviseTimeModel(1, "最近三个月", 0));
        timeModels.add(new ReviseTimeModel(2, "最近一个月", 0));
        timeModels.add(new ReviseTimeModel(3, "最近两周", 0));
        timeModels.add(new ReviseTimeModel(4, "最近一周", 1));
        numModels.add(new ReviseNumModel(0, 1, 1, 1, "错题随机", "20", "20", true));
        numModels.add(new ReviseNumModel(1, 2, 0, 0, "全部错题", "", "", false));
        numModels.add(new ReviseNumModel(2, 3, 0, 1, "全部习题随机", "20", "20",false));
        numModels.add(new ReviseNumModel(3, 4, 0, 0, "全部习题", "",  "", false));
        // The first mode is the default selection until a row is tapped.
        selectedNumModel = numModels.get(0);
    }

    private void setupTimeList() {
        ParentUtils.setupGridRecyclerView(this, reviseRecycler, 3);
        // When the adapter already exists the method only refreshes it, so calling it again never
        // creates a second adapter or click listener.
        if (timeAdapter != null) {
            timeAdapter.notifyDataSetChanged();
            return;
        }
        timeAdapter = new NormalAdapter<ReviseTimeModel>(timeModels, ParentResources.Layout.item_wrong_revise_time) {
            @Override
            protected void onBindItem(final BaseViewHolder holder, final int position) {
                timeView = (TextView) holder.getView(ParentResources.Id.revise_time);
                timeView.setText(timeModels.get(position).getTime());
                // Unselected rows get the gray background; a selected row gets white text on
                // green.
                if (timeModels.get(position).getIsSelect() == 0) {
                    timeView.setTextColor(ContextCompat.getColor(timeView.getContext(), ParentResources.Color2.font_color));
                    timeView.setBackground(ContextCompat.getDrawable(timeView.getContext(), ParentResources.Drawable2.wrong_revise_time_gray));
                } else {
                    timeView.setTextColor(ContextCompat.getColor(timeView.getContext(), ParentResources.Color2.white));
                    timeView.setBackground(ContextCompat.getDrawable(timeView.getContext(), ParentResources.Drawable2.wrong_revise_time_green));
                }
            }
        };
        timeAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Toggles the tapped row, then clears all others. Example: with row 4 selected,
                // tapping row 2 sets row 2 and clears row 4; tapping row 2 again leaves nothing
                // selected, and ok then sends an empty range.
                if (timeModels.get(position).getIsSelect() == 0) {
                    timeModels.get(position).setIsSelect(1);
                } else {
                    timeModels.get(position).setIsSelect(0);
                }
                for (int i = 0; i < timeModels.size(); i++) {
                    if (i != position) {
                        timeModels.get(i).setIsSelect(0);
                    }
                }
                timeAdapter.notifyDataSetChanged();
            }
        });
        reviseRecycler.setAdapter(timeAdapter);
    }

    private void setupNumList() {
        ParentUtils.setupRecyclerView(this, numViewRecycler);
        if (numAdapter != null) {
            numAdapter.notifyDataSetChanged();
            return;
        }
        numAdapter = new NormalAdapter<ReviseNumModel>(numModels, ParentResources.Layout.item_revise_numview) {
            @Override
            protected void onBindItem(final BaseViewHolder holder, final int position) {
                numView = (NumView) holder.getView(ParentResources.Id.item_revise_numview);
                typeView = (TextView) holder.getView(ParentResources.Id.item_revise_type);
                remindView = (TextView) holder.getView(ParentResources.Id.tvRemind);
                tiView = (TextView) holder.getView(ParentResources.Id.revise_ti);
                editText = (EditText) holder.getView(ParentResources.Id.revise_edit);
                // The watcher is kept as a tag under the EditText's id. Removing it before setText
                // stops the new default text from reaching a watcher bound to a row this view
                // showed earlier.
                Object oldWatcher = editText.getTag(ParentResources.Id.revise_edit);
                if (oldWatcher instanceof TextWatcher) {
                    editText.removeTextChangedListener((TextWatcher) oldWatcher);
                }
                editText.setText(numModels.get(position).getDefaultInput());
                //输入框的Watcher监听
                if (numModels.get(position).isInput()) {
                    editText.setEnabled(true);
                    // A new watcher is added on each bind where input is enabled; the one from the
                    // previous bind of this EditText is removed above.
                    LimitTextWatcher watcher = new LimitTextWatcher(position);
                    editText.addTextChangedListener(watcher);
                    editText.setTag(ParentResources.Id.revise_edit, watcher);
                    numModels.get(position).setInput(false);
                } else {
                    // The watcher was already detached above, so the tag is cleared to match.
                    editText.setTag(ParentResources.Id.revise_edit, null);
                    editText.setEnabled(false);
                    numModels.get(position).setInput(false);
                }
                //选中与选中交互状态
                numView.setInnerRadius(5.0f);
                numView.setRingWidth(1f);
                numView.setNeedOuter(true);
                numView.setOuterBg(Color.parseColor("#BBBBBB"));
                typeView.setText(numModels.get(position).getStrType());
                // isEdit 1 shows the box and its labels. INVISIBLE rather than GONE keeps them
                // taking space, so rows keep the same layout.
                if (numModels.get(position).getIsEdit() == 1) {
                    editText.setVisibility(View.VISIBLE);
                    tiView.setVisibility(View.VISIBLE);
                    remindView.setVisibility(View.VISIBLE);
                } else {
                    editText.setVisibility(View.INVISIBLE);
                    tiView.setVisibility(View.INVISIBLE);
                    remindView.setVisibility(View.INVISIBLE);
                }
                // A selected row gets a green inner fill; others get white.
                if (numModels.get(position).getIsSelect() == 0){
                    numView.setInnerBg(Color.parseColor("#FFFFFF"));
                }else {
                    numView.setInnerBg(Color.parseColor("#7ED321"));
                }
            }
        };
        numAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Unlike the time list, tapping a selected row does not deselect it.
                if (numModels.get(position).getIsSelect() == 0) {
                    numModels.get(position).setIsSelect(1);
                }
                for (int i = 0; i < numModels.size(); i++) {
                    if (i != position) {
                        numModels.get(i).setIsSelect(0);
                        numModels.get(position).setInput(false);
                    }
                }
                // The tapped row becomes the selection, and its input flag is set so the refresh
                // below enables its box.
                selectedNumModel = numModels.get(position);
                numModels.get(position).setInput(true);
                numAdapter.notifyDataSetChanged();
            }
        });
        numViewRecycler.setAdapter(numAdapter);
    }

    /**
     * Bound to the row position at bind time; it writes the typed text into that row's limit and
     * into selectedNumModel.
     */
    class LimitTextWatcher implements TextWatcher {
        private int position;

        public LimitTextWatcher(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s != null && !s.equals("")) {
                if (minCount == -1 || maxCount == -1)
                    return;
                int typedCount = 0;
                try {
                    // Text that is not a number leaves typedCount at 0, so it is never capped but
                    // is still stored as the limit.
                    typedCount = Integer.parseInt(s.toString());
                } catch (NumberFormatException n) {
                }
                // Example: with maxCount 20, typing 35 sets the row's default input to "20" and
                // refreshes the list. The input flag is set so the refreshed bind keeps the box
                // enabled and attaches a fresh watcher.
                if (typedCount > maxCount){
                    numModels.get(position).setDefaultInput(""+maxCount);
                    numAdapter.notifyDataSetChanged();
                    numModels.get(position).setInput(true);
                }
                // Example: typing 15 stores "15" as the limit on the row and on selectedNumModel.
                numModels.get(position).setLimit(s.toString());
                selectedNumModel.setLimit(s.toString());
            }
        }
    }
}
