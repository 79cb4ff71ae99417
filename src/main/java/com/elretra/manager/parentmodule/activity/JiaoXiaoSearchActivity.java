/*
 * Searches home-school notices. The search button sends the trimmed input to search, which fetches
 * noticep/list with last_id 0. It then filters the returned notices on the device by substring
 * match on content or sender name. Matches go into two lists kept side by side: results holds the
 * notice beans and rows holds the text the ListView shows. A tapped row is looked up by the same
 * position in results to open AnnouncementDetailActivity.
 */
package com.elretra.manager.parentmodule.activity;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.parentmodule.R;
import com.elretra.manager.parentmodule.response.JiaXiaoListModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Search in the home-school notices of ParentJiaoXiaoListActivity: the notices (noticep/list)
 * whose content or sender contains the typed words; a row opens AnnouncementDetailActivity as the
 * list does.
 */
public class JiaoXiaoSearchActivity extends BaseActivity implements View.OnClickListener {

    private IconTextView backButton;
    private MarqueeTextView titleText;
    private EditText searchEdit;
    private TextView searchButton;
    /**
     * Kept the same size and order as rows, so a row's position also indexes its notice here.
     */
    private final List<JiaXiaoListModel.ListBean> results = new ArrayList<>();
    /**
     * The ArrayAdapter's backing list; changes to it appear after notifyDataSetChanged.
     */
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_jiaoxiao_search;
    }

    @Override
    public void initView() {
        backButton = findView(R.id.normal_topbar_back);
        titleText = findView(R.id.normal_topbar_title);
        searchEdit = findView(R.id.et_search);
        searchButton = findView(R.id.tv_search);
        ListView listView = findView(R.id.list_view);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JiaXiaoListModel.ListBean bean = results.get(position);
                Intent intent = new Intent(JiaoXiaoSearchActivity.this, AnnouncementDetailActivity.class);
                intent.putExtra("noticep_id", bean.getNoticep());
                // Every notice opened from search is sent with function_id 1.
                intent.putExtra("function_id", 1);
                intent.putExtra("startTime", bean.getQuestionnaire_start_time());
                intent.putExtra("endTime", bean.getQuestionnaire_end_time());
                openActivity(intent);
            }
        });
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        titleText.setText("搜索");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.normal_topbar_back) {
            finish();
        } else if (v.getId() == R.id.tv_search) {
            // The input is trimmed. With an empty string, contains matches every non-null content
            // or name, so all returned notices are listed.
            search(searchEdit.getText().toString().trim());
        }
    }

    private void search(final String words) {
        HttpRequests.createSchoolTokenRequest(this, "noticep/list")
                .addHeader("k12av", "1.1")
                .addParams("last_id", "0")
                .build()
                .execute(new BaseHttpCallback<BaseModel<JiaXiaoListModel>>() {
                    @Override
                    public void onSuccess(BaseModel<JiaXiaoListModel> model) {
                        // Both lists are cleared together, so each search replaces the previous
                        // results.
                        results.clear();
                        rows.clear();
                        if (model.getData() != null && model.getData().getList() != null) {
                            for (JiaXiaoListModel.ListBean bean : model.getData().getList()) {
                                // For example, the words "运动" match a notice whose content is
                                // "春季运动会"; a null name or content never matches.
                                if (contains(bean.getContent(), words) || contains(bean.getName(), words)) {
                                    results.add(bean);
                                    // The row reads as sender name, a full-width colon, then
                                    // content.
                                    rows.add(bean.getName() + "：" + bean.getContent());
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                        if (results.isEmpty()) {
                            // Also shown when the response had no list at all.
                            showToast("暂无相关通知");
                        }
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        showToast(ret.getMsg());
                    }
                });
    }

    private static boolean contains(String text, String words) {
        // Case-sensitive String.contains, made null-safe for missing fields.
        return text != null && text.contains(words);
    }
}
