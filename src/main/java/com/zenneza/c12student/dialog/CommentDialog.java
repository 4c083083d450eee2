/*
 * Modal dialog in which the user rates a course from one to five stars, optionally picks a quick
 * phrase and types text, then submits it to the server. A click on the submit button reaches
 * submit() through a click holder that show() registers and dismiss() releases. submit() starts a
 * SubmitCommentOperation whose result comes back through onHttpOperationFinished, and on success a
 * local Comment is handed to the OnCommentListener. The back key does not close the dialog, and
 * neither does a touch outside.
 */
package com.zenneza.c12student.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mikepenz.iconics.view.IconicsImageView;
import com.rey.material.widget.EditText;
import com.zenneza.c12student.DriveApplication;
import com.zenneza.c12student.R;
import com.zenneza.c12student.data.Comment;
import com.zenneza.c12student.data.Course;
import com.zenneza.c12student.data.UserInfo;
import com.zenneza.c12student.http.BaseHttpOperation;
import com.zenneza.c12student.http.OnHttpOperationListener;
import com.zenneza.c12student.http.OperationResult;
import com.zenneza.c12student.http.operation.comment.SubmitCommentOperation;
import com.zenneza.c12student.rx.RxViewClickHolder;
import com.zenneza.c12student.views.CustomImageView;

public class CommentDialog extends Dialog implements OnHttpOperationListener, View.OnClickListener {
    /**
     * Indexed by star - 1, so star 1 shows the first label and star 5 the last.
     */
    private static String[] good_text = {"糟糕","差","一般","好","很满意"};
    private SubmitCommentOperation mSubmitCommentOperation = null;
    private Course mCourse = null;
    private ProgressDialog mProgressDialog = null;
    private final IconicsImageView [] mIconicsImageViews = new IconicsImageView[5];
    /**
     * Default rating, applied to the star icons in the constructor.
     */
    private int mStar = 3;

    private View mQuickWrap = null;

    private View mSubmitButton = null;

    private OnCommentListener mOnCommentListener = null;

    private TextView mGoodTextView = null;
    private Button[] mQuickItems = new Button[6];
    /**
     * -1 means no quick phrase is selected; otherwise it indexes mQuickItems.
     */
    private int mQuickIndex = -1;
    private EditText mEditText = null;

    /**
     * Routes submit-button clicks to submit(); it is attached in show() and released in dismiss().
     */
    private final RxViewClickHolder mRxViewClickHolder = new RxViewClickHolder(new RxViewClickHolder.OnRxViewClickListener() {
        @Override
        public void onRxViewClick(View view) {
            submit();
        }
    });

    public CommentDialog(Context context, Course course) {
        super(context, R.style.style_dialog);
        setContentView(R.layout.comment_dialog_view);

        mCourse = course;
        DisplayMetrics d = getContext().getResources().getDisplayMetrics(); // 获取屏幕
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Example: on a screen 1080 pixels wide the dialog is 864 pixels wide.
        params.width = (int) (d.widthPixels * 0.8); // 宽度设置为屏幕的0.8

        window.setAttributes(params);

        mSubmitButton = findViewById(R.id.comment_submit_btn);
        mIconicsImageViews[0] = (IconicsImageView)findViewById(R.id.star_item_1); mIconicsImageViews[0].setOnClickListener(this);
        mIconicsImageViews[1] = (IconicsImageView)findViewById(R.id.star_item_2); mIconicsImageViews[1].setOnClickListener(this);
        mIconicsImageViews[2] = (IconicsImageView)findViewById(R.id.star_item_3); mIconicsImageViews[2].setOnClickListener(this);
        mIconicsImageViews[3] = (IconicsImageView)findViewById(R.id.star_item_4); mIconicsImageViews[3].setOnClickListener(this);
        mIconicsImageViews[4] = (IconicsImageView) findViewById(R.id.star_item_5); mIconicsImageViews[4].setOnClickListener(this);

        mGoodTextView =(TextView)findViewById(R.id.comment_good_tv);
        mQuickWrap = findViewById(R.id.comment_quick_wrap);

        mEditText = (EditText)findViewById(R.id.comment_content_et);

        mQuickItems[0] = (Button)findViewById(R.id.quick_item_button_0);
        mQuickItems[1] = (Button)findViewById(R.id.quick_item_button_1);
        mQuickItems[2] = (Button)findViewById(R.id.quick_item_button_2);
        mQuickItems[3] = (Button)findViewById(R.id.quick_item_button_3);
        mQuickItems[4] = (Button)findViewById(R.id.quick_item_button_4);
        mQuickItems[5] = (Button)findViewById(R.id.quick_item_button_5);

        mQuickItems[0].setOnClickListener(this); mQuickItems[1].setOnClickListener(this);
        mQuickItems[2].setOnClickListener(this); mQuickItems[3].setOnClickListener(this);
        mQuickItems[4].setOnClickListener(this); mQuickItems[5].setOnClickListener(this);

        setStar(mStar);

        // Without a course the header image is not set, and submit() later refuses to send.
        if(mCourse != null) {
            CustomImageView imageView = (CustomImageView) findViewById(R.id.comment_header_iv);
            imageView.setImagePathAndSize(mCourse.jlpic, CustomImageView.headerSize);
        }
        setCanceledOnTouchOutside(false);
    }

