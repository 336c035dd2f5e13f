/*
 * Shows another user's profile in a dialog and turns its buttons into actions on that user. The
 * constructor sets the layout, then setupViews fills the photo, flag, nickname, motto and button
 * states from the UserInfo; show() builds, centers and displays it. Taps on the note, friend,
 * video call, report and close controls go to onClick. Each one either dismisses the dialog and
 * opens another screen, toggles the friend record in app.db, or sends a report through app.net.
 * The layout must be set before setupViews, because every lookup there goes through findViewById.
 */
package com.ixlefen.meeting.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.R;
import com.ixlefen.meeting.activity.ImageViewActivity;
import com.ixlefen.meeting.activity.VideoCallSendActiviy;
import com.ixlefen.meeting.data.UserInfo;
import com.ixlefen.meeting.net.Net;
import com.ixlefen.meeting.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class UserProfileDialog extends BaseDialog implements View.OnClickListener {

    private MyApplication app;
    private UserInfo userInfo;

    private CircleImageView profileImage;
    private TextView nicknameText;
    private TextView mottoText;
    private Button friendButton;
    Button videoCallButton;

    public UserProfileDialog(Context context, UserInfo info) {
        super(context);

        setContentView(R.layout.dialog_user_profile_new);
        // The application object holds the db and net helpers that the friend and report actions
        // use.
        app = (MyApplication) context.getApplicationContext();
        userInfo = info;

        setupViews();
    }

    /**
     * Builds the dialog, centers its window and lets a touch outside close it. The caller gets
     * back the shown dialog so it can dismiss it later.
     */
    public static UserProfileDialog show(Context context, UserInfo info) {
        UserProfileDialog dialog = new UserProfileDialog(context, info);
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(wmlp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        return dialog;
    }

    private void setupViews() {
        profileImage = (CircleImageView)findViewById(R.id.iv_profile_image);
        // With a photo URL, the image loads through ImageLoader and tapping it opens the
        // full-screen viewer. Without one, a placeholder is picked by gender: 0 gives the male
        // picture and any other value the female one.
        if ( !StringUtils.isEmpty(userInfo.imageUrl)) {
            ImageLoader.getInstance().displayImage(userInfo.imageUrl, profileImage);
            profileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ArrayList<String> urlList = new ArrayList<String>();
                    urlList.add(userInfo.imageUrl);
                    // The list holds a single photo, so the index to open is 0.
                    showImages(urlList, 0);
                }
            });
        }
        else {
            profileImage.setImageResource(userInfo.gender == 0 ? R.drawable.user_male : R.drawable.user_female);
        }

        if ( !StringUtils.isEmpty(userInfo.countryCode)) {
            ImageView ivFlag = (ImageView)findViewById(R.id.ivFlag);
            try {
                // The flag drawable is looked up by name, so a country code such as "kr" needs a
                // drawable resource with that same name. The country name only appears as a toast
                // when the flag is tapped.
                ivFlag.setImageResource(context.getResources().getIdentifier(userInfo.countryCode, "drawable",  context.getPackageName()));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
            ivFlag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(context, userInfo.countryName, Toast.LENGTH_SHORT).show();
                }
            });
        }

        nicknameText = (TextView)findViewById(R.id.txt_nickname);
        nicknameText.setText(userInfo.nickname);
        // Gender 0 colors the nickname with male_color and any other value with female_color,
        // matching the placeholder choice above.
        nicknameText.setTextColor(userInfo.gender == 0 ? context.getResources().getColor(R.color.male_color) : context.getResources().getColor(R.color.female_color));

        mottoText = (TextView)findViewById(R.id.txt_motto);
        // GONE rather than INVISIBLE, so an empty motto leaves no blank row.
        mottoText.setVisibility(StringUtils.isEmpty(userInfo.motto) ? View.GONE : View.VISIBLE);
        mottoText.setText(userInfo.motto);

        // 친구
        friendButton = (Button)findViewById(R.id.btFriend);
        // The label reflects the friend list at the moment the dialog opens; onClick changes it
        // after each toggle.
        friendButton.setText(app.db.isFriend(userInfo) ? R.string.dialog_profile_01 : R.string.dialog_profile_02);

        // 영상통화
        videoCallButton = (Button) findViewById(R.id.btn_video_call);
        videoCallButton.setOnClickListener(this);
        // Only status 0 allows a call. Any other status disables the button and labels it busy.
        videoCallButton.setEnabled(userInfo.status == 0);
        videoCallButton.setText(userInfo.status == 0 ? R.string.common_video_call : R.string.common_user_busy);

        findViewById(R.id.btNote).setOnClickListener(this);
        findViewById(R.id.btFriend).setOnClickListener(this);
        findViewById(R.id.ivReport).setOnClickListener(this);
        findViewById(R.id.ivClose).setOnClickListener(this);
    }

    /**
     * The viewer receives the URL list under "image_list" and the index to open first under
     * "selected_id".
     */
    public void showImages(ArrayList<String> urlList, int selectedId) {
        Intent intent = new Intent(context, ImageViewActivity.class);
        intent.putStringArrayListExtra("image_list", urlList);
        intent.putExtra("selected_id", selectedId);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.btNote:
                // This dialog closes before the message dialog opens, so the two are never shown
                // together.
                dismiss();
                new MessageDialog(context, userInfo).show();
                break;

            case R.id.btFriend:
                // The friend state is read from the db again on each tap, so repeated taps
                // alternate between remove and add.
                if (app.db.isFriend(userInfo)) {
                    app.db.removeFriend(userInfo);
                    Toast.makeText(context, R.string.dialog_profile_03, Toast.LENGTH_SHORT).show();

                    friendButton.setText(R.string.dialog_profile_02);
                } else {
                    app.db.addFriend(userInfo);
                    // A new friend is added and then updated with false. The label then switches
                    // to dialog_profile_01, the same text used for an existing friend.
                    app.db.updateFriend(userInfo, false);
                    Toast.makeText(context, R.string.dialog_profile_04, Toast.LENGTH_SHORT).show();

                    friendButton.setText(R.string.dialog_profile_01);
                }
                break;

            case R.id.btn_video_call:
                // Taps within 3000 ms of MyApplication.lastCallTime are ignored and the dialog
                // stays open. For example, a tap 1200 ms after the last call gives 1200 < 3000 and
                // does nothing.
                if ( System.currentTimeMillis() - MyApplication.lastCallTime < 3000) break;
                dismiss();
                Intent toVideoCall = new Intent(context, VideoCallSendActiviy.class);
                toVideoCall.putExtra("user_info", userInfo);
                context.startActivity(toVideoCall);
                break;

            case R.id.ivReport:
                // The report is sent only after the user confirms. The message is built from
                // user_report_msg with the nickname filled in.
                ConfirmDialog.show(context, context.getString(R.string.user_report_title),
                        String.format(context.getString(R.string.user_report_msg), userInfo.nickname),
                        context.getString(R.string.user_report_yes),
                        context.getString(R.string.user_report_no),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Sends the reporter's id and the reported user's id. An error
                                // shows the server's message; success shows user_report_completed.
                                app.net.reportUser(context, true, app.myInfo.userId, userInfo.userId, "user profile report", "",
                                        new Net.ApiCallback() {
                                            @Override
                                            public void onError(int code, String message) {
                                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                            }

                                            @Override
                                            public void onSuccess(Net.ApiResponse response) {
                                                Toast.makeText(context, R.string.user_report_completed, Toast.LENGTH_SHORT).show();
                                            }
                                        });

                            }
                        });
                break;

            case R.id.ivClose:
                dismiss();
                break;

        }
    }

}
