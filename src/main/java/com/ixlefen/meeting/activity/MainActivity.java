/*
 * Runs the app's main screen. It has a five-tab bottom menu that swaps fragments in one container,
 * a left drawer with profile, point and menu actions, and a custom action bar that callers build
 * through setupActionBar. onCreate wires these in a fixed order: the stored profile in app.myInfo,
 * the chat connection and push registration, the menus, the location client, the notice and
 * tutorial prompts, then in-app billing. Check-in, sharing and purchase verification write point
 * totals into app.myInfo and post PointUpdateEvent, which refreshes the point views. The unread
 * badge is refreshed by chat listeners, a local broadcast and onResume. The location client
 * connects in onStart, pauses updates in onPause and disconnects in onStop.
 */
package com.ixlefen.meeting.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.R;
import com.ixlefen.meeting.data.MessageInfo;
import com.ixlefen.meeting.data.MyInfo;
import com.ixlefen.meeting.data.UserInfo;
import com.ixlefen.meeting.data.event.PointUpdateEvent;
import com.ixlefen.meeting.data.event.ShowChargeTabEvent;
import com.ixlefen.meeting.data.event.ShowDrawerEvent;
import com.ixlefen.meeting.dialog.CheckinDialog;
import com.ixlefen.meeting.dialog.ConfirmDialog;
import com.ixlefen.meeting.dialog.ExitDialog;
import com.ixlefen.meeting.dialog.MessageDialog;
import com.ixlefen.meeting.dialog.NoticeDialog;
import com.ixlefen.meeting.dialog.PhotoSelectDialog;
import com.ixlefen.meeting.dialog.ProfileEventDialog;
import com.ixlefen.meeting.dialog.UserProfileDialog;
import com.ixlefen.meeting.fragment.ChargeFragment;
import com.ixlefen.meeting.fragment.IxleFenFragment;
import com.ixlefen.meeting.fragment.LiveUserFragment;
import com.ixlefen.meeting.fragment.MessageListFragment;
import com.ixlefen.meeting.fragment.MomentFragment;
import com.ixlefen.meeting.gcm.RegistrationIntentService;
import com.ixlefen.meeting.net.Net;
import com.ixlefen.meeting.utils.DeviceUtils;
import com.ixlefen.meeting.utils.FileUtils;
import com.ixlefen.meeting.utils.StringUtils;
import com.ixlefen.meeting.xmpp.ChatEventListener;
import com.ixlefen.meeting.xmpp.MessageEventListener;
import com.ixlefen.meeting.xmpp.XmppEndPointService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends BaseActivity implements
        BillingProcessor.IBillingHandler,
        MessageEventListener,
        ChatEventListener {
    /**
     * Single-permission array handed to EasyPermissions both to test for the camera permission and
     * to request it.
     */
    private static final String[] cameraPermissions = {
            Manifest.permission.CAMERA
    };
    /**
     * Index of the tab last passed to selectTab, 0 to 4; onBackPressed uses a non-zero value to
     * return to tab 0 before it offers the exit dialog.
     */
    private int currentTab = 0;

    /**
     * Store product IDs in the order purchaseItem indexes them: index 0 buys the first entry and
     * index 6 the last.
     */
    public static final String[] productIds = new String[] {
            "point_01",
            "point_02",
            "point_03",
            "point_04",
            "point_05",
            "point_06",
            "point_07",
    };
    public static final String[] testPhoneNumbers = new String[] {
            "0900000001",
            "0900000002",
            "0900000003",
            "0900000004",
            "0900000005",
            "0900000006",
            "0900000007",
    };

    /**
     * Bound only in setupActionBar, so it is null until the bar is built; title keeps the text so
     * that setTitle calls made earlier still show up.
     */
    private TextView titleView;
    private String title;

    private MyApplication app;

    /**
     * Slid away by hideBottomMenu and back by showBottomMenu; while it is GONE, the back button
     * restores it before doing anything else.
     */
    private FrameLayout bottomMenu;
    private DrawerLayout drawerLayout;

    ImageView profileImage;
    TextView pointText;
    TextView cashText;
    ImageView checkinDot;
    FrameLayout eventLayout;
    ImageView eventIcon;
    TextView toolbarPointText;

    /**
     * Badge on the message tab, bound at the end of initBottomMenu; updateUnreadCount skips all
     * work while it is null.
     */
    TextView unreadCountText;

    BillingProcessor billingProcessor;

    RadioButton navLiveclub;
    RadioButton navIxlefen;
    RadioButton navMoment;
    RadioButton navMessage;
    RadioButton navCharge;

    /**
     * Shared click handler for every drawer button that initDrawer binds, switching on the clicked
     * view's ID.
     */
    View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btEditProfileImage: {
                    PhotoSelectDialog.show(MainActivity.this, false, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (view.getId() == R.id.btCamera) {
                                // The camera path goes through the permission check, which
                                // captures at once when the permission is held, or requests it and
                                // reruns after the grant.
                                checkCameraPermissions();

                            } else {
                                pickImageFromGallery();
                            }
                        }
                    });

                    break;
                }
                case R.id.btEditProfile: {
                    Intent intent = new Intent(MainActivity.this, ProfileActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.nav_history:
                    Intent intent = new Intent(MainActivity.this, HistoryListActivity.class);
                    startActivity(intent);
                    break;

                case R.id.nav_gift:
                    intent = new Intent(MainActivity.this, RefundActivity.class);
                    startActivity(intent);
                    break;

                case R.id.nav_chulcheck:
                    // Check-in asks the server; on success the returned point and cash totals
                    // replace the local ones, and PointUpdateEvent refreshes every point view.
                    app.net.checkin(MainActivity.this, app.myInfo.userId, new Net.ApiCallback() {
                        @Override
                        public void onError(int errorCode, String message) {
                            Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
                            showInterstitialAd(null);

                            // An error with code -1 still stamps the current time, so
                            // updateCheckinDot hides the dot for today, as it does after a
                            // success.
                            if (errorCode == -1) {
                                SPUtils.getInstance("LastCheckin")
                                        .put("CheckinTime", TimeUtils.getNowMills());
                            }
                        }

                        @Override
                        public void onSuccess(Net.ApiResponse response) {
                            Net.CheckinResponse checkinResponse = (Net.CheckinResponse) response;

                            app.myInfo.point = checkinResponse.point;
                            app.myInfo.cash = checkinResponse.cash;

                            EventBus.getDefault().post(new PointUpdateEvent(checkinResponse.point));

                            SPUtils.getInstance("LastCheckin")
                                    .put("CheckinTime", TimeUtils.getNowMills());

                            CheckinDialog.show(MainActivity.this);
                        }
                    });

                    break;

                case R.id.nav_help:
                    intent = new Intent(MainActivity.this, TutorialActivity.class);
                    startActivity(intent);
                    break;

                case R.id.nav_qna:
                    intent = new Intent(MainActivity.this, SupportActivity.class);
                    startActivity(intent);
                    break;

                case R.id.nav_terms:
                    intent = new Intent(MainActivity.this, TermsActivity.class);
                    startActivity(intent);
                    break;

                case R.id.nav_about:
                    String versionName = DeviceUtils.getVersionName(MainActivity.this);

                    // The title joins app name, version name and an empty string with spaces, so
                    // it ends in a trailing space; the button opens Net.websiteUrl in a browser.
                    ConfirmDialog.show(MainActivity.this, String.format("%s %s %s", getString(R.string.app_name), versionName, ""),
                            getString(R.string.app_name) + getString(R.string.main_about_desc),
                            getString(R.string.main_about_button), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(Net.websiteUrl));
                                    startActivity(intent);
                                }
                            }
                    );
                    break;

                case R.id.nav_share:
                    shareViaKakao();
                    break;

                case R.id.nav_facebook: {
                    shareViaFacebook();
                    break;
                }
            }

            // Every other button closes the drawer; the profile-photo button leaves it open, and
            // the cropped picture later appears in the drawer's profileImage.
            if (view.getId() != R.id.btEditProfileImage)
                drawerLayout.closeDrawer(GravityCompat.START);
        }
    };

    /**
     * Shows the dot when the stored check-in time is not today; the default 0 is never today, so a
     * user who has never checked in sees it.
     */
    private void updateCheckinDot() {
        long checkinTime = SPUtils.getInstance("LastCheckin")
                .getLong("CheckinTime", 0);

        checkinDot.setVisibility(TimeUtils.isToday(checkinTime) ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Builds an exec parameter whose market_param value embeds the user ID between URL-encoded '#'
     * marks; a failure shows a toast with the error text appended, and success does nothing here.
     */
    private void shareViaKakao() {
        Map<String , String> execParamMap = new HashMap<String, String>();
        execParamMap.put("market_param", "referrer=kakaolink%23" + app.myInfo.userId +"%23");

        com.kakao.a.a.d.a().a(this, "7712",
                execParamMap,
                new com.kakao.network.a.a_2<com.kakao.a.a.b_2>() {
                    @Override
                    public void a(com.kakao.a.a.b_2 response) {

                    }

                    @Override
                    public void a(com.kakao.network.a_2 kakaoException) {
                        Toast.makeText(MainActivity.this, "카카오톡 공유에 실패하였습니다." + kakaoException.a(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void shareViaFacebook() {
        // The server is told of the share first; only on success are the totals updated and the
        // link dialog opened, and then only when the share dialog can show link content.
        app.net.requestFacebookShare(this, app.myInfo.userId, new Net.ApiCallback() {
            @Override
            public void onError(int errorCode, String message) {
                Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(Net.ApiResponse response) {
                Net.CheckinResponse checkinResponse = (Net.CheckinResponse) response;

                app.myInfo.point = checkinResponse.point;
                app.myInfo.cash = checkinResponse.cash;

                EventBus.getDefault().post(new PointUpdateEvent(checkinResponse.point));

                ShareDialog dialog = new ShareDialog(MainActivity.this);
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    ShareLinkContent content =
                            new ShareLinkContent.Builder()
                                    .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.ixlefen.meeting"))
                                    .build();
                    dialog.show(content);
                }
            }
        });
    }

    /**
     * Starts the endpoint service only while the connection is down, then adds the chat listener
     * before connecting and the message listener after; disconnectXmpp undoes the same three
     * steps.
     */
    private void connectXmpp() {
        if (!app.xmpp.isConnected()) {
            Intent intent = new Intent(app, XmppEndPointService.class);
            app.startService(intent);
        }

        app.xmpp.addChatListener(this);
        app.xmpp.connect(false, null);
        app.xmpp.addMessageListener(this);
    }

    private void disconnectXmpp() {
        app.xmpp.removeChatListener(this);
        app.xmpp.disconnect();
        app.xmpp.removeMessageListener(this);
    }

    /**
     * Re-registers for push only when the stored version code differs from the app's current one
     * or no token is stored; a fresh install has an empty token, so it registers.
     */
    private void registerGcm() {
        SharedPreferences pref =
                getSharedPreferences("GCM", MODE_PRIVATE);
        int lastCode = pref.getInt("version_code", 0);
        String lastToken = pref.getString("gcm_token", "");

        if (lastCode != DeviceUtils.getVersionCode(this) || StringUtils.isEmpty(lastToken)) {
            // Registration waits on Play services; when they are missing, checkPlayServices has
            // already shown a fix-up dialog or finished the activity.
            if (checkPlayServices()) {
                Intent intent = new Intent(this, RegistrationIntentService.class);
                startService(intent);
            }
        }
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. A resolvable error shows the Play services
     * dialog with request code 9000, any other error finishes the activity, and both cases return
     * false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI =
                GoogleApiAvailability.getInstance();
        int result =
                googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result, 9000).show();

            } else {
                Log.i("MainActivity", "This device is not supported.");
                finish();
            }

            return false;
        }

        return true;
    }

    /**
     * requestingLocationUpdates, lastLocation and lastUpdatedTime survive recreation through
     * onSaveInstanceState and restoreLocationState.
     */
    protected String lastUpdatedTime;
    protected LocationRequest locationRequest;
    protected LocationSettingsRequest settingsRequest;
    protected Boolean requestingLocationUpdates;
    protected Location lastLocation;
    protected GoogleApiClient apiClient;

    /**
     * Does nothing without a location. Otherwise it narrows both coordinates to float, stores them
     * in app.myInfo, saves the profile and sends them to the server with no callback.
     */
    private void updateLocation() {
        if (lastLocation == null) {
            return;
        }

        double latitude = 0;
        double longitude = 0;

        if (lastLocation != null) {
            latitude = lastLocation.getLatitude();
            longitude = lastLocation.getLongitude();
        }

        app.myInfo.latitude = (float) latitude;
        app.myInfo.longitude = (float) longitude;
        app.myInfo.save(this);

        app.net.sendLocation(this,
                app.myInfo.userId,
                (float) latitude,
                (float) longitude,
                null);
    }

    /**
     * Any local broadcast with the push-message action only refreshes the unread badge; it is
     * registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUnreadCount();
        }
    };

    private void registerMessageReceiver() {
        LocalBroadcastManager.getInstance(MainActivity.this)
                .registerReceiver(messageReceiver,
                        new IntentFilter("com.ixlefen.meeting.gcm.message"));
    }

    private void unregisterMessageReceiver() {
        LocalBroadcastManager.getInstance(MainActivity.this)
                .unregisterReceiver(messageReceiver);
    }

    /**
     * CAMERA_PERMISSION_REQUEST and REQUEST_CHECK_SETTINGS share the value 1 but come back through
     * different callbacks: the permission result versus onActivityResult.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 1;
    private static final int REQUEST_CHECK_SETTINGS = 1;
    private static final int CAMERA_REQUEST = 100;
    private static final int GALLERY_REQUEST = 101;
    /**
     * Crop results come back under the cropper library's own request code, which lets
     * onActivityResult tell them apart from camera and gallery results.
     */
    private static final int CROP_REQUEST = CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE;
    /**
     * photoUri is the crop source, set by captureImage before the camera opens or taken from the
     * gallery result; tempImagePath is the newest crop output, and lastImagePath is the one on
     * screen, deleted when replaced.
     */
    private Uri photoUri;
    private String tempImagePath, lastImagePath;
    /**
     * Filled from the upload response just before uploadProfileImage sends it as the new profile
     * image.
     */
    private String uploadedImageUrl = "";

    /**
     * EasyPermissions calls this method again once the camera permission is granted, because
     * onRequestPermissionsResult forwards the result to it.
     */
    @AfterPermissionGranted(CAMERA_PERMISSION_REQUEST)
    private void checkCameraPermissions() {
        if (EasyPermissions.hasPermissions(this, cameraPermissions)) {
            // Already have permission, do the thing
            captureImage();

        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this,
                    getString(R.string.permissions_camera_4),
                    CAMERA_PERMISSION_REQUEST,
                    cameraPermissions);
        }
    }

    /**
     * Second step of a photo change, after uploadImages. Success stores the returned URL and sets
     * profileStatus to 1, which hides the event button; failure redraws the stored image so the
     * unsaved local preview goes away.
     */
    private void uploadProfileImage() {
        app.net.updateProfile(this, app.myInfo.userId, uploadedImageUrl, new Net.ApiCallback() {
            @Override
            public void onError(int errorCode, String message) {
                Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();

                updateProfileImageView();
            }

            @Override
            public void onSuccess(Net.ApiResponse response) {
                Net.ProfileResponse profileResponse = (Net.ProfileResponse) response;

                app.myInfo.profileImageUrl = profileResponse.user.imageUrl;
                app.myInfo.profileStatus = 1;
                app.myInfo.save(MainActivity.this);

                Toast.makeText(MainActivity.this,
                        R.string.profile_image_update_requested,
                        Toast.LENGTH_LONG)
                        .show();

                updateProfileImageView();
                updateEventButton();
            }
        });
    }

    /**
     * Runs shortly after the crop result. It previews the cropped file, deletes the previous local
     * crop and keeps the new path, then asks for confirmation. Yes uploads the file and chains
     * into uploadProfileImage with the first returned URL; no redraws the saved profile image.
     */
    Handler imageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ImageLoader.getInstance().displayImage("file://" + tempImagePath, profileImage);
            FileUtils.deleteFile(lastImagePath);

            lastImagePath = tempImagePath;

            ConfirmDialog.show(MainActivity.this,
                    getString(R.string.profile_image),
                    getString(R.string.profile_image_update_confirm),
                    getString(R.string.profile_image_update),
                    getString(R.string.common_confirm_no),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            List<String> imagePaths = new ArrayList<>();
                            imagePaths.add(lastImagePath);

                            app.net.uploadImages(MainActivity.this,
                                    0,
                                    imagePaths.toArray(new String[imagePaths.size()]),
                                    new Net.ApiCallback() {
                                        @Override
                                        public void onError(int errorCode, String errorMessage) {
                                            Toast.makeText(MainActivity.this,
                                                    errorMessage,
                                                    Toast.LENGTH_LONG).show();
                                        }

                                        @Override
                                        public void onSuccess(
                                                Net.ApiResponse response) {
                                            Net.ImageUploadResponse imageUploadResponse =
                                                    (Net.ImageUploadResponse) response;

                                            uploadedImageUrl = imageUploadResponse.imageUrls.get(0);
                                            uploadProfileImage();
                                        }
                                    });
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            updateProfileImageView();
                        }
                    });
        }
    };

    private com.b.a.a_2.a_3 billingListener = new com.b.a.a_2.a_3() {};
    private com.b.a.b_2.a_2 receiptListener = new com.b.a.b_2.a_2() {
        @Override
        public void a(String message) {
            Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
        }
        @Override
        public void a(int i) {
            Toast.makeText(MainActivity.this, "VerifyReceiptRequest Fail : "+ i, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Sends the order ID, raw purchase data and signature to the server. The purchase is consumed
     * only after the server credits it, so an unverified purchase stays owned and is sent again by
     * onBillingInitialized or verifyPurchaseCleanup.
     */
    private void verifyPurchase(final String productId, final TransactionDetails details) {
        app.net.verifyReceipt(this,
                app.myInfo.userId,
                productId,
                details.purchaseInfo.purchaseData.orderId,
                details.purchaseInfo.responseData,
                details.purchaseInfo.signature,
                new Net.ApiCallback() {
                    @Override
                    public void onError(int errorCode, String message) {
                        Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccess(Net.ApiResponse response) {
                        Net.ChargeResponse chargeResponse = (Net.ChargeResponse) response;

                        app.myInfo.point = chargeResponse.point;

                        // charge_06 receives the credited amount with locale grouping; for
                        // example, 12000 becomes "12,000" in an English locale.
                        Toast.makeText(MainActivity.this,
                                String.format(
                                        getString(R.string.charge_06),
                                        NumberFormat.getNumberInstance().format(chargeResponse.amount)),
                                Toast.LENGTH_SHORT).show();

                        EventBus.getDefault().post(
                                new PointUpdateEvent(chargeResponse.point));

                        billingProcessor.consumePurchase(productId);
                    }
                });
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        verifyPurchase(productId, details);
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // Error code 1 shows no toast; every other code reports a failed purchase.
        if (errorCode != 1) {
            Toast.makeText(this, R.string.charge_iap_purchase_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reloads owned purchases from Google and passes each to verifyPurchase, so purchases left
     * unconsumed by an earlier failure get credited.
     */
    @Override
    public void onBillingInitialized() {
        billingProcessor.loadOwnedPurchasesFromGoogle();
        List<String> productList = billingProcessor.listOwnedProducts();
        for (String productId: productList) {
            TransactionDetails details = billingProcessor.getPurchaseTransactionDetails(productId);
            verifyPurchase(productId, details);
        }
    }

    private void initBilling() {
        // This activity is the handler, so billing results arrive in the IBillingHandler methods
        // above.
        billingProcessor = new BillingProcessor(this, getString(R.string.google_iab_pub_key), this);
    }

    /**
     * Once billing is ready, owned purchases that were never consumed go to the server again, as
     * onBillingInitialized does. Before initBilling, or while billing is not ready, it does nothing.
     */
    private void verifyPurchaseCleanup() {
        if (billingProcessor != null && billingProcessor.isInitialized()) {
            List<String> productList = billingProcessor.listOwnedProducts();
            for (String productId: productList) {
                verifyPurchase(productId, billingProcessor.getPurchaseTransactionDetails(productId));
            }
        }
    }

    /**
     * Shows the full-screen ad when one is loaded; listener hears when it closes. Returns false
     * when no ad was shown.
     */
    public boolean showInterstitialAd(AdListener listener) {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdListener(listener);
        if (!interstitialAd.isLoaded()) {
            return false;
        }

        interstitialAd.show();
        return true;
    }

    /**
     * index must fall within productIds, 0 to 6; for example, 2 buys "point_03". When the billing
     * service is unavailable, only a toast is shown.
     */
    public void purchaseItem(int index) {
        if (!BillingProcessor.isIabServiceAvailable(this)) {
            Toast.makeText(this, R.string.charge_iap_unavailable, Toast.LENGTH_LONG).show();

        } else {
            billingProcessor.purchase(this, productIds[index]);
        }
    }

    /**
     * Fills the drawer header with the nickname and the region name in parentheses, then the point
     * totals and profile picture; it runs on resume and each time the drawer opens.
     */
    private void updateNavHeader() {
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

        TextView nickNameText = (TextView) navigationView.findViewById(R.id.tvNickName);
        nickNameText.setText(String.format("%s(%s)",
                app.myInfo.nickname,
                app.myInfo.getRegionName(this)));

        updatePointViews();
        updateProfileImageView();
    }

    /**
     * Swaps the toolbar title for a custom layout and returns that layout for further lookups.
     * hasOption enables the live-area control and shows its dropdown arrow. The stored title is
     * applied here because setTitle may have run before the bar existed.
     */
    public View setupActionBar(Toolbar toolbar, boolean hasOption) {
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        RelativeLayout barLayout = (RelativeLayout) View.inflate(this, R.layout.custom_action_bar, null);

        actionBar.setCustomView(barLayout);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);

        View moreButton = barLayout.findViewById(R.id.btMore);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });

        View liveAreaLayout = barLayout.findViewById(R.id.flLiveArea);
        liveAreaLayout.setEnabled(hasOption);

        View liveUserView = barLayout.findViewById(R.id.ivLiveUserDropdown);
        liveUserView.setVisibility(!hasOption ? View.INVISIBLE : View.VISIBLE);

        titleView = (TextView) barLayout.findViewById(R.id.tvTitle);
        if (titleView != null) {
            if (title != null) {
                titleView.setText(title);
            }
        }

        // These three views exist only after this call, so updateEventButton needs it first, and
        // updatePointViews skips the toolbar text until then.
        eventLayout = (FrameLayout) barLayout.findViewById(R.id.flEvent);
        eventIcon = (ImageView) barLayout.findViewById(R.id.ivEvent);
        toolbarPointText = (TextView) barLayout.findViewById(R.id.tvPoint);

        updateEventButton();
        updatePointViews();

        return barLayout;
    }

    /**
     * The mode travels to the search screen under the extra "fav_sex".
     */
    public void startVideoSearch(int mode) {
        Intent intent = new Intent(MainActivity.this, VideoRandomSearchActivity.class);
        intent.putExtra("fav_sex", mode);
        startActivity(intent);
    }

    /**
     * Adds the fragment on top of the current one rather than replacing it, and records it on the
     * back stack so the back button or popBackStackIfNeeded removes it again.
     */
    public void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fm_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void showUserInfoDialog(UserInfo user) {
        MessageDialog dlg = new MessageDialog(this, user);
        dlg.show();
    }

    public void showUserProfileDialog(UserInfo user) {
        UserProfileDialog.show(this, user);
    }

    public void showUserMenuDialog(UserInfo user) {
        UserProfileDialog.show(this, user);
    }

    /**
     * Opens the viewer on a one-item list holding the user's image, selected at index 0.
     */
    public void openUserImages(UserInfo user) {
        ArrayList<String> imageList = new ArrayList<>();
        imageList.add(user.imageUrl);

        openImageViewer(imageList, 0);
    }

    public void openImageViewer(ArrayList<String> imageList, int selectedIndex) {
        Intent intent = new Intent(MainActivity.this, ImageViewActivity.class);
        intent.putStringArrayListExtra("image_list", imageList);
        intent.putExtra("selected_id", selectedIndex);

        startActivity(intent);
    }

    /**
     * A message from the user whose chat is currently open counts as read, so the badge is left
     * alone; any other sender refreshes it. The three handlers below follow the same rule.
     */
    @Override
    public void onMessageReceived(UserInfo userInfo, String message) {
        MessageInfo.MessageStatus status = MessageInfo.MessageStatus.MessageStatus_Unread;
        if (app.xmpp.hasCurrentUser()) {
            if (app.xmpp.getCurrentUser().userId == userInfo.userId) {
                status = MessageInfo.MessageStatus.MessageStatus_Read;
            }
        }

        if (status == MessageInfo.MessageStatus.MessageStatus_Unread) {
            updateUnreadCount();
        }
    }

    @Override
    public void onChatReceived(UserInfo userInfo, String message) {
        MessageInfo.MessageStatus status = MessageInfo.MessageStatus.MessageStatus_Unread;
        if (app.xmpp.hasCurrentUser()) {
            if (app.xmpp.getCurrentUser().userId == userInfo.userId) {
                status = MessageInfo.MessageStatus.MessageStatus_Read;
            }
        }

        if (status == MessageInfo.MessageStatus.MessageStatus_Unread) {
            updateUnreadCount();
        }
    }

    @Override
    public void onNoticeReceived(UserInfo userInfo, String message) {
        MessageInfo.MessageStatus status = MessageInfo.MessageStatus.MessageStatus_Unread;
        if (app.xmpp.hasCurrentUser()) {
            if (app.xmpp.getCurrentUser().userId == userInfo.userId) {
                status = MessageInfo.MessageStatus.MessageStatus_Read;
            }
        }

        if (status == MessageInfo.MessageStatus.MessageStatus_Unread) {
            updateUnreadCount();
        }
    }

    @Override
    public void onEventReceived(UserInfo userInfo, String message) {
        MessageInfo.MessageStatus status = MessageInfo.MessageStatus.MessageStatus_Unread;
        if (app.xmpp.hasCurrentUser()) {
            if (app.xmpp.getCurrentUser().userId == userInfo.userId) {
                status = MessageInfo.MessageStatus.MessageStatus_Read;
            }
        }

        if (status == MessageInfo.MessageStatus.MessageStatus_Unread) {
            updateUnreadCount();
        }
    }

    /**
     * Pops one pushed fragment when there is one; with an empty back stack it does nothing.
     */
    public void popBackStackIfNeeded() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * The result returns to onActivityResult under GALLERY_REQUEST, with the picked image's URI in
     * the intent data.
     */
    public void pickImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(MediaStore.Images.Media.CONTENT_TYPE);

        startActivityForResult(intent, GALLERY_REQUEST);
    }

    /**
     * Names the output file after the current millisecond time inside the app's external files
     * folder. From API 24 the camera gets a FileProvider content URI with read permission, because
     * plain file URIs may not be passed to other apps there; earlier versions use the file URI.
     */
    public void captureImage() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        String fileName = "tmp_" + String.valueOf(
                System.currentTimeMillis()) + ".jpg";

        File file = new File(getExternalFilesDir(null).getPath(), fileName);
        if (Build.VERSION.SDK_INT >= 24) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            photoUri = FileProvider.getUriForFile(this,
                    "com.ixlefen.meeting.provider", file);

        } else {
            photoUri = Uri.fromFile(file);
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, CAMERA_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        billingProcessor.handleActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results end here with no action.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // The user fixed the location settings, so updates start and the method returns
                // before the crop step.
                case REQUEST_CHECK_SETTINGS:
                    Log.i("MainActivity", "User agreed to make required location settings changes.");
                    startLocationUpdates();
                    return;

                // The camera case keeps photoUri from captureImage, and the gallery case takes it
                // from the result; both then fall through to cropping.
                case CAMERA_REQUEST:
                    break;

                case GALLERY_REQUEST:
                    photoUri = data.getData();
                    break;

                case CROP_REQUEST: {
                    // The 100 ms delay passes the finished crop to imageHandler after this
                    // callback has returned.
                    imageHandler.sendEmptyMessageDelayed(0, 100);
                    return;
                }

                default:
                    return;
            }

            // Each crop writes to a new time-stamped file, locked to a square 1:1 frame with
            // guidelines; its result comes back as CROP_REQUEST.
            tempImagePath = getExternalFilesDir(null).getPath() +
                    "/tmp_" + String.valueOf(System.currentTimeMillis()) + ".jpg";

            Uri croppedImage = Uri.fromFile(new File(tempImagePath));

            CropImage.activity(photoUri)
                    .setOutputUri(croppedImage)
                    .setAspectRatio(1, 1)
                    .setFixAspectRatio(true)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .start(this);
        }
    }

    /**
     * Back runs in priority order: close an open drawer, restore a hidden bottom menu, pop a
     * pushed fragment, return to tab 0, and only on tab 0 offer the exit dialog.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);

        } else if (bottomMenu.getVisibility() == View.GONE) {
            showBottomMenu();

        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();

        } else {
            if (currentTab != 0) {
                navLiveclub.setChecked(true);
                navLiveclub.performClick();

            } else {
                ExitDialog.show(this, new ExitDialog.ExitListener() {
                    @Override
                    public void onConfirm(boolean pushEnabled, boolean isMuted) {
                        // Push and sound settings are written only when app.myInfo reports pending
                        // changes; sound is on exactly when not muted.
                        if (app.myInfo.hasPendingChanges()) {
                            app.myInfo.pushEnabled = pushEnabled;
                            app.myInfo.pushMuted = isMuted;
                            app.myInfo.soundEnabled = !isMuted;

                            app.myInfo.save(MainActivity.this);
                        }

                        app.net.logExit(MainActivity.this,
                                app.myInfo.userId,
                                DeviceUtils.getDeviceId(MainActivity.this),
                                app.myInfo.pushEnabled,
                                null);

                        // When an ad is shown, finishing waits until it closes; when none is
                        // shown, the activity finishes at once.
                        boolean adShown = showInterstitialAd(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                finish();
                                super.onAdClosed();
                            }
                        });

                        if (!adShown) {
                            finish();
                        }
                    }
                });
            }
        }
    }

    /**
     * app.myInfo is reloaded before any later step reads it. initBottomMenu already selects a tab,
     * whose purchase check is skipped because billing starts last. initializeState builds the
     * location client that onStart then connects.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        app = (MyApplication) getApplicationContext();

        EventBus.getDefault().register(this);
        initializeStateCheck();

        connectXmpp();
        registerGcm();

        initBottomMenu();
        initDrawer();

        initializeState(savedInstanceState);
        showNotices();
        showTutorialIfNeeded();
        registerMessageReceiver();
        showProfileEventIfNeeded();
        initBilling();

        app.startState = 0;
    }

    /**
     * Reads app.myInfo again from the saved profile when it holds no user, as when the profile
     * was saved after the application loaded it.
     */
    private void initializeStateCheck() {
        if (app.myInfo == null || app.myInfo.userId == 0) {
            app.myInfo = MyInfo.load(this);
        }
    }

    /**
     * Undoes the registrations made in onCreate; the billing processor is released only when
     * initBilling has created it.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);

        disconnectXmpp();
        unregisterMessageReceiver();

        if (billingProcessor != null) {
            billingProcessor.release();
        }

        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMyPointUpdated(PointUpdateEvent event) {
        updatePointViews();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowMainActivityChargeTab(ShowChargeTabEvent event) {
        // The switch waits 500 ms, and any exception from checking the button or swapping the
        // fragment is printed instead of thrown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    navCharge.setChecked(true);
                    selectTab(4);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, 500);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowMainActivityLeftDrawer(ShowDrawerEvent event) {
        if(drawerLayout != null && !drawerLayout.isDrawerOpen(GravityCompat.START)){
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            // A relaunch intent with type 1 opens the message tab, as initBottomMenu does for the
            // first intent.
            if (intent.getIntExtra("type", -1) == 1) {
                navMessage.setChecked(true);
                selectTab(3);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stop location updates to save battery, but don't disconnect the GoogleApiClient object.
        stopLocationUpdates();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets EasyPermissions rerun checkCameraPermissions once the camera
        // is granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        updateNavHeader();
        updateUnreadCount();

        // Within {@code onPause()}, we pause location updates, but leave the
        // connection to GoogleApiClient intact.  Here, we resume receiving
        // location updates if the user has requested them.
        if (apiClient.isConnected() && requestingLocationUpdates) {
            startLocationUpdates();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // These keys must match the ones read back in restoreLocationState.
        savedInstanceState.putBoolean("requesting-location-updates", requestingLocationUpdates);
        savedInstanceState.putParcelable("location", lastLocation);
        savedInstanceState.putString("last-updated-time-string", lastUpdatedTime);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connect the client.
        apiClient.connect();
    }

    @Override
    protected void onStop() {
        // Pairs with the connect in onStart; the client stays built, so the next onStart
        // reconnects it.
        apiClient.disconnect();
        super.onStop();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The steps of onBackPressed run first, then the default up handling.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Each radio button maps to a fixed index, from live club 0 to charge 4, matching the cases in
     * selectTab.
     */
    private void initBottomMenu() {
        bottomMenu = (FrameLayout)findViewById(R.id.flBottomMenu);

        navLiveclub = (RadioButton) findViewById(R.id.navigation_liveclub);
        navLiveclub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(0);
            }
        });

        navIxlefen = (RadioButton) findViewById(R.id.navigation_ixlefen);
        navIxlefen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(1);
            }
        });

        navMoment = (RadioButton) findViewById(R.id.navigation_moment);
        navMoment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(2);
            }
        });

        navMessage = (RadioButton) findViewById(R.id.navigation_message);
        navMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(3);
            }
        });

        navCharge = (RadioButton) findViewById(R.id.navigation_charge);
        navCharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(4);
            }
        });

        // check for the intent is for showing message
        Intent intent = getIntent();
        // An intent extra type of 1 opens the message tab; any other value, or no intent, opens
        // tab 0.
        if (intent != null) {
            if (intent.getIntExtra("type", -1) == 1) {
                navMessage.setChecked(true);
                selectTab(3);
            } else {
                navLiveclub.setChecked(true);
                selectTab(0);
            }
        } else {
            navLiveclub.setChecked(true);
            selectTab(0);
        }

        // Bound after the first tab is selected, so updateUnreadCount does nothing before this
        // point.
        unreadCountText = (TextView)findViewById(R.id.tvUnreadCount);
    }

    /**
     * Runs the purchase check on every tab switch. Each call builds a new fragment and replaces
     * whatever is in the container, tagged with the tab's title string; setTitle either updates
     * the bar or stores the text for later.
     */
    private void selectTab(int type) {
        verifyPurchaseCleanup();

        currentTab = type;
        Fragment newFragment = null;
        String newTag = "";

        switch (type) {
            case 0:
                setTitle(R.string.main_title_liveclub);
                newFragment = LiveUserFragment.newInstance(3);
                newTag = getString(R.string.main_title_liveclub);
                break;

            case 1:
                setTitle(R.string.main_title_ixlefen);
                newFragment = new IxleFenFragment();
                newTag = getString(R.string.main_title_ixlefen);
                break;

            case 2:
                setTitle(R.string.main_title_moment);
                newFragment = new MomentFragment();
                newTag = getString(R.string.main_title_moment);
                break;

            case 3:
                setTitle(R.string.main_title_message);
                newFragment = new MessageListFragment();
                newTag = getString(R.string.main_title_message);
                break;

            case 4:
                setTitle(R.string.main_title_charge);
                newFragment = new ChargeFragment();
                newTag = getString(R.string.main_title_charge);
                break;

            default:
                break;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fm_container, newFragment, newTag);
        transaction.commit();
    }

    private void showProfileEventIfNeeded() {
        // Shown only for a profile with status 0 and no image URL, and only once the stored
        // day_after time has passed; with nothing stored the default 0 always qualifies. The
        // dialog opens after a 500 ms delay.
        if (app.myInfo.profileStatus == 0 &&
                app.myInfo.profileImageUrl.isEmpty()) {
            SharedPreferences pref = getSharedPreferences("profile_event_dialog", MODE_PRIVATE);
            long dayAfter = pref.getLong("day_after", 0);

            if (dayAfter < Calendar.getInstance().getTimeInMillis()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ProfileEventDialog.show(MainActivity.this);
                    }
                }, 500);
            }
        }
    }

    /**
     * Opens the tutorial whenever day_after lies in the past; with nothing stored, the default 0
     * makes it open on each launch.
     */
    private void showTutorialIfNeeded() {
        SharedPreferences pref = getSharedPreferences("tutorial", MODE_PRIVATE);

        long dayAfter = pref.getLong("day_after", 0);
        if (dayAfter < Calendar.getInstance().getTimeInMillis()) {
            Intent intent = new Intent(this, TutorialActivity.class);
            startActivity(intent);
        }
    }

    private void showNotices() {
        // Fetches up to 10 notices starting at offset 0; errors are ignored and show nothing.
        app.net.fetchNotices(this, app.myInfo.userId, 0, 10, new Net.ApiCallback() {
            @Override
            public void onError(int errorCode, String message) {
            }

            @Override
            public void onSuccess(Net.ApiResponse response) {
                Net.NoticeListResponse noticeResponse = (Net.NoticeListResponse) response;
                if (noticeResponse.notices.size() > 0) {
                    SharedPreferences pref = getSharedPreferences("notice", MODE_PRIVATE);
                    int count = pref.getInt("count", 0);
                    int lastNoticeId = pref.getInt("last_id", 0);
                    long dayAfter = pref.getLong("day_after", 0);
                    long now = Calendar.getInstance().getTimeInMillis();
                    // The dialog appears when the list size or the first notice's ID differs from
                    // the stored values, or when day_after has passed. For example, stored count 3
                    // and ID 17 against a new list of 3 headed by ID 18 shows it. Only count and
                    // ID are written here.
                    if (count != noticeResponse.notices.size() || lastNoticeId != noticeResponse.notices.get(0).id || dayAfter < now) {
                        SharedPreferences.Editor editor = getSharedPreferences("notice", MODE_PRIVATE).edit();
                        editor.putInt("count", noticeResponse.notices.size());
                        editor.putInt("last_id", noticeResponse.notices.get(0).id);
                        editor.commit();

                        NoticeDialog noticeDialog = new NoticeDialog(MainActivity.this, noticeResponse.notices);
                        noticeDialog.show();
                    }
                }
            }
        });
    }

    private void initDrawer(){
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Each opening refreshes the check-in dot and the header, so points changed in the
        // meantime show up.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                updateCheckinDot();
                updateNavHeader();
            }
            @Override
            public void onDrawerClosed(View drawerView) {
            }
            @Override
            public void onDrawerStateChanged(int newState) {
            }
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }
        });
        // These drawer views back updatePointViews and updateProfileImageView, so initDrawer has
        // to run in onCreate before onResume uses them.
        profileImage = (ImageView) drawerLayout.findViewById(R.id.iv_profile_image);
        pointText = (TextView) drawerLayout.findViewById(R.id.tvPoint);
        cashText = (TextView) drawerLayout.findViewById(R.id.tvCash);
        checkinDot = (ImageView) drawerLayout.findViewById(R.id.ivCheckinPossibleDot);

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.findViewById(R.id.btEditProfileImage).setOnClickListener(menuClickListener);
        navigationView.findViewById(R.id.btEditProfile).setOnClickListener(menuClickListener);
        navigationView.findViewById(R.id.nav_history).setOnClickListener(menuClickListener);
        navigationView.findViewById(R.id.nav_chulcheck).setOnClickListener(menuClickListener);
        navigationView.findViewById(R.id.nav_gift).setOnClickListener(menuClickListener);
        navigationView.findViewById(R.id.nav_share).setOnClickListener(menuClickListener);
        navigationView.findViewById(R.id.nav_facebook).setOnClickListener(menuClickListener);
        navigationView.findViewById(R.id.nav_qna).setOnClickListener(menuClickListener);
        navigationView.findViewById(R.id.nav_terms).setOnClickListener(menuClickListener);
        navigationView.findViewById(R.id.nav_help).setOnClickListener(menuClickListener);
        navigationView.findViewById(R.id.nav_about).setOnClickListener(menuClickListener);

        TextView facebookText =
                (TextView) drawerLayout.findViewById(R.id.tvFacebookShare);

        // nav_06 is filled once, at creation, with the stored share count.
        facebookText.setText(String.format(getString(R.string.nav_06), app.myInfo.facebookShareCount));
    }


    /**
     * The client carries the connection callbacks and failure listener declared below and only the
     * location API; onStart connects it.
     */
    protected synchronized void buildApiClient() {
        Log.i("MainActivity", "Building GoogleApiClient");

        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(connectionCallbacks)
                .addOnConnectionFailedListener(connectionFailedListener)
                .addApi(LocationServices.API)
                .build();
    }

    protected void createLocationRequest() {
        locationRequest = new LocationRequest();

        // Sets the desired interval for active location updates. This interval is
        // inexact. You may not receive updates at all if no location sources are available, or
        // you may receive them slower than requested. You may also receive updates faster than
        // requested if other applications are requesting location at a faster interval.
        locationRequest.setInterval(1800000 /*30 mins*/);

        // Sets the fastest rate for active location updates. This interval is exact, and your
        // application will never receive updates faster than this value.
        locationRequest.setFastestInterval(900000 /*15 mins*/);

        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * The settings request wraps locationRequest, so createLocationRequest must run first, as
     * initializeState does.
     */
    protected void buildSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        settingsRequest = builder.build();
    }

    /**
     * The callback for results of a location settings change request.
     */
    ResultCallback settingsResultCallback =
            new ResultCallback() {
        // SUCCESS starts updates at once. RESOLUTION_REQUIRED opens the system dialog, whose
        // answer returns under REQUEST_CHECK_SETTINGS. SETTINGS_CHANGE_UNAVAILABLE only logs.
        @Override
        public void onResult(Result locationSettingsResult) {
            final Status status = locationSettingsResult.getStatus();
            switch (status.getStatusCode()) {
                case LocationSettingsStatusCodes.SUCCESS:
                    Log.i("MainActivity", "All location settings are satisfied.");
                    startLocationUpdates();
                    break;
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    Log.i("MainActivity", "Location settings are not satisfied. Show the user a dialog to" +
                            "upgrade location settings ");

                    try {
                        // Show the dialog by calling startResolutionForResult(), and check the result
                        // in onActivityResult().
                        status.startResolutionForResult(MainActivity.this, REQUEST_CHECK_SETTINGS);
                    } catch (IntentSender.SendIntentException e) {
                        Log.i("MainActivity", "PendingIntent unable to execute request.");
                    }
                    break;
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    Log.i("MainActivity", "Location settings are inadequate, and cannot be " +
                            "fixed here. Dialog not created.");
                    break;
            }
        }
    };

    /**
     * Callbacks for the GoogleApiClient connection state.
     */
    GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle connectionHint) {
            Log.i("MainActivity", "Connected to GoogleApiClient");

            // Only when no location was restored is the last known fix read; it can be null when
            // no fix exists, and then updateLocation returns without sending.
            if (lastLocation == null) {
                lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);

                lastUpdatedTime = DateFormat.getTimeInstance().format(new Date());
                updateLocation();
            }
        }

        @Override
        public void onConnectionSuspended(int cause) {
            Log.i("MainActivity", "Connection suspended");
        }
    };

    /**
     * Needs a connected client and the request from createLocationRequest; the result status is
     * ignored.
     */
    protected void startLocationUpdates() {
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, locationListener)
                .setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {

                    }
                });
    }

    public void stopLocationUpdates() {
        // onPause calls this, possibly before the client has connected, so it returns early rather
        // than using a disconnected client.
        if (!apiClient.isConnected()) {
            return;
        }

        // It is a good practice to remove location requests when the activity is in a paused or
        // stopped state. Doing so helps battery performance and is especially
        // recommended in applications that request frequent location updates.
        LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, locationListener)
                .setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                    }
                });
    }

    /**
     * Callback that fires when the location changes.
     */
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Each new fix replaces lastLocation and goes straight to app.myInfo and the server.
            lastLocation = location;
            updateLocation();
        }
    };

    /**
     * Listener for connection failures.
     */
    GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult result) {
            Log.i("MainActivity", "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
        }
    };

    /**
     * Defaults are set before restoring so saved values can override them; the client, the request
     * and the settings request are then built in dependency order.
     */
    private void initializeState(Bundle savedInstanceState) {
        requestingLocationUpdates = false;
        lastUpdatedTime = "";

        restoreLocationState(savedInstanceState);

        buildApiClient();
        createLocationRequest();
        buildSettingsRequest();
    }

    private void restoreLocationState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.keySet().contains("requesting-location-updates")) {
                requestingLocationUpdates = savedInstanceState.getBoolean("requesting-location-updates");
            }

            if (savedInstanceState.keySet().contains("location")) {
                lastLocation = savedInstanceState.getParcelable("location");
            }

            if (savedInstanceState.keySet().contains("last-updated-time-string")) {
                lastUpdatedTime = savedInstanceState.getString("last-updated-time-string");
            }

            // Resends the restored location at once, and because lastLocation is then set,
            // onConnected skips reading the last known fix.
            updateLocation();
        }
    }


    /**
     * A count of 0 hides the badge, 1 to 99 show the number, and 100 or more show "+99"; for
     * example, 150 gives "+99". The work is posted through runOnUiThread, so listener callbacks
     * may call it from any thread.
     */
    public void updateUnreadCount() {
        if (unreadCountText != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int unreadCount = app.messageCounter.getUnreadCount();
                    if (unreadCount == 0) {
                        unreadCountText.setVisibility(View.INVISIBLE);
                    } else {
                        unreadCountText.setVisibility(View.VISIBLE);
                        String countText = unreadCount < 100 ?
                                Integer.toString(unreadCount) :
                                "+99";
                        unreadCountText.setText(countText);
                    }
                }
            });
        }
    }

    /**
     * A stored URL loads through the image loader; otherwise sex 0 shows the male placeholder and
     * any other value shows the female one.
     */
    void updateProfileImageView() {
        if (!StringUtils.isEmpty(app.myInfo.profileImageUrl)) {
            ImageLoader.getInstance().displayImage(app.myInfo.profileImageUrl, profileImage);

        } else {
            profileImage.setImageResource((app.myInfo.sex == 0) ?
                    R.drawable.user_male :
                    R.drawable.user_female
            );
        }
    }

    /**
     * Drawer lines read like "P : 1,234" and "C : 56" with locale grouping; the toolbar copy, bold
     * and underlined, appears only once setupActionBar has bound it.
     */
    void updatePointViews() {
        pointText.setText(String.format("P : %s",
                NumberFormat.getNumberInstance().format(app.myInfo.point)));

        cashText.setText(String.format("C : %s",
                NumberFormat.getNumberInstance().format(app.myInfo.cash)));

        if (toolbarPointText != null) {
            toolbarPointText.setText(new SpanUtils()
                    .append(String.format("P : %s",
                            NumberFormat.getNumberInstance().format(app.myInfo.point)))
                    .setUnderline()
                    .setBold()
                    .create());
        }
    }

    /**
     * The button shows under the same test as showProfileEventIfNeeded: status 0 and an empty
     * image URL. The icon's drawable must be an AnimationDrawable, and it animates only while
     * visible.
     */
    void updateEventButton() {
        eventLayout.setVisibility((app.myInfo.profileStatus == 0 &&
                app.myInfo.profileImageUrl.isEmpty()) ? View.VISIBLE : View.INVISIBLE);

        eventLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProfileEventDialog.show(MainActivity.this);
            }
        });

        AnimationDrawable eventAnim = (AnimationDrawable) eventIcon.getDrawable();

        if (eventLayout.getVisibility() == View.VISIBLE) {
            eventIcon.setVisibility(View.VISIBLE);
            eventAnim.start();

        } else {
            eventIcon.setVisibility(View.INVISIBLE);
            eventAnim.stop();
        }
    }

    /**
     * Slides the menu down by its own height and sets GONE only when the slide ends; onBackPressed
     * checks for GONE to bring it back.
     */
    public void hideBottomMenu() {
        bottomMenu.animate()
                .translationY(bottomMenu.getHeight())
                .setInterpolator(new AccelerateInterpolator(2))
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        bottomMenu.setVisibility(View.GONE);
                    }
                })
                .start();
    }

    /**
     * The menu becomes visible as the slide begins, so it can be seen moving back to its resting
     * place.
     */
    public void showBottomMenu() {
        bottomMenu.animate()
                .translationY(0)
                .setInterpolator(new DecelerateInterpolator(2))
                .withStartAction(new Runnable() {
                    @Override
                    public void run() {
                        bottomMenu.setVisibility(View.VISIBLE);
                    }
                })
                .start();
    }

    @Override
    public void setTitle(int resId) {
        title = getString(resId);
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