    /**
     * Back is consumed and only shows a toast, so the user cannot leave by pressing back.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Toast.makeText(this.getContext(), "亲,请评价一下吧,您的评价是我们的动力。", Toast.LENGTH_SHORT).show();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    public void dismiss() {
        mRxViewClickHolder.release();
        super.dismiss();
    }

    @Override
    public void show() {
        mRxViewClickHolder.addRxViewClick(mSubmitButton);
        super.show();
    }

    public void setCourse(Course course){
        this.mCourse = course;
    }

    @Override
    public void onHttpOperationFinished(BaseHttpOperation operation, OperationResult result) {
        // The identity check ignores finished operations other than the one started by the latest
        // submit().
        if (operation == mSubmitCommentOperation) {
            submitFinished(result, (String)mSubmitCommentOperation.getObject());
        }
    }

    private void submit() {
        // 提交
        if(mCourse != null) {
            // 非5星评价时，在内容前附加所选的快捷短语
            String content = "";
            // A chosen phrase is ignored at five stars, where its row is hidden. Example: three
            // stars, phrase button 2 reading "X" and typed "ok" give "X:ok".
            if(mStar != 5 && mQuickIndex >= 0 && mQuickIndex < mQuickItems.length){
                content = mQuickItems[mQuickIndex].getText().toString() + ":";
            }
            content = content + mEditText.getText().toString();
            mProgressDialog = ProgressDialog.showProgress(getContext(), "正在评论，请稍后...");
            mSubmitCommentOperation = SubmitCommentOperation.create(mCourse.id, mStar, content);
            mSubmitCommentOperation.addOperationListener(this);
            // The final content rides on the operation so the completion callback can rebuild the
            // comment without reading the views again.
            mSubmitCommentOperation.setObject(content);
            mSubmitCommentOperation.start();
        }else {
            Toast.makeText(getContext(),"无课程信息，不能评论。",Toast.LENGTH_SHORT).show();
        }
    }

    private void submitFinished(OperationResult result, String content) {
        // Closes the spinner from submit() before any outcome is reported.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (result != null && result.succ) {
            Toast.makeText(getContext(), "评论成功。", Toast.LENGTH_SHORT).show();
            // The dialog closes first; the listener then gets a locally built comment stamped "刚刚"
            // instead of a reloaded one.
            dismiss();
            if(mOnCommentListener != null){
                UserInfo userInfo = DriveApplication.getApplication().getUserInfo();
                Comment comment = new Comment();
                comment.star = mStar;
                comment.time = "刚刚";
                // With no logged-in user the comment carries only star, time and content.
                if(userInfo != null){
                    comment.userName = userInfo.name;
                    comment.userHeaderUrl = userInfo.headerUrl;
                    comment.loginName = userInfo.loginName;
                    comment.createDisplayName();
                }
                comment.content = content;
                mOnCommentListener.onComment(comment);
            }
        } else if (result != null && result.error != null) {
            Toast.makeText(getContext(), result.error.msg, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), "评论失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.star_item_1:
                setStar(1);
                break;
            case R.id.star_item_2:
                setStar(2);
                break;
            case R.id.star_item_3:
                setStar(3);
                break;
            case R.id.star_item_4:
                setStar(4);
                break;
            case R.id.star_item_5:
                setStar(5);
                break;
            case R.id.quick_item_button_0:
                setQuickItem(0);
                break;
            case R.id.quick_item_button_1:
                setQuickItem(1);
                break;
            case R.id.quick_item_button_2:
                setQuickItem(2);
                break;
            case R.id.quick_item_button_3:
                setQuickItem(3);
                break;
            case R.id.quick_item_button_4:
                setQuickItem(4);
                break;
            case R.id.quick_item_button_5:
                setQuickItem(5);
                break;
        }
    }

    /**
     * Icons at index below star turn on: star 3 lights indices 0 to 2 and turns off 3 and 4. The
     * quick-phrase row is hidden only at five stars, and a star outside 1 to 5 leaves the label
     * text unchanged.
     */
    public void setStar(int star){
        for(int i = 0; i < mIconicsImageViews.length; i++){
            if(i < star)
                mIconicsImageViews[i].setIcon(getContext().getString(R.string.icon_star_on));
            else
                mIconicsImageViews[i].setIcon(getContext().getString(R.string.icon_star_off));
        }
        mStar = star;
        mQuickWrap.setVisibility(mStar == 5? View.GONE : View.VISIBLE);
        if(star >= 1 && star <= 5)
            mGoodTextView.setText(good_text[star - 1]);
    }

    /**
     * Choosing the already selected phrase does nothing; choosing another restores the old
     * button's normal style before highlighting the new one. Once set, a selection can be changed
     * but not cleared.
     */
    public void setQuickItem(int item){
        if(mQuickIndex != item) {
            if(mQuickIndex >= 0) {
                mQuickItems[mQuickIndex].setBackgroundResource(R.drawable.style_corner_select);
                mQuickItems[mQuickIndex].setTextColor(getContext().getResources().getColor(R.color.color_text_primary));
            }
            mQuickIndex = item;
            mQuickItems[mQuickIndex].setBackgroundResource(R.drawable.style_corner_primary_select);
            mQuickItems[mQuickIndex].setTextColor(getContext().getResources().getColor(R.color.color_view_bg));
        }
    }

    public void setOnCommentListener(OnCommentListener listener){
        mOnCommentListener = listener;
    }

    public interface OnCommentListener {
        void onComment(Comment comment);
    }
}
