/*
 * Wraps every server call as a JSON POST. Each public method packs its arguments with params, post
 * queues call on a thread pool, call performs the HTTP exchange and parses the reply into the
 * ApiResponse subclass passed in, and deliver hands the outcome to the main-thread handler.
 * Transport failures become ERROR_NETWORK, unreadable replies become ERROR_RESPONSE, and a nonzero
 * server code passes through with the server's message. Calls are independent, so their callbacks
 * can arrive in any order.
 */
package com.ixlefen.meeting.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.ixlefen.meeting.R;
import com.ixlefen.meeting.data.MomentInfo;
import com.ixlefen.meeting.data.NoticeInfo;
import com.ixlefen.meeting.data.TalkInfo;
import com.ixlefen.meeting.data.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's server API. Each call posts a JSON object to server_url + the call's name on a
 * background thread; the answer is a JSON object whose "code" is 0 on success, or else the
 * server's error code with its "message". The callback runs on the main thread.
 */
public class Net {
    /**
     * Local codes for failures before a server code could be read; uploadImages also uses -102 for
     * an image file it cannot read.
     */
    public static final int ERROR_NETWORK = -100;
    public static final int ERROR_RESPONSE = -101;

    /**
     * Static copy of server_url, rewritten by every Net constructor.
     */
    public static String websiteUrl = "";

    /**
     * Exactly one of the two methods runs per delivered call, always on the main thread. onSuccess
     * receives the subclass named in that call, so callers cast to it.
     */
    public interface ApiCallback {
        void onError(int errorCode, String message);
        void onSuccess(ApiResponse response);
    }

    /**
     * Base reply. call fills code and message and then calls read; the empty read suits calls
     * whose reply carries nothing else.
     */
    public static class ApiResponse {
        /**
         * Always 0 on objects that reach onSuccess, since a nonzero code never builds a response.
         */
        public int code;
        public String message;

        void read(JSONObject json) throws JSONException {
        }
    }

    /**
     * Also the reply type of facebookShare and the three refund calls. point and cash are
     * required; a missing one fails the whole call with ERROR_RESPONSE.
     */
    public static class CheckinResponse extends ApiResponse {
        public int point;
        public int cash;

        void read(JSONObject json) throws JSONException {
            point = json.getInt("point");
            cash = json.getInt("cash");
        }
    }

    public static class ProfileResponse extends ApiResponse {
        public UserInfo user;

        /**
         * The user object is required, and inside it parseUser requires only userId.
         */
        void read(JSONObject json) throws JSONException {
            user = parseUser(json.getJSONObject("user"));
        }
    }

    public static class ImageUploadResponse extends ApiResponse {
        public List<String> imageUrls = new ArrayList<>();

        void read(JSONObject json) throws JSONException {
            // A missing imageUrls array throws here and fails the whole upload with
            // ERROR_RESPONSE.
            JSONArray array = json.getJSONArray("imageUrls");
            for (int i = 0; i < array.length(); i++) {
                imageUrls.add(array.getString(i));
            }
        }
    }

    public static class ChargeResponse extends ApiResponse {
        public int point;
        public int amount;

        void read(JSONObject json) throws JSONException {
            point = json.getInt("point");
            amount = json.getInt("amount");
        }
    }

    public static class NoticeListResponse extends ApiResponse {
        public List<NoticeInfo> notices = new ArrayList<>();

