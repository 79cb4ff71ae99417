/*
 * Shows a titled list of lesson file rows inside ErrorBenActivity and requests lesson details over
 * HTTP. newInstance packs type, lesson_id and source_uuid into the argument bundle, and afterView
 * reads them back, fills the list model, starts the detail request and then builds the views.
 * bindView has to run before afterView, because setupViews writes into the title and list views it
 * binds. The heading comes from the host activity, so casting fails with ClassCastException if the
 * fragment is hosted anywhere else.
 */
package com.elretra.manager.parentmodule.fragment;

import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseLazyFragment;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.ItemClickListener;
import com.elretra.manager.commonmodule.adapter.NormalAdapter;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.parentmodule.activity.ErrorBenActivity;
import com.elretra.manager.parentmodule.ParentResources;
import com.elretra.manager.parentmodule.response.ErrorKetangDetailModel;
import com.elretra.manager.parentmodule.utils.ParentUtils;

import java.util.ArrayList;
import java.util.List;

public class ErrorBenStoryFragment extends BaseLazyFragment implements View.OnClickListener {

    TextView titleView;
    RecyclerView recyclerView;
    private String sourceUuid;
    private String lessonId;
    private String type;

    /**
     * Backing list for the adapter; afterView appends the ten strings "0" to "9", so the list
     * shows ten rows.
     */
    private List<String> items = new ArrayList<>();

    private ErrorKetangDetailModel detail = new ErrorKetangDetailModel();
    private List<ErrorKetangDetailModel.FilesTeacherEntity> files = new ArrayList<>();


    /**
     * The keys written here must match the ones afterView reads; a mismatched key reads back as
     * null.
     */
    public static ErrorBenStoryFragment newInstance(String type, String lesson_id, String source_uuid) {
        ErrorBenStoryFragment fragment = new ErrorBenStoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("lesson_id", lesson_id);
        bundle.putString("source_uuid", source_uuid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int viewById() {
        return ParentResources.Layout.fragment_errorben_story;
    }

    @Override
    public void bindView(View v) {
        titleView = (TextView) $(v, ParentResources.Id.tvErrTitle);
        recyclerView = (RecyclerView) $(v, ParentResources.Id.rvErrRecycle);
    }

    @Override
    public void afterView() {
        // Arguments exist only when the fragment was built through newInstance; otherwise
        // getArguments() returns null and these reads throw.
        lessonId = getArguments().getString("lesson_id");
        type = getArguments().getString("type");
        sourceUuid = getArguments().getString("source_uuid");
        for (int i = 0; i < 10; i++) {
            items.add("" + i);
        }
        loadDetails();
        setupViews();
    }

    public void loadDetails() {
        // Sends sourceUuid as the uuid parameter on a school-token request carrying the k12av
        // header.
        HttpRequests.createSchoolTokenRequest(getActivity(), "teaching/lesson_details_uuke_basic")
                .with(ErrorBenStoryFragment.this)
                .addHeader("k12av", "1.1")
                .addParams("uuid", sourceUuid)
                .build()
                .execute(new BaseHttpCallback<BaseModel<ErrorKetangDetailModel>>() {
                    @Override
                    public void onSuccess(BaseModel<ErrorKetangDetailModel> model) {
                        handleResult(model);
                    }

                    @Override
                    public void onFail(ws_ret feedError) {

                    }

                    // Stores the response payload in detail, replacing the empty model created at
                    // field initialisation.
                    public void handleResult(BaseModel<ErrorKetangDetailModel> model) {
                        detail = model.getData();

                    }
                });
    }

    private void setupViews() {
        // getCurrentTag on the host activity supplies the heading, which requires the host to be
        // ErrorBenActivity.
        titleView.setText(((ErrorBenActivity) getActivity()).getCurrentTag());
        ParentUtils.initRecyclerView(getActivity(), recyclerView);
        // Every row binds the same fixed document name and PPT icon regardless of position, so
        // only the row count comes from items.
        NormalAdapter<String> adapter = new NormalAdapter<String>(items, ParentResources.Layout.item_errorben_story_download) {
            @Override
            protected void onBindItem(BaseViewHolder holder, int position) {
                ImageView ivDoc = (ImageView) holder.getView(ParentResources.Id.errorben_detail_download_doc);
                TextView tvDocName = (TextView) holder.getView(ParentResources.Id.errorben_detail_download_title);
                tvDocName.setText("往事如烟，花谢的瞬间.ppt");
                ivDoc.setImageResource(ParentResources.Drawable3.docppt);
            }
        };
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
            }
        });
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onClick(View view) {

    }


}
