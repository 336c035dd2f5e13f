/*
 * Carried between screens as Serializable. The database keeps only the id, nickname, image,
 * gender, country and motto, so status and both flags read back as their defaults.
 */
package com.ixlefen.meeting.data;

import java.io.Serializable;

/**
 * Another user as the server and the database describe them.
 */
public class UserInfo implements Serializable {
    public int userId;
    public String nickname = "";
    public String imageUrl = "";
    /** 0 male, 1 female. */
    public int gender;
    public String countryCode = "";
    public String countryName = "";
    public String motto = "";
    /** 0 means free for a video call. */
    public int status;
    public boolean statusFlag;
    public boolean subStatusFlag;
}