        void read(JSONObject json) throws JSONException {
            JSONArray array = json.getJSONArray("notices");
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                NoticeInfo notice = new NoticeInfo();
                notice.id = o.getInt("id");
                // Each notice must carry an id; a missing title or content becomes an empty string
                // through optString.
                notice.title = o.optString("title");
                notice.content = o.optString("content");
                notices.add(notice);
            }
        }
    }

    /**
     * Reply type of both liveUsers and neighbours.
     */
    public static class UserListResponse extends ApiResponse {
        public List<UserInfo> users = new ArrayList<>();

        void read(JSONObject json) throws JSONException {
            JSONArray array = json.getJSONArray("users");
            for (int i = 0; i < array.length(); i++) {
                users.add(parseUser(array.getJSONObject(i)));
            }
        }
    }

    public static class TalkListResponse extends ApiResponse {
        public List<TalkInfo> talks = new ArrayList<>();

        void read(JSONObject json) throws JSONException {
            JSONArray array = json.getJSONArray("talks");
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                TalkInfo talk = new TalkInfo();
                // talkId and user are required. A talk without imageUrls gets a zero-length array
                // from parseStrings rather than null.
                talk.talkId = o.getInt("talkId");
                talk.user = parseUser(o.getJSONObject("user"));
                talk.content = o.optString("content");
                talk.imageUrls = parseStrings(o.optJSONArray("imageUrls"));
                talk.createdAt = o.optString("createdAt");
                talks.add(talk);
            }
        }
    }

    public static class MomentListResult extends ApiResponse {
        public List<MomentInfo> moments = new ArrayList<>();

        void read(JSONObject json) throws JSONException {
            JSONArray array = json.getJSONArray("moments");
            for (int i = 0; i < array.length(); i++) {
                moments.add(parseMoment(array.getJSONObject(i)));
            }
        }
    }

    public static class MomentResult extends ApiResponse {
        public MomentInfo moment;

        void read(JSONObject json) throws JSONException {
            moment = parseMoment(json.getJSONObject("moment"));
        }
    }

    /** One user's state in a ReadStatusResponse. The flags are "Y" or "N". */
    public static class StatusItem {
        public int userId;
        public int status;
        /**
         * Kept as the raw strings, unlike UserInfo, whose flags parseUser turns into booleans.
         */
        public String statusFlag;
        public String subStatusFlag;
    }

    public static class ReadStatusResponse extends ApiResponse {
        public List<StatusItem> items = new ArrayList<>();

        void read(JSONObject json) throws JSONException {
            JSONArray array = json.getJSONArray("items");
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                StatusItem item = new StatusItem();
                item.userId = o.getInt("userId");
                item.status = o.getInt("status");
                // getString makes both flags required on every item, so one item lacking a flag
                // fails the whole reply.
                item.statusFlag = o.getString("statusFlag");
                item.subStatusFlag = o.getString("subStatusFlag");
                items.add(item);
            }
        }
    }

    public static class PointResponse extends ApiResponse {
        public int point;
        public int bonusPoint;
        public boolean alreadyCharged;

        void read(JSONObject json) throws JSONException {
            point = json.getInt("point");
            bonusPoint = json.getInt("bonusPoint");
            // All three fields are required; a missing one throws and fails the call.
            alreadyCharged = json.getBoolean("alreadyCharged");
        }
    }

    private final String serverUrl;
    /**
     * Bound to the main looper, so deliver runs callbacks on the UI thread whichever worker
     * finished.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A cached pool gives each queued call an idle or a new thread, so several requests can run at
     * once and finish out of order.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public Net(Context context) {
        // The call name is appended to this value without a separator, so serverUrl + "checkin" is
        // used as is and any slash must already be part of server_url.
        serverUrl = context.getString(R.string.server_url);
        websiteUrl = serverUrl;
    }

    public void checkin(Context context, int userId, ApiCallback callback) {
        post("checkin", params("userId", userId), CheckinResponse.class, callback);
    }

    public void requestFacebookShare(Context context, int userId, ApiCallback callback) {
        post("facebookShare", params("userId", userId), CheckinResponse.class, callback);
    }

    public void sendLocation(Context context, int userId, float latitude, float longitude, ApiCallback callback) {
        // The floats are boxed and written as JSON numbers.
        post("location", params("userId", userId, "latitude", latitude, "longitude", longitude), ApiResponse.class, callback);
    }

    public void updateProfile(Context context, int userId, String imageUrl, ApiCallback callback) {
        post("updateProfile", params("userId", userId, "imageUrl", imageUrl), ProfileResponse.class, callback);
    }

    /**
     * Sends the image files, base64 encoded; the answer holds their URLs in the same order.
     */
    public void uploadImages(final Context context, final int type, final String[] imagePaths, final ApiCallback callback) {
        // Files are read on the worker thread too, and call then runs directly on that same thread
        // rather than through post.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                JSONArray images = new JSONArray();
                try {
                    for (String path : imagePaths) {
                        // Each file is read whole into memory and encoded without line breaks, so
                        // every image becomes one JSON string; readAll closes the stream.
                        images.put(Base64.encodeToString(readAll(new FileInputStream(path)), Base64.NO_WRAP));
                    }
                } catch (IOException e) {
                    // Any unreadable path aborts the whole batch before a request is sent.
                    deliver(callback, -102, "이미지 파일을 읽을 수 없습니다.", null);
                    return;
                }
                call("uploadImages", params("type", type, "images", images), ImageUploadResponse.class, callback);
            }
        });
    }

    public void verifyReceipt(Context context, int userId, String productId, String orderId, String purchaseData, String signature, ApiCallback callback) {
        post("verifyReceipt", params("userId", userId, "productId", productId, "orderId", orderId,
                "purchaseData", purchaseData, "signature", signature), ChargeResponse.class, callback);
    }

    public void logExit(Context context, int userId, String deviceId, boolean pushEnabled, ApiCallback callback) {
        post("logExit", params("userId", userId, "deviceId", deviceId, "pushEnabled", pushEnabled), ApiResponse.class, callback);
    }

    public void fetchNotices(Context context, int userId, int offset, int limit, ApiCallback callback) {
        post("notices", params("userId", userId, "offset", offset, "limit", limit), NoticeListResponse.class, callback);
    }

    /**
     * @param status -1 for any status
     * @param sex -1 for both, else 0 male, 1 female
     * @param area -1 for the whole world, else the area code (6: domestic)
     * @param sort 0 ranking, 1 latest
     */
    public void getLiveUserList(Context context, int userId, int status, int sex, int area, int sort, int offset, int limit, ApiCallback callback) {
        post("liveUsers", params("userId", userId, "status", status, "sex", sex, "area", area, "sort", sort,
                "offset", offset, "limit", limit), UserListResponse.class, callback);
    }

    /**
     * @param type the waiting room tab: -1 everyone, else 0 male, 1 female
     * @param countryCode "" for every country
     */
    public void getNeighbourList(Context context, int userId, int type, String countryCode, int offset, int limit, ApiCallback callback) {
        post("neighbours", params("userId", userId, "type", type, "countryCode", countryCode,
                "offset", offset, "limit", limit), UserListResponse.class, callback);
    }

    /**
     * @param type the talk type, 0 for every type
     */
    public void getTalkList(Context context, int userId, int type, int offset, int limit, ApiCallback callback) {
        post("talks", params("userId", userId, "type", type, "offset", offset, "limit", limit), TalkListResponse.class, callback);
    }

    public void deleteTalk(Context context, int userId, int talkId, ApiCallback callback) {
        post("deleteTalk", params("userId", userId, "talkId", talkId), ApiResponse.class, callback);
    }

    /**
     * One filter applies at a time.
     * @param category -1 none, 0 every category, else that category
     * @param area 0 none, 1 writers of my country, 2 writers of other countries
     * @param friend 0 none, 1 my own moments, 2 the moments of friendIds ("3,8,12")
     */
    public void getMoments(Context context, int userId, int category, int area, int friend, String friendIds, int offset, int limit, ApiCallback callback) {
        post("moments", params("userId", userId, "category", category, "area", area, "friend", friend,
                "friendIds", friendIds, "offset", offset, "limit", limit), MomentListResult.class, callback);
    }

    public void getMoment(Context context, int userId, int momentId, ApiCallback callback) {
        post("moment", params("userId", userId, "momentId", momentId), MomentResult.class, callback);
    }

    public void deleteMoment(Context context, int userId, int momentId, ApiCallback callback) {
        post("deleteMoment", params("userId", userId, "momentId", momentId), ApiResponse.class, callback);
    }

    /**
     * @param targetIds comma-separated user ids, e.g. "0,12,34"; ids of no user are left out
     */
    public void getReadStatus(Context context, int userId, String targetIds, ApiCallback callback) {
        post("readStatus", params("userId", userId, "targetIds", targetIds), ReadStatusResponse.class, callback);
    }

    public void getMyPoint(Context context, int userId, ApiCallback callback) {
        post("myPoint", params("userId", userId), PointResponse.class, callback);
    }

    public void reportUser(Context context, boolean isReport, int userId, int targetId, String reason, String detail, ApiCallback callback) {
        post("report", params("isReport", isReport, "userId", userId, "targetId", targetId, "reason", reason,
                "detail", detail), ApiResponse.class, callback);
    }

    /**
     * Mails a code to the address. Error 100: the address is verified already.
     */
    public void requestEmailVerify(Context context, int userId, String email, ApiCallback callback) {
        post("emailVerify", params("userId", userId, "email", email), ApiResponse.class, callback);
    }

    public void verifyEmailCode(Context context, int userId, String email, String code, ApiCallback callback) {
        post("emailCode", params("userId", userId, "email", email, "code", code), ApiResponse.class, callback);
    }

    public void requestGiftRefund(Context context, int userId, String email, int coupon, ApiCallback callback) {
        // The coupon argument is sent under the key amount.
        post("giftRefund", params("userId", userId, "email", email, "amount", coupon), CheckinResponse.class, callback);
    }

    public void requestPaypalRefund(Context context, int userId, String email, int coupon, ApiCallback callback) {
        post("paypalRefund", params("userId", userId, "email", email, "amount", coupon), CheckinResponse.class, callback);
    }

    public void requestBankRefund(Context context, int userId, String holder, String phoneNumber, String citizenId,
                                  String address, String bank, String accountNumber, int cash, ApiCallback callback) {
        // cash is sent under amount, the same key the gift and PayPal refunds use.
        post("bankRefund", params("userId", userId, "holder", holder, "phoneNumber", phoneNumber, "citizenId", citizenId,
                "address", address, "bank", bank, "accountNumber", accountNumber, "amount", cash), CheckinResponse.class, callback);
    }

    /**
     * Only userId is required; optString and optInt give empty strings and 0 for missing fields. A
     * flag is true only for exactly "Y", so "N", "y" or a missing flag all give false.
     */
    static UserInfo parseUser(JSONObject o) throws JSONException {
        UserInfo user = new UserInfo();
        user.userId = o.getInt("userId");
        user.nickname = o.optString("nickname");
        user.imageUrl = o.optString("imageUrl");
        user.gender = o.optInt("gender");
        user.countryCode = o.optString("countryCode");
        user.countryName = o.optString("countryName");
        user.motto = o.optString("motto");
        user.status = o.optInt("status");
        user.statusFlag = "Y".equals(o.optString("statusFlag"));
        user.subStatusFlag = "Y".equals(o.optString("subStatusFlag"));
        return user;
    }

    static MomentInfo parseMoment(JSONObject o) throws JSONException {
        MomentInfo moment = new MomentInfo();
        // id and user are required; content and createdAt default to empty strings.
        moment.id = o.getInt("id");
        moment.user = parseUser(o.getJSONObject("user"));
        moment.content = o.optString("content");
        moment.imageUrls = parseStrings(o.optJSONArray("imageUrls"));
        moment.createdAt = o.optString("createdAt");
        return moment;
    }

    static String[] parseStrings(JSONArray array) throws JSONException {
        // A null array, which optJSONArray returns for a missing key, yields a zero-length array,
        // so callers never get null.
        String[] strings = new String[array == null ? 0 : array.length()];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = array.getString(i);
        }
        return strings;
    }

    /**
     * Takes alternating key and value arguments: keys must be Strings and the count even. For
     * example, params("userId", 5, "type", 0) gives {"userId":5,"type":0}.
     */
    private static JSONObject params(Object... keyValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                // A null value is stored as JSONObject.NULL, so the key is still sent; putting
                // plain null would remove the key instead.
                json.put((String) keyValues[i], keyValues[i + 1] == null ? JSONObject.NULL : keyValues[i + 1]);
            }
        } catch (JSONException e) {
            // Rethrown unchecked on the caller's thread, before anything is queued, so the public
            // methods need no try block.
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    private void post(final String name, final JSONObject params, final Class<? extends ApiResponse> type, final ApiCallback callback) {
        // Returns at once; all network work and parsing happen in call on a pool thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                call(name, params, type, callback);
            }
        });
    }

    /**
     * Runs on the background thread.
     */
    private void call(String name, JSONObject params, Class<? extends ApiResponse> type, ApiCallback callback) {
        String body;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + name).openConnection();
            // The connection may take up to 10 s and each read up to 30 s; a timeout is an
            // IOException and ends as ERROR_NETWORK.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            // Sent as UTF-8 bytes to match the charset declared in Content-Type.
            out.write(params.toString().getBytes("UTF-8"));
            out.close();
            // 4xx and 5xx replies are read from the error stream, so a JSON body sent with, for
            // example, status 500 still reaches the code check below.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            body = new String(readAll(in), "UTF-8");
            connection.disconnect();
        } catch (IOException e) {
            deliver(callback, ERROR_NETWORK, "서버에 연결할 수 없습니다. 잠시 후 다시 시도해 주세요.", null);
            return;
        }
        try {
            // A body that is not JSON, or that lacks code, falls into the catch and becomes
            // ERROR_RESPONSE.
            JSONObject json = new JSONObject(body);
            int code = json.getInt("code");
            String message = json.optString("message");
            // Any nonzero code, such as 100 from emailVerify, goes to onError with the server's
            // message and no response object.
            if (code != 0) {
                deliver(callback, code, message, null);
                return;
            }
            // Reflection needs a no-argument constructor, which the nested public static classes
            // have implicitly; failures here also become ERROR_RESPONSE.
            ApiResponse response = type.newInstance();
            response.code = code;
            response.message = message;
            // read runs after code and message are set. Any missing required field throws
            // JSONException and turns the whole call into ERROR_RESPONSE.
            response.read(json);
            deliver(callback, 0, message, response);
        } catch (JSONException | InstantiationException | IllegalAccessException e) {
            deliver(callback, ERROR_RESPONSE, "서버의 응답을 읽을 수 없습니다.", null);
        }
    }

    private void deliver(final ApiCallback callback, final int code, final String message, final ApiResponse response) {
        // A null callback discards the outcome, but the request has still been sent.
        if (callback == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Success is signalled by a non-null response rather than by code, so every error
                // path passes null.
                if (response != null) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(code, message);
                }
            }
        });
    }

    /**
     * Drains the stream in 8 KB chunks and closes it in every case, including when a read fails.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        try {
            while ((n = in.read(buffer)) != -1)
                out.write(buffer, 0, n);
        } finally {
            in.close();
        }
        return out.toByteArray();
    }
}
