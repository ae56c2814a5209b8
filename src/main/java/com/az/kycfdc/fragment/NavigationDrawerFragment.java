/*
 * Flow: onAttach takes the host as the NavigationDrawerCallbacks and onCreate selects section 0.
 * setUp must run before open() and registers the reload on every opening. userInfoThread posts the
 * stored token to /user/getinfo; its callback runs off the main thread and passes the result as
 * message 1 (error text) or 2 (user data) to the handler. The handler stores the user in
 * PreferenceClass, and showUser reads it back from there, so the preferences are the only state
 * shared between the network reply and the views.
 */
package com.az.kycfdc.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.az.kycfdc.R;
import com.az.kycfdc.activity.CoilingActivity;
import com.az.kycfdc.activity.CouponActivity;
import com.az.kycfdc.activity.CreditHistoryActivity;
import com.az.kycfdc.activity.FeedbackActivity;
import com.az.kycfdc.activity.MyWalletActivity;
import com.az.kycfdc.activity.PersonalSettingActivity;
import com.az.kycfdc.tool.PreferenceClass;
import com.az.kycfdc.url.HttpURL;
import com.bumptech.glide.Glide;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The drawer of the home screen: the user's page. It shows the stored user, reloads the profile
 * and balance from /user/getinfo whenever it opens (and after a ride is charged), and leads to the
 * user's screens.
 */
public class NavigationDrawerFragment extends Fragment implements View.OnClickListener {

    /**
     * Must be implemented by the host activity, which gets told which section to show.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;
    private ImageView imagePortrait;
    private TextView textName;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement NavigationDrawerCallbacks.
        mCallbacks = (NavigationDrawerCallbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host's first section is the map.
        mCallbacks.onNavigationDrawerItemSelected(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        imagePortrait = (ImageView) view.findViewById(R.id.drawer_portrait);
        textName = (TextView) view.findViewById(R.id.drawer_name);
        // Each of these six rows opens a screen through onClick; a new row needs both its id here
        // and a case there.
        for (int id : new int[]{R.id.drawer_user, R.id.drawer_wallet, R.id.drawer_coupon, R.id.drawer_credit,
                R.id.drawer_coiling, R.id.drawer_feedback}) {
            view.findViewById(id).setOnClickListener(this);
        }
        // Shows the stored values at once, before any network reply arrives.
        showUser();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the preferences again so values stored while the fragment was not resumed show on
        // return.
        showUser();
    }

    /**
     * Until this runs, mDrawerLayout and mFragmentContainerView are null, so open() depends on it.
     * The listener fires a reload each time the drawer finishes opening.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                userInfoThread();
            }
        });
    }

    public void open() {
        mDrawerLayout.openDrawer(mFragmentContainerView);
    }

    /** A ride has been charged: the stored balance is stale. */
    public void stopCharging() {
        userInfoThread();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onClick(View v) {
        Class<?> screen = null;
        switch (v.getId()) {
            case R.id.drawer_user:
                screen = PersonalSettingActivity.class;
                break;
            case R.id.drawer_wallet:
                screen = MyWalletActivity.class;
                break;
            case R.id.drawer_coupon:
                screen = CouponActivity.class;
                break;
            case R.id.drawer_credit:
                screen = CreditHistoryActivity.class;
                break;
            case R.id.drawer_coiling:
                screen = CoilingActivity.class;
                break;
            case R.id.drawer_feedback:
                screen = FeedbackActivity.class;
                break;
        }
        startActivity(new Intent(getActivity(), screen));
    }

    private void showUser() {
        PreferenceClass preference = PreferenceClass.getInstance(getActivity());
        // With no nickname stored, the masked phone number is shown instead.
        if (preference.getNickName("").equals("")) {
            // Masks the middle four of an 11-digit number, e.g. "13812345678" → "138****5678". A
            // number that does not match three, four and four digits in a row stays unmasked.
            textName.setText(preference.getUserPn("").replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
        } else
            textName.setText(preference.getNickName(""));
        // Glide shows head_portrait when the stored picture cannot be loaded.
        Glide.with(this).load(preference.getPicUrl("")).error(R.drawable.head_portrait).into(imagePortrait);
    }

    /** Stores the user of a /user/getinfo or login reply. */
    public static void saveUser(Context context, JSONObject data) throws JSONException {
        PreferenceClass preference = PreferenceClass.getInstance(context);
        preference.setUserPn(data.getString("phone"));
        preference.setNickName(data.optString("nick_name"));
        preference.setPicUrl(data.optString("pic_url"));
        preference.setAuthStatus(data.getString("auth_status"));
        preference.setRealNameStatus(data.getString("real_name_status"));
        preference.setAmount(data.getJSONObject("amount").getString("amount"));
    }

    private void userInfoThread() {
        // The request body is just {"token": <stored token>}.
        String requestUrl = HttpURL.API + "/user/getinfo";
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("token", PreferenceClass.getInstance(getActivity()).getToken(""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        OkHttpClient client = new OkHttpClient();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(JSON, jsonObj.toString());
        Request request = new Request.Builder().url(requestUrl).post(requestBody).build();
        Call call = client.newCall(request);
        // enqueue runs the callback on an OkHttp worker thread, so nothing here touches views;
        // everything goes through the handler.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.obtainMessage(1, "网络异常").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                Log.e("http", str);
                try {
                    JSONObject object = new JSONObject(str);
                    // "00" means success and the data object becomes message 2. Any other state
                    // passes state_info on to be toasted, which is "" when the key is absent.
                    if (object.optString("state").equals("00")) {
                        handler.obtainMessage(2, object.getJSONObject("data")).sendToTarget();
                    } else {
                        handler.obtainMessage(1, object.optString("state_info")).sendToTarget();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.obtainMessage(1, "网络异常").sendToTarget();
                }
            }
        });
    }

    /** Message 1 toasts obj; message 2 stores the user in obj and shows it. */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply that arrives after the fragment has left its activity is dropped, since
            // there is no context for a toast or for the preferences.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    try {
                        // If saving stops partway, showUser still runs and shows whatever was
                        // stored.
                        saveUser(getActivity(), (JSONObject) msg.obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    showUser();
                    break;
            }
        }
    };
}
