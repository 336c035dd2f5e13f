/*
 * Callback fired with the user picked from a user list.
 */
package com.ixlefen.meeting.listener;

import com.ixlefen.meeting.data.UserInfo;

public interface UserSelectListener {
    void onUserSelected(UserInfo user);
}
