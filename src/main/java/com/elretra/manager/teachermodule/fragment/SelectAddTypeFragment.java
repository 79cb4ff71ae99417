/*
 * Offers four ways to add a micro-lesson item to one question child: screen video, recorded video,
 * URL, or images. newInstance stores the course, group, grade, class and exercise ids, and
 * afterView reads them back. setData and setListener must both be called before any button is
 * clicked, because every launcher reads the child and the question map, and onClick calls the
 * listener without a null check. Each click notifies the listener first and then starts the chosen
 * path. The video and URL paths start an activity with a computed title and the ids. The image
 * path posts an AddWeiKeEvent on EventBus and then opens the photo picker. Under group id "105"
 * each path sends an empty class id and the grade id in its place.
 */
package com.elretra.manager.teachermodule.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.k12cloud.k12photopicker.PhotoPicker;

import com.elretra.manager.commonmodule.BaseFragment;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.activity.AddWeiKeActivity;
import com.elretra.manager.teachermodule.activity.WeiKeStemActivity;
import com.elretra.manager.teachermodule.response.AddWeiKeEvent;
import com.elretra.manager.teachermodule.response.DaoxueDetailDetailsModel;
import com.elretra.manager.teachermodule.response.JiaXiaoPublishModel;
import com.elretra.manager.teachermodule.response.LianxiDetailNetModel;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class SelectAddTypeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * All four buttons share this fragment as their click listener, and onClick dispatches on the
     * view id.
     */
    TextView screenButton, transcribeButton, urlButton, imgButton;
    private String courseId;
    private String groupId;
    private String gradeId;
    private String classId;
    private String exerciseId;
    /**
     * Supplied by setData, not through the arguments, together with questionMap.
     */
    private LianxiDetailNetModel.QuestionEntity.ListEntity.ChildEntity child;
    private Map<String, DaoxueDetailDetailsModel.ListEntity> questionMap;

    public void setListener(TypeSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Called at the start of every click, before the chosen path is started.
     */
    public TypeSelectListener listener;

    public interface TypeSelectListener {
        void onTypeSelected();
    }

    /**
     * questionMap must contain an entry for child's uuid, because each launcher calls getTitle on
     * the looked-up value.
     */
    public void setData(LianxiDetailNetModel.QuestionEntity.ListEntity.ChildEntity child,
                        Map<String, DaoxueDetailDetailsModel.ListEntity> questionMap) {
        this.child = child;
        this.questionMap = questionMap;
    }

    /**
     * The exercise id is stored under the key "mExerciseID" and read back with the same key in
     * afterView.
     */
    public static SelectAddTypeFragment newInstance(String courseId, String groupId, String
            gradeId, String classId, String exerId) {

        Bundle args = new Bundle();
        args.putString("course_id", courseId);
        args.putString("group_id", groupId);
        args.putString("grade_id", gradeId);
        args.putString("class_id", classId);
        args.putString("mExerciseID", exerId);
        SelectAddTypeFragment fragment = new SelectAddTypeFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onClick(View view) {
        // The listener fires whichever button was clicked, including ids that match no branch.
        listener.onTypeSelected();

        if (view.getId() == ResourceIds.id.tv_add_img) {
            pickImages();
        } else if (view.getId() == ResourceIds.id.tv_add_url) {
            openAddUrl();
        } else if (view.getId() == ResourceIds.id.tv_video_transcribe) {
            openStemTranscribe();
        } else if (view.getId() == ResourceIds.id.tv_video_screen) {
            openStemScreen();
        }
    }

    @Override
    public int viewById() {
        return ResourceIds.layout.fragment_select_add_layout;
    }

    @Override
    public void bindView(View v) {
        screenButton = (TextView) $(v, ResourceIds.id.tv_video_screen);
        transcribeButton = (TextView) $(v, ResourceIds.id.tv_video_transcribe);
        urlButton = (TextView) $(v, ResourceIds.id.tv_add_url);
        imgButton = (TextView) $(v, ResourceIds.id.tv_add_img);

        imgButton.setOnClickListener(this);
        urlButton.setOnClickListener(this);
        transcribeButton.setOnClickListener(this);
        screenButton.setOnClickListener(this);

    }

    @Override
    public void afterView() {
        // Relies on the arguments that newInstance set.
        courseId = getArguments().getString("course_id");
        groupId = getArguments().getString("group_id");
        gradeId = getArguments().getString("grade_id");
        classId = getArguments().getString("class_id");
        exerciseId = getArguments().getString("mExerciseID");
    }

    public void openStemScreen() {
        Intent intent = new Intent(getActivity(), WeiKeStemActivity.class);
        // Title choice: a non-empty question title is used as is; for an empty title, the user's
        // file value is joined with the title key, so with the title key "K" the result is file +
        // "K".
        intent.putExtra("title", TextUtils.isEmpty(questionMap.get(child.getUuid()).getTitle())
                ? SessionManager.getInstance().getUser(getActivity()).getFile() +
                questionMap.get(child.getUuid()).getTitle_key() : questionMap.get(child.getUuid())
                .getTitle());
        intent.putExtra("number", child.getNumber());
        intent.putExtra("course_id", courseId);
        // from_type tells the launch paths apart: 1 here, 2 for recording, 3 for URL and 4 in the
        // image event.
        intent.putExtra("from_type", 1);
        intent.putExtra("uuid", child.getUuid());
        // Under "105" the class is sent empty. Here grade_id gets gradeId under "105" and ""
        // otherwise, as in the other launchers.
        intent.putExtra("class_id", groupId.equals("105") ? "" : classId);
        intent.putExtra("grade_id", groupId.equals("105") ? gradeId : "");
        // WeiKeStemActivity receives the exercise id as "exercise_id", whereas openAddUrl sends it
        // as "mExerciseID".
        intent.putExtra("exercise_id", exerciseId);
        startActivity(intent);
    }

    public void openStemTranscribe() {
        Intent intent = new Intent(getActivity(), WeiKeStemActivity.class);
        intent.putExtra("title", TextUtils.isEmpty(questionMap.get(child.getUuid()).getTitle())
                ? SessionManager.getInstance().getUser(getActivity()).getFile() +
                questionMap.get(child.getUuid()).getTitle_key() : questionMap.get(child.getUuid())
                .getTitle());
        intent.putExtra("number", child.getNumber());
        intent.putExtra("course_id", courseId);
        intent.putExtra("from_type", 2);
        intent.putExtra("uuid", child.getUuid());
        intent.putExtra("class_id", groupId.equals("105") ? "" : classId);
        intent.putExtra("grade_id", groupId.equals("105") ? gradeId : "");
        intent.putExtra("exercise_id", exerciseId);
        startActivity(intent);
    }

    public void openAddUrl() {
        // URL entry goes to AddWeiKeActivity, not WeiKeStemActivity, and puts from_type first.
        Intent intent = new Intent(getActivity(), AddWeiKeActivity.class);
        intent.putExtra("from_type", 3);
        intent.putExtra("title", TextUtils.isEmpty(questionMap.get(child.getUuid()).getTitle())
                ? SessionManager.getInstance().getUser(getActivity()).getFile() +
                questionMap.get(child.getUuid()).getTitle_key() : questionMap.get(child.getUuid())
                .getTitle());
        intent.putExtra("number", child.getNumber());
        intent.putExtra("course_id", courseId);
        intent.putExtra("uuid", child.getUuid());
        intent.putExtra("class_id", groupId.equals("105") ? "" : classId);
        intent.putExtra("grade_id", groupId.equals("105") ? gradeId : "");
        intent.putExtra("mExerciseID", exerciseId);
        startActivity(intent);
    }

    public void pickImages() {
        // A fresh model supplies the event's attachment, so the event carries that model's default
        // attachment value.
        JiaXiaoPublishModel sendData = new JiaXiaoPublishModel();
        // The event is posted before the picker opens. It carries type 4, the child's number and
        // uuid, the course, the class or grade chosen by the "105" rule, and the exercise id.
        EventBus.getDefault().post(new AddWeiKeEvent(4, child.getNumber(), courseId,
                child.getUuid(), groupId.equals("105") ? "" : classId, groupId.equals("105")
                        ? gradeId : "",
                sendData.getAttachment(), exerciseId));
        PhotoPicker.startPicker(getActivity(), 1, 6);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only defers to the superclass; this fragment handles no result itself.
        super.onActivityResult(requestCode, resultCode, data);


    }


}
