/*
 * Builds, once per process, the objects that activities and adapters reach by casting the
 * application context to MyApplication. The image loader and Facebook SDK are set up first. The
 * saved profile, network, database and XMPP helpers follow. FriendList and MessageCounter are
 * handed the same DBHelper, so db must exist before either of them is built.
 */
package com.ixlefen.meeting;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.ixlefen.meeting.data.FriendList;
import com.ixlefen.meeting.data.MessageCounter;
import com.ixlefen.meeting.data.MyInfo;
import com.ixlefen.meeting.db.DBHelper;
import com.ixlefen.meeting.net.Net;
import com.ixlefen.meeting.xmpp.XmppManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Holds the objects every screen shares. myInfo is the saved profile; MainActivity reads it again
 * when it was saved after this started.
 */
public class MyApplication extends Application {
    /**
     * When the last video call was placed. UserProfileDialog ignores a call within 3 s of it.
     */
    public static long lastCallTime;

    public Net net;
    public DBHelper db;
    public XmppManager xmpp;
    public MyInfo myInfo;
    public FriendList friendList;
    public MessageCounter messageCounter;
    public int startState;

    @Override
    public void onCreate() {
        super.onCreate();

        // The image loader must be initialised before any screen or adapter calls
        // ImageLoader.getInstance().displayImage. Doing it here guarantees that for every screen.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        FacebookSdk.sdkInitialize(getApplicationContext());

        myInfo = MyInfo.load(this);
        net = new Net(this);
        db = new DBHelper(this);
        xmpp = new XmppManager(this);
        // Built after db because both take that DBHelper; moving these two lines above it would
        // pass them null.
        friendList = new FriendList(db);
        messageCounter = new MessageCounter(db);
    }
}
