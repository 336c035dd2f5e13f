/*
 * Callbacks a moment row uses to report taps on the moment itself, on its author and on its menus;
 * the implementer decides what each one does.
 */
package com.ixlefen.meeting.listener;

import com.ixlefen.meeting.data.MomentInfo;
import com.ixlefen.meeting.data.UserInfo;

/**
 * Actions on one row of a moment list.
 */
public interface MomentListener {
    void onMomentClick(MomentInfo item);

    void onUserImages(UserInfo user);

    void onMomentDelete(MomentInfo item);

    void onUserInfo(UserInfo user);

    void onMomentEdit(MomentInfo item);

    void onUserMenu(UserInfo user);

    void onUserAction(UserInfo user);
}
