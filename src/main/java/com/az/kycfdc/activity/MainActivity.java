/*
 * Runs the app's main map screen: an activity that holds a navigation drawer, and a nested
 * fragment that shows nearby bikes and parking fences on an AMap map and drives a ride from that
 * map. OkHttp requests and WebSocket replies arrive in callbacks, and those callbacks hand their
 * results to the fragment's Handler as numbered messages, which update the views. Camera moves,
 * marker taps and button clicks start the requests. Ride commands such as return, temporary lock
 * and find-by-sound go out as hand-built JSON strings on the one static socket. Static fields (the
 * token, the socket, the heartbeat flag and the marker flag) are shared by every fragment
 * instance, and a new fragment closes any socket an earlier one left open.
 */
package com.az.kycfdc.activity;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.az.kycfdc.R;
import com.az.kycfdc.bean.BikeRiding;
import com.az.kycfdc.fragment.NavigationDrawerFragment;
import com.az.kycfdc.overlay.WalkRouteOverlay;
import com.az.kycfdc.tool.AMapUtil;
import com.az.kycfdc.tool.DialogUtils;
import com.az.kycfdc.tool.LogUtils;
import com.az.kycfdc.tool.PreferenceClass;
import com.az.kycfdc.tool.RCrash;
import com.az.kycfdc.tool.UpdateAppManager;
import com.az.kycfdc.url.HttpURL;
import com.az.kycfdc.view.CourseDialog;
import com.bumptech.glide.Glide;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.callback.DataCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;
import com.thinkcool.circletextimageview.CircleTextImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the drawer and hands it this activity as the selection callback. Each selection swaps a
 * fresh PlaceholderFragment into R.id.container, so all map, socket and network setup lives in the
 * fragment.
 */
public class MainActivity extends BaseActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Static so that the static nested fragment can open the drawer and call stopCharging on it.
     * It holds the drawer from the most recent onCreate.
     */
    private static NavigationDrawerFragment mNavigationDrawerFragment;
    /** The nearby screen's shared timer, which the older reservation screen cancels. */
    public static java.util.Timer timer;
    public static java.util.TimerTask timerTask;
    long waitTime = 2000;//两次返回键时间间隔
    /**
     * Time in ms of the last back press that showed the exit toast. It starts at 0, so the first
     * press always gives currentTime - 0 >= 2000 and shows the toast instead of exiting.
     */
    long touchTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制为竖屏
        setContentView(R.layout.activity_main);
        // Runs after setContentView, so the views and fragment that activity_main inflates already
        // exist when the drawer is looked up and set up.
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getFragmentManager().findFragmentById(R.id.navigation_drawer);

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));

        // The callback given to RCrash only writes the throwable's full stack trace to LogUtils'
        // debug log.
        RCrash.install((thread, throwable) -> {
            LogUtils.d(Log.getStackTraceString(throwable));
        });
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {

        // Every selection builds a new fragment rather than reusing one, so its onCreateView
        // reruns map setup, loading and the socket start. The section number is position + 1, so
        // position 0 gives section 1.
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.container, PlaceholderFragment.newInstance(position + 1))
                .commit();
    }

    /**
     * Receives the section number from the fragment's onAttach and does nothing with it.
     */
    public void onSectionAttached(int number) {

    }

    /**
     * Exits on two back presses within waitTime. Example: a press at 10,000 ms shows the toast and
     * stores 10,000. A press at 11,500 ms gives 1,500 < 2,000, so the activity finishes and the
     * process ends. A press at 12,500 ms instead gives 2,500 >= 2,000, so the toast shows again
     * and the stored time moves forward.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {//双击退出程序
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && KeyEvent.KEYCODE_BACK == keyCode) {
            long currentTime = System.currentTimeMillis();

            if ((currentTime - touchTime) >= waitTime) {
                Toast.makeText(MainActivity.this, "再按一次退出", Toast.LENGTH_SHORT).show();
                touchTime = currentTime;
            } else {
                finish();
                System.exit(0);//虚拟机结束运行
                onDestroy();
            }
            // Returning true consumes the back key, so the default handling in super never
            // finishes the activity on a single press.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The map fragment. Its Handler is the one place where results from OkHttp and socket
     * callbacks turn into view changes, and onClick serves every clickable view in the layout.
     * Walking-route results arrive through RouteSearch.OnRouteSearchListener. Static fields here
     * are shared by every instance of the class, so a second instance sees the first one's socket
     * and flags.
     */
    public static class PlaceholderFragment extends Fragment implements View.OnClickListener, RouteSearch.OnRouteSearchListener {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";
        /**
         * Static so the static setImageGift can change its icon from outside the fragment.
         */
        private static ImageView imageGift;
        /**
         * The login token, reread from preferences in onCreateView, onResume and the prompt click.
         * An empty string is treated as logged out throughout, and it is also sent to the socket
         * URL and the requests.
         */
        private static String token;
        /**
         * Records a setImageGift call made before imageGift existed. initFragmentView applies the
         * red icon when it sees this set.
         */
        private static Boolean isImageGift = false;
        /**
         * Public and static so setIcon can load an avatar into it with Glide.
         */
        public static CircleTextImageView imgHome;
        private ImageView imgArrow;
        private ImageView imageLamp;
        private ImageView imageTing;
        private LinearLayout linearPaoma;
        private ImageView imageVoice;
        private ImageView imgService;
        private ImageView imgScanning;
        private ImageView imgLocation;
        private RelativeLayout linearBickInformation;
        private TextView textBatt;
        private TextView textTing;
        private TextView textMin;
        private TextView textM;
        private TextView textBatt2;
        private LinearLayout linearBikeBottom;
        private LinearLayout linearBikeDetailed;
        private TextView textLock;
        private TextView textPrompt;
        private TextView textBikeQr;
        private TextView textUseTime;
        private TextView textBikeLoca;
        private TextView textSelected;
        private TextView textDistance;
        private TextView textUsePrice;
        private TextView textBikeBatt;
        private TextView textOmPrice;
        private TextView textOmPriceMin;
        private TextView textBikeStatus;
        private TextView textBikeDistance;
        private TextView textTemporaryLock;
        private TextView textPaoma;
        private TextView textRed;
        /**
         * The single live ride socket, shared statically. It is null when no socket is open, and
         * every sender checks for null before send.
         */
        public static WebSocket myWebSocket;
        private ImageView imageSelected;
        //地图
        private AMap aMap = null;
        private UiSettings mUiSettings;//定义一个UiSettings对象
        private MapView mMapView = null;
        private LatLng oldLatLng;//屏幕区域移动定位点
        private LatLng newChageLatLng;//屏幕区域移动完成后定位点
        /**
         * Bike markers added by setbikeMarkerIcon. clearMarkers removes from the map only those
         * whose object is a String, then empties the list.
         */
        private List<Marker> mapMarkers;//地图上所有marker
        private Marker addMarker;//单车图标
        /**
         * The pin fixed at the screen centre. addMarkerInScreenCenter creates it again after each
         * aMap.clear(), and a bike-marker tap removes it.
         */
        private Marker screenMarker = null;//中心点图标
        /**
         * True in bike mode (text_selected) and false in parking mode (text_ting). It decides
         * whether a camera move or map reset loads nearby bikes or only fences.
         */
        private Boolean isOnCick = true; //  是否点击选中
        /**
         * A bike-marker tap sets it false so that later camera moves do not reload bikes over the
         * route. setInitializationAmap sets it back to true.
         */
        public static Boolean isOnMarker = true;// 地图是否是未点击marker状态
        /**
         * Heartbeat sequence number. Connecting adds 1 and sends it, each delayed ping adds 1
         * more, and case 4 resets it to 0 before a reconnect, so a new session starts again at 1.
         */
        private long webSeq;
        /**
         * Turning it false stops both the ping chain in case 3 and the reconnect in case 4. That
         * is why every deliberate close sets it false first.
         */
        public static Boolean isSeq = true;//返回0时改为false
        /**
         * Reconnect delay in ms for case 4. From 0 it becomes 1000, and after that it doubles:
         * 1000, 2000, 4000, 8000, 16000, 32000. The next value, 64000, is not below 64000, so
         * after six failed tries no further retry is scheduled. A successful connect sets it to
         * 1000, and a "/socket/conn" reply with state 00 sets it to 0.
         */
        private int webSeqTime = 0;
        private String strWord;
        private String advertisement_url;
        /**
         * Banner status from the advertisement request. onResume shows the marquee and the banner
         * click opens advertisement_url only when it is 1.
         */
        private int strStatus;
        /**
         * False until the first bike-marker tap since the last map reset. While it is false,
         * camera moves keep updating gunLatLng. Once it is true, later route searches start from
         * the saved gunLatLng instead of the current centre.
         */
        private boolean isLine = false;
        /**
         * True only until the first camera settle that loads data. After that,
         * onCameraChangeFinish reloads bikes only after a move of more than 500 m.
         */
        private boolean is500 = true;
        /**
         * Also becomes the walking-route start point and the point the map animates back to when a
         * marker is dismissed.
         */
        private LatLng gunLatLng;//获取最后一次移动定点
        //    想要自定义小蓝点的样式需要如下方法：
        private MyLocationStyle myLocationStyle;
        //路径
        private RouteSearch routeSearch;
        private WalkRouteOverlay rideRouteOverlay;
        /**
         * Alpha 0 in both colours, so the location accuracy circle's border and fill draw fully
         * transparent.
         */
        private final int STROKE_COLOR = Color.argb(0, 3, 145, 255);
        private final int FILL_COLOR = Color.argb(0, 0, 0, 180);
        /**
         * Deposit and real-name states read from preferences. The value "-1" marks that step as
         * not done, and scanning is allowed only when both are "0".
         */
        private String authStatus;
        private String realNameStatus;
        /**
         * Balance parsed as an int from preferences with default "0". Scanning needs it to be
         * above 0.
         */
        private int amount;
        /**
         * True while the detail panel is at translation 0 with the arrow unrotated. Each img_arrow
         * click flips it and animates the other way, and setAnimatorInitial puts the panel back to
         * this state.
         */
        private boolean isAnimatorSet = true;
        /**
         * Same toggle for the bottom bar moved by img_bick_arrow, and by text_ting when the bar is
         * still at rest.
         */
        private boolean isBickAnimatorSet = true;
        //是否点击了非地图移动点
        private boolean isOnMarkerClick = false;
        /**
         * True while a ride is shown, set when the ride-info panel first opens in case 6. While it
         * is true, camera moves and map resets load no bikes and nearby-bike replies are dropped.
         * Closing the return-success dialog sets it false again.
         */
        private boolean isaMapClean = false;
        /**
         * One loading dialog at a time. Callers create a new one only when the current one is not
         * showing, and case 1, case 13 and the onResume timer close it.
         */
        private Dialog loadDialog;//加载框
        private String bikeLoca;//车辆位置
        private String omPrice;//开锁费
        private String omPriceMin;//开锁后每分钟费
        private String bikeQR;//车辆编号
        /**
         * Filled from the socket's "/socket/bike/status/using" reply. Its bike code, order id and
         * use status drive the temporary-lock, return and success-dialog steps.
         */
        private BikeRiding bikeRiding;
        private String batt;//使用车辆前是否开红包
        private String statusDes;//使用车辆前是否开红包显示值
        private String loca;//点击临停车辆是否不在服务区车辆判断
        private String activityURL;//活动链接地址
        private ImageView imageActivity;//页面显示活动图标
        //获取结束用车记录
        private String useBikeTime;
        /**
         * Ride cost as a string. The success dialog divides it by 100, so "250" shows 2.5.
         */
        private String useBikePay;
        private String useAmount;
        private String useBikeGiveAmount;
        /**
         * Set by the forced-return reply and not read anywhere else in this class.
         */
        private String useSubAmount;
        private String distance;
        //获取app版本信息
        private String version;
        /**
         * Values from /app/infoH that case 16 uses to decide between a notice dialog and an
         * automatic download.
         */
        private String update_type;
        private String download_url;
        private String open;

        /**
         * Built with no Looper argument, so it posts to the thread that constructs the fragment,
         * which is the main thread in newInstance. OkHttp and socket callbacks send it numbered
         * messages, and each number is one step of the screen flow, handled below.
         */
        Handler handler = new Handler() {//给子线程更新主进程加载框使用的

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    // Sent on request failure or a non-00 state. It closes the loading dialog and
                    // toasts msg.obj, but only while the fragment is attached.
                    case 1://加载动画失败
                        if (loadDialog != null) {
                            DialogUtils.closeDialog(loadDialog);
                        }
                        if (msg.obj != null) {
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    // Sent by bickDetailedThread after it stores the tapped bike's fields.
                    // om_price is divided by 100 for display, so "150" shows 1.5.
                    // setAnimatorInitial then makes sure the detail panel is at rest before it
                    // becomes visible.
                    case 2://点击获取车辆详情成功
                        DialogUtils.closeDialog(loadDialog);
                        textBikeLoca.setText("车辆编号  " + bikeQR);
                        linearTing.setVisibility(View.GONE);
                        textRed.setText(statusDes);
                        textOmPrice.setText(Float.parseFloat(omPrice) / 100 + "");
                        // Shows the unit interval from om_price_min, for example "每15分钟" when the
                        // server sends 15.
                        textOmPriceMin.setText("每" + omPriceMin + "分钟");
                        linearRed.setVisibility(View.GONE);
                        setAnimatorInitial();//初始化动画
                        break;
                    case 3:
                        // This is the heartbeat chain. Each pong schedules the next ping 15 s
                        // later with the next sequence number, sent only while the socket is open.
                        // If a pong never arrives no further ping is sent, so pings continue only
                        // while the server keeps answering.
                        if (isSeq) {
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    webSeq++;
                                    if (myWebSocket != null) {
                                        myWebSocket.send("{\"url\":\"/socket/heart/ping\",\"type\":3,\"seq\":" + webSeq + "}");
                                    }
                                }
                            }, 15000);
                        }
                        break;
                    // The loading dialog closes after 500 ms whether or not a reconnect follows.
                    case 4://连接断开后重连
                        try {
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    DialogUtils.closeDialog(loadDialog);
                                }
                            }, 500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (isSeq) {

                            // Backoff step: 0 becomes 1000, and any other value doubles. The
                            // server's 00 connect reply resets it to 0, so a drop during a healthy
                            // session retries after 1 s.
                            if (webSeqTime == 0) {
                                webSeqTime = 1000;
                            } else {
                                webSeqTime = webSeqTime * 2;
                            }
                            if (webSeqTime < 64000) {
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        // webSeq returns to 0 because a successful connect adds 1
                                        // before sending the first ping, so each new session
                                        // starts its pings at 1.
                                        webSeq = 0;
                                        setwebsocket();
                                        Log.e("~~~~~~~~~~~", "onStringAvailable: 断了~~~~~~~~~~~~~" + webSeqTime);
                                    }
                                }, webSeqTime);
                            }
                        }

                        break;
                    // Sent when the socket reports "/socket/bike/use". If the riding-record screen
                    // has a live instance, it is told to finish.
                    case 5://订单结束
                        if (GetRidingRecordActivity.getRidingRecordActivity != null) {
                            GetRidingRecordActivity.getRidingRecordActivity.setFinish();
                        }
                        break;
                    // Sent when the socket reports a ride in progress. The texts always refresh,
                    // with the price divided by 100 and use status "5" labelling the button as
                    // continue-riding rather than temporary parking.
                    case 6:
                        if (getActivity() != null) {
                            textBikeQr.setText("" + bikeRiding.getBikeQR());
                            textUseTime.setText("" + bikeRiding.getBikeUseTime());
                            if (bikeRiding.getBikeUsePrice() != null && !bikeRiding.getBikeUsePrice().equals("")) {
                                textUsePrice.setText("" + Float.parseFloat(bikeRiding.getBikeUsePrice()) / 100);
                            } else {
                                textUsePrice.setText("0");
                            }
                            if (bikeRiding.getUseStatus() != null && !bikeRiding.getUseStatus().equals("")) {
                                if (bikeRiding.getUseStatus().equals("5")) {
                                    textTemporaryLock.setText("继续用车");
                                } else {
                                    textTemporaryLock.setText("临时停车");
                                }
                            }

                        }
                        // The layout switches to ride mode only when no ride is shown yet or the
                        // ride panel is hidden, so repeated status pushes during a visible ride
                        // only refresh the texts. In bike mode the map is also cleared, and the
                        // centre pin and fences are drawn again.
                        if (!isaMapClean || linearBickInformation.getVisibility() == View.GONE) {
                            isaMapClean = true;
                            if (isOnCick) {

                                aMap.clear();
                                addMarkerInScreenCenter();
                                //获取围栏
                                getElectronicFenceThread(newChageLatLng, 1);
                            }
                            linearTing.setVisibility(View.GONE);
                            imgScanning.setVisibility(View.GONE);
                            linearBikeDetailed.setVisibility(View.GONE);
                            linearBickInformation.setVisibility(View.VISIBLE);
                        }


                        break;
                    // Sent by usinglocaThread(1) once the parking-location code is known. It asks
                    // the rider to confirm ending the ride.
                    case 7:
                        DialogUtils.closeDialog(loadDialog);
                        showParkingDiaLog("您确定要结束用车么？", 1);
                        break;
                    // Sent when a return succeeds through the socket, a forced return or
                    // tripThread, after the amount fields are stored.
                    case 8:
                        DialogUtils.closeDialog(loadDialog);
                        showReturnBikeDiaLogSuccess();
                        break;
                    // Sent by usinglocaThread(2). A loca of "7", "8" or "9" offers temporary
                    // parking outside the service area in a type 4 dialog, and "10", "11" or "12"
                    // shows the type 3 refusal. Any other code sends the command straight away:
                    // tempunlock when use status is "5", otherwise templock.
                    case 9:
                        DialogUtils.closeDialog(loadDialog);
                        if (loca.equals("7") || loca.equals("8")||loca.equals("9")) {
                            showReturnBikeDiaLogFail(4, "您当前停车位置不在服务范围内，临时停车为您保留1小时。诺1小时后不做操作，将自动还车并额外产生搬运费(10+n)元。");
                        } else if (loca.equals("10") || loca.equals("11")||loca.equals("12")) {
                            showReturnBikeDiaLogFail(3, "服务区域30公里外不可临时停车。");
                        }  else {
                            // The command needs a non-empty bike code and an open socket. The
                            // socket reply then lands in case 11 or case 12.
                            if (bikeRiding.getBikeQR() != null && !bikeRiding.getBikeQR().equals("") && myWebSocket != null) {
                                if(!loadDialog.isShowing()) {
                                    loadDialog = DialogUtils.createLoadingDialog(getActivity(), "加载中...");
                                }
                                if (bikeRiding.getUseStatus().equals("5")) {
                                    myWebSocket.send("{\"url\":\"/socket/bike/tempunlock\",\"type\":0,\"seq\":1,\"data\":{ \"bike_qr\":\"" + bikeRiding.getBikeQR() + "\"" + ",\"type\":1" + "}}");
                                } else {
                                    myWebSocket.send("{\"url\":\"/socket/bike/templock\",\"type\":0,\"seq\":1,\"data\":{ \"bike_qr\":\"" + bikeRiding.getBikeQR() + "\"" + ",\"type\":1" + "}}");
                                }
                            } else {
                                Toast.makeText(getActivity(), "车辆信息有误！请稍后再试", Toast.LENGTH_SHORT).show();
                            }

                        }

                        break;
                    // Sent by activityThread with the thumbnail string. The icon and its parent
                    // show only when a token is set and the fragment is attached.
                    case 10://显示首页活动按钮
                        if (token != null) {
                            if (getActivity() != null) {
                                if (msg.obj != null) {
                                    imageActivity.setVisibility(View.VISIBLE);
                                    ((View) imageActivity.getParent()).setVisibility(View.VISIBLE);//图标和上面的字
                                }
                            }
                        }
                        break;
                    // templock succeeded, so the button now offers to continue riding.
                    case 11:
                        DialogUtils.closeDialog(loadDialog);
                        textTemporaryLock.setText("继续用车");
                        break;
                    // tempunlock succeeded, so the button again offers temporary parking.
                    case 12:
                        DialogUtils.closeDialog(loadDialog);
                        textTemporaryLock.setText("临时停车");
                        break;
                    // Sent by the loaders after their data lands. The 500 ms delay gives markers
                    // and polygons posted just before it time to draw before the spinner closes.
                    case 13:
                        try {
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    DialogUtils.closeDialog(loadDialog);
                                }
                            }, 500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // Sent when the use reply carries state "18", after its error toast.
                    case 14://跳转钱包
                        Intent walletIntent = new Intent(getActivity(), MyWalletActivity.class);
                        startActivity(walletIntent);
                        break;
                    // msg.obj is bike_status from personalCenterThread. Any value other than "2"
                    // fetches the latest trip, which ends in case 8's success dialog; "2" does
                    // nothing.
                    case 15:
                        if (msg.obj != null) {
                            if (getActivity() != null) {
                                if (!msg.obj.toString().equals("2")) {
                                    tripThread();
                                } else {
                                    return;
                                }

                            }
                        }
                        break;
                    // Acts only when open is "1" and the server version string differs from the
                    // installed versionName. The comparison is plain string equality, so "1.2" and
                    // "1.2.0" count as different. update_type "1" shows a notice, and "2" opens
                    // the download dialog for download_url.
                    case 16://app跟新用
                        if (open.equals("1")) {
                            if (update_type.equals("1")) {//手工更新版本
                                if (!version.equals(getVersion())) {
                                    new AlertDialog.Builder(getActivity())
                                            .setTitle("提示")
                                            .setMessage("有新版本请及时更新！")
                                            .setCancelable(false)
                                            .setPositiveButton("确定", null)
                                            .show();
                                }
                            } else if (update_type.equals("2")) {//自动更新版本
                                if (!version.equals(getVersion())) {
                                    UpdateAppManager updateAppManager = new UpdateAppManager(getActivity()
                                            , download_url);
                                    updateAppManager.showDownloadDialog();
                                }
                            }
                        }

                        break;
                }
            }
        };

        /**
         * Public no-argument constructor, which the framework uses to recreate fragments.
         * Arguments come from newInstance.
         */
        public PlaceholderFragment() {
        }

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            // The section number travels in the arguments Bundle and is read back in onAttach.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Order matters below. The loading dialog exists before initGPS wires listeners that
            // call loadDialog.isShowing(), and the views are bound before any request can reach
            // the Handler.
            final View rootView = inflater.inflate(R.layout.fragment_main, container, false);
            try {
                loadDialog = DialogUtils.createLoadingDialog(getActivity(), "加载中...");
            } catch (Exception e) {
                e.printStackTrace();
            }

            initGPS(rootView, savedInstanceState);
            initFragmentView(rootView);
            JPushInterface.setDebugMode(false);
            JPushInterface.init(getActivity());
            // The token is read here, so the logged-in branch below runs only when preferences
            // hold a non-empty token.
            token = PreferenceClass.getInstance(getActivity()).getToken("");
            bikeRiding = new BikeRiding();
            if (!token.equals("")) {
                // The getFrist2 flag starts at "0" and is stored as "1" on the first logged-in
                // start, so CourseDialog shows only once.
                if (!PreferenceClass.getInstance(getActivity()).getFrist2("0").equals("1")) {
                    PreferenceClass.getInstance(getActivity()).setFrist2("1");
                    new CourseDialog(getActivity()).show();
                }
                advertisementThread();
                activityThread();
                initWebSocket();
            }
            // Fence contacts and app version are fetched whether or not the user is logged in.
            fenceThread();//获取电子围栏列表
            appInFoThread();//判断app是否最新
            return rootView;
        }

        /**
         * Posts type 2 and, on state "00", keeps the first list entry's text, status and link for
         * onResume's marquee. A failure leaves the fields null, and an empty list throws a
         * JSONException from get(0), which is caught and printed.
         */
        private void advertisementThread() {
            String requestUrl = HttpURL.API + "/advertisement/advertisementinfo";
            JSONObject jsonObj = new JSONObject();//创建json对象

            try {
                jsonObj.put("type", 2);

            } catch (Exception e) {
                e.printStackTrace();
            }
            OkHttpClient client = new OkHttpClient();
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody requestBody = RequestBody.create(JSON, jsonObj.toString());
            Request request = new Request.Builder().url(requestUrl).post(requestBody).build();
            Call call = client.newCall(request);
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException error) {//请求失败执行的方法

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {//请求成功执行的方法
                    String str = response.body().string();
                    Log.e("advertisementThread2", str);
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        if (jsonObject.optString("state").equals("00")) {
                            jsonObject = jsonObject.getJSONObject("data");
                            JSONArray bickArray = new JSONArray(jsonObject.getString("list"));
                            JSONObject jo = (JSONObject) bickArray.get(0);
                            strWord = jo.getString("word");
                            strStatus = jo.getInt("status");
                            advertisement_url = jo.getString("advertisement_url");


                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }

        /**
         * On state "00" the four update fields are read from the top level of the reply, not from
         * a data object, and case 16 runs. Any other state toasts its state_info through case 1.
         */
        private void appInFoThread() {

            String requestUrl = HttpURL.API + "/app/infoH";
            JSONObject jsonObj = new JSONObject();//创建json对象
            try {
                jsonObj.put("type", 2);

            } catch (Exception e) {
                e.printStackTrace();
            }
            OkHttpClient client = new OkHttpClient();
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody requestBody = RequestBody.create(JSON, jsonObj.toString());
            Request request = new Request.Builder().url(requestUrl).post(requestBody).build();
            Call call = client.newCall(request);
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException error) {//请求失败执行的方法

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {//请求成功执行的方法
                    String str = response.body().string();
                    Log.e("appInFoThread", str);
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        if (jsonObject.optString("state").equals("00")) {

                            download_url = jsonObject.getString("download_url");
                            update_type = jsonObject.getString("update_type");
                            version = jsonObject.getString("version");
                            open = jsonObject.getString("open");
                            handler.sendEmptyMessage(16);

                        } else {
                            Message message = handler.obtainMessage(1, jsonObject.optString("state_info"));
                            message.sendToTarget();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }

        /**
         * Posts an empty JSON object. On state "00" it stores the "ph" value with setFENCE_num,
         * which the service dialog's phone option dials later.
         */
        private void fenceThread() {//获取围栏信息

            String requestUrl = HttpURL.API + "/fence/companyinfoH";
            JSONObject jsonObj = new JSONObject();//创建json对象

            OkHttpClient client = new OkHttpClient();
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody requestBody = RequestBody.create(JSON, jsonObj.toString());
            Request request = new Request.Builder().url(requestUrl).post(requestBody).build();
            Call call = client.newCall(request);
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException error) {//请求失败执行的方法

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {//请求成功执行的方法
                    String str = response.body().string();
                    Log.e("fenceThread", str);
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        if (jsonObject.optString("state").equals("00")) {
                            PreferenceClass.getInstance(getActivity()).setFENCE_num(jsonObject.optString("ph"));
                        } else {
                            Message message = handler.obtainMessage(1, jsonObject.optString("state_info"));
                            message.sendToTarget();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }

        private void initWebSocket() {
            // isSeq is set before connecting so the heartbeat and reconnects run for this session.
            // A socket an earlier fragment left open is closed first, without its close callback,
            // so that callback cannot clear the new socket.
            if (!token.equals("")) {
                if (myWebSocket != null) {
                    myWebSocket.setClosedCallback(null);
                    myWebSocket.close();
                }
                isSeq = true;
                setwebsocket();
                // Registers the push registration id for this token each time a socket session is
                // started from here.
                jpuShInfoThread();
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            token = PreferenceClass.getInstance(getActivity()).getToken("");
            if (!token.equals("")) {
                // wentToBackground is reset as soon as it is read, so the reopen below runs once
                // per return to the foreground. Setting webSeqTime to 1000 means a drop right
                // after reopening backs off from 2000 ms.
                if (wentToBackground) {
                    wentToBackground = false;
                    webSeqTime = 1000;
                    if (myWebSocket == null) {
                        isSeq = true;
                        setwebsocket();
                    }
                    if(!loadDialog.isShowing()) {
                        loadDialog = DialogUtils.createLoadingDialog(getActivity(), "加载中...");
                    }
                }
            }
            // One second after resuming, it closes the loading dialog and rereads the login state
            // to pick the top banner. The order is not logged in, then no deposit ("-1"), then no
            // real name ("-1"), and otherwise the advertisement marquee.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (loadDialog != null) {
                        DialogUtils.closeDialog(loadDialog);
                    }
                    token = PreferenceClass.getInstance(getActivity()).getToken("");
                    authStatus = PreferenceClass.getInstance(getActivity()).getAuthStatus("");
                    realNameStatus = PreferenceClass.getInstance(getActivity()).getRealNameStatus("");
                    if (textPrompt != null && linearPrompt != null) {
                        if (linearPrompt != null) {
                            if (token.equals("")) {
                                textPrompt.setText("您尚未登录请先登录");
                                linearPaoma.setVisibility(View.GONE);
                                linearPrompt.setVisibility(View.VISIBLE);
                                // isSeq goes false before the close, so the drop that follows does
                                // not reconnect through case 4.
                                if (isSeq != null && myWebSocket != null) {
                                    isSeq = false;
                                    myWebSocket.close();
                                    myWebSocket = null;
                                }

                            } else if (authStatus.equals("-1")) {
                                textPrompt.setText("您尚未缴纳押金，暂时无法骑车");
                                linearPaoma.setVisibility(View.GONE);
                                linearPrompt.setVisibility(View.VISIBLE);

                            } else if (realNameStatus.equals("-1")) {
                                textPrompt.setText("您还没有实名认证，完成认证后即可骑车");
                                linearPaoma.setVisibility(View.GONE);
                                linearPrompt.setVisibility(View.VISIBLE);

                            } else {
                                // The marquee shows only for a non-empty text with status 1 while
                                // it is hidden. setSelected(true) on the text view runs 300 ms
                                // after the row appears.
                                if (strWord != null && !strWord.equals("") && strStatus == 1 && linearPaoma.getVisibility() == View.GONE) {
                                    textPaoma.setText(strWord);
                                    linearPaoma.setVisibility(View.VISIBLE);
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            textPaoma.setSelected(true);
                                        }
                                    }, 300);
                                }
                                linearPrompt.setVisibility(View.GONE);
                            }
                        }


                    }
                }
            }, 1000);
        }

        /**
         * Posts the token to /account/amount. A state "00" reply restarts the socket session
         * through initWebSocket.
         */
        private void tokenVerificationThread() {// 验证客户端
            String requestUrl = HttpURL.API + "/account/amount";
            JSONObject jsonObj = new JSONObject();//创建json对象

            try {
                jsonObj.put("token", token);

            } catch (Exception e) {
                e.printStackTrace();
            }
            OkHttpClient client = new OkHttpClient();
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody requestBody = RequestBody.create(JSON, jsonObj.toString());
            Request request = new Request.Builder().url(requestUrl).post(requestBody).build();
            Call call = client.newCall(request);
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException error) {//请求失败执行的方法
                    handler.obtainMessage(1, "网络异常").sendToTarget();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {//请求成功执行的方法
                    String str = response.body().string();
                    Log.e("http", str);
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        if (jsonObject.optString("state").equals("00")) {
                            initWebSocket();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.obtainMessage(1, "网络异常").sendToTarget();
                    }

                }
            });
        }

        /**
         * Sends the token, JPush's registration id and a device string made of "android" plus
         * versionName, for example "android1.0.3". The reply is logged and has no further effect.
         */
        private void jpuShInfoThread() {// 极光推送

            String requestUrl = HttpURL.API + "/message/savejpushinfo";
            JSONObject jsonObj = new JSONObject();//创建json对象

            try {
                jsonObj.put("token", token);
                jsonObj.put("pchannel_id", JPushInterface.getRegistrationID(getActivity()));
                jsonObj.put("dev_id", "android" + getVersion());

            } catch (Exception e) {
                e.printStackTrace();
            }
            OkHttpClient client = new OkHttpClient();
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody requestBody = RequestBody.create(JSON, jsonObj.toString());
            Request request = new Request.Builder().url(requestUrl).post(requestBody).build();
            Call call = client.newCall(request);
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException error) {//请求失败执行的方法

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {//请求成功执行的方法
                    String str = response.body().string();
                    Log.e("jpuShInfoThread", str);
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        if (jsonObject.optString("state").equals("00")) {
                        } else {
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }

        private LinearLayout linearRed;
        private RelativeLayout relativeLayout;
        private ImageView tvMydataTitle;
        private ImageView imgBikeArrow;
        private LinearLayout linearTing;
        private LinearLayout linearLamp;
        private LinearLayout linearVoice;
        private LinearLayout linearPrompt;

        /**
         * Binds every view, hides the activity entry and routes every clickable view to onClick.
         * mapMarkers is created here, so clearMarkers works only after this runs.
         */
        public void initFragmentView(View view) {
            mapMarkers = new ArrayList<Marker>();
            imgHome = view.findViewById(R.id.img_home);
            imgArrow = view.findViewById(R.id.img_arrow);
            imageLamp = view.findViewById(R.id.image_lamp);
            imageTing = view.findViewById(R.id.image_ting);
            imageGift = view.findViewById(R.id.image_gift);
            imageVoice = view.findViewById(R.id.image_voice);
            imgService = view.findViewById(R.id.img_service);
            imgScanning = view.findViewById(R.id.img_scanning);
            imgLocation = view.findViewById(R.id.img_location);
            imgBikeArrow = view.findViewById(R.id.img_bick_arrow);
            imageSelected = view.findViewById(R.id.image_selected);
            imageActivity = view.findViewById(R.id.image_activity);

            tvMydataTitle = view.findViewById(R.id.tv_mydata_title);

            textM = view.findViewById(R.id.text_m);
            textRed = view.findViewById(R.id.text_red);
            textMin = view.findViewById(R.id.text_min);
            textLock = view.findViewById(R.id.text_lock);
            textBatt = view.findViewById(R.id.text_batt);
            textTing = view.findViewById(R.id.text_ting);
            textPaoma = view.findViewById(R.id.text_paoma);
            textBatt2 = view.findViewById(R.id.text_batt2);
            textPrompt = view.findViewById(R.id.text_prompt);
            textBikeQr = view.findViewById(R.id.text_bick_qr);
            textUseTime = view.findViewById(R.id.text_use_time);
            textBikeLoca = view.findViewById(R.id.text_bickloca);
            textSelected = view.findViewById(R.id.text_selected);
            textDistance = view.findViewById(R.id.text_distance);
            textUsePrice = view.findViewById(R.id.text_use_price);
            textBikeBatt = view.findViewById(R.id.text_bick_batt);
            textOmPrice = view.findViewById(R.id.text_om_price);
            textOmPriceMin = view.findViewById(R.id.text_om_price_min);
            textBikeStatus = view.findViewById(R.id.text_bike_status);
            textBikeDistance = view.findViewById(R.id.text_bick_distance);
            textTemporaryLock = view.findViewById(R.id.text_temporary_lock);

            linearRed = view.findViewById(R.id.linear_red);
            linearTing = view.findViewById(R.id.linear_ting);
            linearLamp = view.findViewById(R.id.linear_lamp);
            linearPaoma = view.findViewById(R.id.linear_paoma);
            linearVoice = view.findViewById(R.id.linear_voice);
            linearPrompt = view.findViewById(R.id.linear_prompt);
            relativeLayout = view.findViewById(R.id.relative_layout);
            linearBikeBottom = view.findViewById(R.id.linear_bick_bottom);
            linearBikeDetailed = view.findViewById(R.id.linear_bick_detailed);
            linearBickInformation = view.findViewById(R.id.linear_bick_information);

            // The activity icon and its parent stay hidden until activityThread reports a
            // thumbnail through case 10.
            imageActivity.setVisibility(View.GONE);
            ((View) imageActivity.getParent()).setVisibility(View.GONE);//图标和上面的字

            imgHome.setOnClickListener(this);
            textLock.setOnClickListener(this);
            imgArrow.setOnClickListener(this);
            textTing.setOnClickListener(this);
            imageGift.setOnClickListener(this);
            linearLamp.setOnClickListener(this);
            imgService.setOnClickListener(this);
            linearPaoma.setOnClickListener(this);
            imgScanning.setOnClickListener(this);
            imgLocation.setOnClickListener(this);
            linearVoice.setOnClickListener(this);
            linearPrompt.setOnClickListener(this);
            imgBikeArrow.setOnClickListener(this);
            textSelected.setOnClickListener(this);
            imageActivity.setOnClickListener(this);

            tvMydataTitle.setOnClickListener(this);
            relativeLayout.setOnClickListener(this);
            textTemporaryLock.setOnClickListener(this);
            linearBikeDetailed.setOnClickListener(this);
            // Applies a red gift icon that setImageGift requested before this view existed.
            if (isImageGift) {
                imageGift.setBackgroundResource(R.drawable.image_gift_red);
            }
        }

        public void initMap(View view, Bundle savedInstanceState) {
            mMapView = (MapView) view.findViewById(R.id.map);
            // The MapView must receive the fragment's saved state in onCreate before getMap is
            // used.
            mMapView.onCreate(savedInstanceState);// 此方法必须重写
            if (aMap == null) {
                aMap = mMapView.getMap();
            }
            mUiSettings = aMap.getUiSettings();
            myLocationStyle = new MyLocationStyle();
            // The location dot refreshes every 2000 ms.
            myLocationStyle.interval(2000); //发起定位请求的时间间隔，单位毫秒。

            myLocationStyle.showMyLocation(true);

            aMap.setMyLocationStyle(myLocationStyle);
            aMap.getUiSettings().setMyLocationButtonEnabled(false);//不显示默认定位按钮图标 （定位按钮处于默认位置），添加自定义定位按钮图标
            aMap.setMyLocationEnabled(true);//显示小蓝点，这里设置是否开启。
            mUiSettings.setZoomControlsEnabled(false);// 不显示缩放按钮
            mUiSettings.setScaleControlsEnabled(true); //控制比例尺控件是否显示
            mUiSettings.setTiltGesturesEnabled(false); //设置地图是否可以倾斜
            mUiSettings.setRotateGesturesEnabled(false);//设置地图是否可以旋转
            // 设置amap加载成功事件监听器 是否显示Marker图标
            aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
                @Override
                public void onMapLoaded() {

                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            //    在屏幕中心添加一个Marker
                            addMarkerInScreenCenter();
                        }
                    }, 500);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {

                            getElectronicFenceThread(newChageLatLng, 1);
                        }
                    }, 2500);

                }
            });
            aMap.setOnMarkerClickListener(markerClickListener);
            aMap.setOnMapClickListener(mapClickListener);
            aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {

                }

                // Every settle records the centre. gunLatLng follows it only until a marker tap
                // fixes the route start.
                @Override
                public void onCameraChangeFinish(CameraPosition cameraPosition) {
                    newChageLatLng = cameraPosition.target;
                    if(!isLine) {
                        gunLatLng = cameraPosition.target;
                    }
                    // The first settle outside a ride loads bikes in bike mode or fences in
                    // parking mode, and it moves the reference point oldLatLng. Later settles only
                    // close a showing loading dialog.
                    if (is500 && isaMapClean == false) {
                        is500 = false;
                        oldLatLng = newChageLatLng;
                        clearMarkers();
                        if (isOnCick) {
                            //获取数据，绘制车辆
                            getNearbyVehicleThread(newChageLatLng);
                        } else {
                            getElectronicFenceThread(newChageLatLng, 1);
                        }
                    } else {
                        if (loadDialog.isShowing()) {
                            handler.sendEmptyMessage(13);
                        }
                    }

                    // calculateLineDistance gives metres. Example: with oldLatLng at A, a 300 m
                    // pan does nothing, while a 600 m pan in bike mode, with no marker selected
                    // and no ride, clears the bike markers, reloads bikes at the new centre and
                    // makes it the next reference.
                    if (AMapUtils.calculateLineDistance(oldLatLng, newChageLatLng) > 500 && isaMapClean == false && isOnMarker && isOnCick) {
                        oldLatLng = newChageLatLng;
                        clearMarkers();
                        if (isOnCick) {
                            //获取数据，绘制车辆
                            getNearbyVehicleThread(newChageLatLng);
                        }
                    }

                }
            });
            //路线规划
            routeSearch = new RouteSearch(getActivity());
            // Walking-route results for marker taps come back to onWalkRouteSearched.
            routeSearch.setRouteSearchListener(this);
        }

        /**
         * Locates once and moves the camera there, then after 2500 ms switches the location type
         * to 6 and zooms to 16. The icon and colours set here apply to both steps.
         */
        public void initLocationStyle() {
            myLocationStyle = new MyLocationStyle();
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                    .fromResource(R.drawable.my_gps_location));// 设置小蓝点的图标

            myLocationStyle.strokeColor(STROKE_COLOR);// 设置圆形的边框颜色

            myLocationStyle.strokeWidth(5);// 设置圆形的边框粗细

            myLocationStyle.radiusFillColor(FILL_COLOR);// 设置圆形的填充颜色

            aMap.setMyLocationStyle(myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE));//定位一次，且将视角移动到地图中心点
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    aMap.setMyLocationStyle(myLocationStyle.myLocationType(6));
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(16));

                }
            }, 2500);
            // This changes the style object after it was passed to the map. The delayed
            // setMyLocationStyle call passes the same object again, so it takes effect then.
            myLocationStyle.showMyLocation(true); //设置是否显示定位小蓝点，用于满足只想使用定位，不想使用定位小蓝点的场景，设置false以后图面上不再有定位蓝点的概念，但是会持续回调位置信息。
        }

        LocationManager locationManager;

        /**
         * Checks the GPS provider and location permission before building the map. The map is
         * built on every path below, but the location style is applied at once only when
         * permission is already held.
         */
        private void initGPS(View view, Bundle savedInstanceState) {
            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            // 判断GPS是否正常启动
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // Shown when GPS is off. text_ok finishes the activity and ends the process, while
                // text_cancel opens the system location settings.
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                final Window window = dialog.getWindow();
                window.setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setContentView(R.layout.gps_dialog);
                TextView textOk = window.findViewById(R.id.text_ok);
                TextView textCancel = window.findViewById(R.id.text_cancel);
                textOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        getActivity().finish();
                        System.exit(0);//虚拟机结束运行
                        onDestroy();
                    }
                });
                textCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        //使用intent调用系统提供的方法
                        Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                        startActivityForResult(intent,0); //开启
                    }
                });
                dialog.show();
            }

            if (Build.VERSION.SDK_INT >= 23) {
                //先判断有没有权限
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Without the permission the map is built with no location style.
                    // onRequestPermissionsResult adds the style if request 1 is granted.
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                    initMap(view, savedInstanceState);
                } else {
                    initMap(view, savedInstanceState);
                    initLocationStyle();
                }
            } else {
                initMap(view, savedInstanceState);
                initLocationStyle();
            }

        }


        /**
         * Only markers whose object is a String are removed from the map, and setbikeMarkerIcon
         * sets "bick" on every bike marker. The list is emptied afterwards, and an empty list
         * skips both the loop and the redraw.
         */
        public void clearMarkers() {
            if (mapMarkers.size() > 0) {
                for (int i = 0; i < mapMarkers.size(); i++) {
                    Marker mk = mapMarkers.get(i);
                    if (mk.getObject() instanceof String) {
                        mk.remove();
                    }
                }
                mapMarkers.clear();
                mMapView.invalidate();  //刷新界面
            }
        }

        //    在屏幕中心添加一个Marker覆盖物
        private void addMarkerInScreenCenter() {
            // The camera target is turned into screen pixels and the pin is fixed there with
            // setPositionByPixels, so it stays at the screen centre while the map pans. It has no
            // snippet, so the marker-click listener ignores it, and its z-index of 100 draws it
            // above the bike markers.
            LatLng latLng = aMap.getCameraPosition().target;

            Point screenPosition = aMap.getProjection().toScreenLocation(latLng);
            screenMarker = aMap.addMarker(new MarkerOptions()
                    .anchor(0.5f, 0.5f) //设置Marker定位点在Marker图标的中心点（0.5,0.5）的点上
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.img_location_mynewnearby)));
            screenMarker.setPositionByPixels(screenPosition.x, screenPosition.y);
            screenMarker.setZIndex(100);
            screenMarker.setClickable(false);//设置不点击
            // Resets the route start to the current centre.
            gunLatLng = latLng;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // Request code 1 is the one initGPS uses. Only a grant applies the location style, and
            // a denial only toasts.
            if (requestCode == 1) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initLocationStyle();
                } else {
                    Toast.makeText(getActivity(), "无此权限将无法定位您的位置，如需此功能请到手机设置中心打开！", Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void onAttach(Activity activity) {
            // The cast means this fragment can only attach to MainActivity. It reports its section
            // number to that activity.
            super.onAttach(activity);
            ((MainActivity) activity).onSectionAttached(
                    getArguments().getInt(ARG_SECTION_NUMBER));
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.image_activity://活动图标
                    Intent BickActivityIntent = new Intent(getActivity(), BickActivityActivity.class);
                    startActivity(BickActivityIntent);
                    break;
                // Tapping the gift resets the icon to the plain one. A logged-out tap opens login
                // and finishes this activity.
                case R.id.image_gift://红包按钮
                    imageGift.setBackgroundResource(R.drawable.image_gift);
                    if (!token.equals("")) {
                        Intent giftIntent = new Intent(getActivity(), GiftListActivity.class);
                        startActivity(giftIntent);
                    } else {
                        Toast.makeText(getActivity(), "您未登录，请先登录！", Toast.LENGTH_SHORT).show();
                        Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                        getActivity().startActivity(loginIntent);
                        getActivity().finish();
                    }

                    break;
                // Slides the detail panel up by 420 px, or by 585 px while the red-packet row is
                // visible, and rotates the arrow 180°. A second click plays both animations in
                // reverse.
                case R.id.img_arrow://点击detailed
                    float distance;
                    if (linearRed.getVisibility() == View.GONE) {
                        distance = -420f;
                    } else {
                        distance = -585f;
                    }
                    if (isAnimatorSet) {
                        isAnimatorSet = false;
                        ObjectAnimator anim = ObjectAnimator.ofFloat(imgArrow, "rotation", 0, 180);
                        ObjectAnimator anim2 = ObjectAnimator.ofFloat(linearBikeDetailed, "translationY", 0, distance);
                        AnimatorSet animSet = new AnimatorSet();
                        animSet.play(anim).with(anim2);
                        animSet.setDuration(500);
                        animSet.start();
                    } else {
                        isAnimatorSet = true;
                        ObjectAnimator anim =
                                ObjectAnimator.ofFloat(imgArrow, "rotation", 180, 0);
                        ObjectAnimator anim2 = ObjectAnimator.ofFloat(linearBikeDetailed, "translationY", distance, 0);
                        AnimatorSet animSet = new AnimatorSet();
                        animSet.play(anim).with(anim2);
                        animSet.setDuration(500);
                        animSet.start();
                    }
                    break;
                // Same toggle for the bottom bar, with a fixed 600 px slide.
                case R.id.img_bick_arrow://点击detailed
                    float distancebick = -600f;
                    if (isBickAnimatorSet) {
                        isBickAnimatorSet = false;
                        ObjectAnimator anime = ObjectAnimator.ofFloat(imgBikeArrow, "rotation", 0, 180);
                        ObjectAnimator anime2 = ObjectAnimator.ofFloat(linearBikeBottom, "translationY", 0, distancebick);
                        AnimatorSet animeSet = new AnimatorSet();
                        animeSet.play(anime).with(anime2);
                        animeSet.setDuration(500);
                        animeSet.start();
                    } else {
                        isBickAnimatorSet = true;
                        ObjectAnimator anime =
                                ObjectAnimator.ofFloat(imgBikeArrow, "rotation", 180, 0);
                        ObjectAnimator anime2 = ObjectAnimator.ofFloat(linearBikeBottom, "translationY", distancebick, 0);
                        AnimatorSet animeSet = new AnimatorSet();
                        animeSet.play(anime).with(anime2);
                        animeSet.setDuration(500);
                        animeSet.start();
                    }

                    break;
                // Makes the current centre the reload reference, resets the map and then relocates
                // and re-zooms through initLocationStyle.
                case R.id.img_location://回到我的位置
                    oldLatLng = newChageLatLng;
                    setInitializationAmap();
                    //开启定位
                    initLocationStyle();
                    break;
                // Scanning opens only with deposit "0", real name "0" and a balance above 0.
                // Example: "0", "0" and a balance of 0 fall through to the recharge branch. A
                // status that is neither "0" nor "-1" reaches the final timeout toast.
                case R.id.img_scanning:
                    if (!token.equals("")) {
                        authStatus = PreferenceClass.getInstance(getActivity()).getAuthStatus("");
                        realNameStatus = PreferenceClass.getInstance(getActivity()).getRealNameStatus("");
                        amount = Integer.parseInt(PreferenceClass.getInstance(getActivity()).getAmount("0"));

                        if (authStatus.equals("0") && realNameStatus.equals("0") && amount > 0) {
                            Intent intentScanning = new Intent(getActivity(), ScanningActivity.class);
                            intentScanning.putExtra("activity", "main");
                            getActivity().startActivity(intentScanning);
                        } else if (authStatus.equals("-1")) {
                            Toast.makeText(getActivity(), "请充值押金", Toast.LENGTH_SHORT).show();
                            Intent walletIntent = new Intent(getActivity(), PayDepositActivity.class);
                            startActivity(walletIntent);
                        } else if (realNameStatus.equals("-1")) {
                            Toast.makeText(getActivity(), "请实名认证", Toast.LENGTH_SHORT).show();
                            Intent realNameIntent = new Intent(getActivity(), RealNameActivity.class);
                            startActivity(realNameIntent);
                        } else if (amount <= 0) {
                            Toast.makeText(getActivity(), "余额不足，请充值余额！", Toast.LENGTH_SHORT).show();
                            Intent walletIntent = new Intent(getActivity(), MyWalletActivity.class);
                            startActivity(walletIntent);
                        } else {
                            Toast.makeText(getActivity(), "网络连接超时,请稍后再试！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "您未登录，请先登录！", Toast.LENGTH_SHORT).show();
                        Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                        getActivity().startActivity(loginIntent);
                        getActivity().finish();
                    }
                    break;
                // Switches to bike mode and resets the map, which reloads nearby bikes unless a
                // ride is shown.
                case R.id.text_selected://地图选中状态
                    imageSelected.setVisibility(View.VISIBLE);
                    textSelected.setTextColor(getResources().getColor(R.color.white));
                    imageTing.setVisibility(View.GONE);
                    textTing.setTextColor(getResources().getColor(R.color.black));
                    isOnCick = true;
                    oldLatLng = newChageLatLng;
                    setInitializationAmap();
                    break;
                // Switches to parking mode, resets the map so that only fences load, and moves the
                // bottom bar up 600 px if it is still at rest.
                case R.id.text_ting://地图选中状态
                    imageTing.setVisibility(View.VISIBLE);
                    textTing.setTextColor(getResources().getColor(R.color.white));
                    imageSelected.setVisibility(View.GONE);
                    textSelected.setTextColor(getResources().getColor(R.color.black));
                    isOnCick = false;
                    oldLatLng = newChageLatLng;
                    setInitializationAmap();
                    float distancebick2 = -600f;
                    if (isBickAnimatorSet) {
                        isBickAnimatorSet = false;
                        ObjectAnimator anime = ObjectAnimator.ofFloat(imgBikeArrow, "rotation", 0, 180);
                        ObjectAnimator anime2 = ObjectAnimator.ofFloat(linearBikeBottom, "translationY", 0, distancebick2);
                        AnimatorSet animeSet = new AnimatorSet();
                        animeSet.play(anime).with(anime2);
                        animeSet.setDuration(500);
                        animeSet.start();
                    }
                    break;
                case R.id.img_service://客服
                    if (!token.equals("")) {
                        showServiceDiaLog();
                    } else {
                        Toast.makeText(getActivity(), "您未登录，请先登录！", Toast.LENGTH_SHORT).show();
                        Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                        getActivity().startActivity(loginIntent);
                        getActivity().finish();
                    }
                    break;
                case R.id.linear_paoma:
                    if (advertisement_url != null && !advertisement_url.equals("") && strStatus == 1) {
                        Intent intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("activity_url", advertisement_url);
                        startActivity(intent);
                    }
                    break;
                case R.id.linear_voice://寻车
                    if (!token.equals("")) {
                        // Sends the sound command for the bike code loaded by the last detail
                        // request, while the socket is open.
                        if (myWebSocket != null) {
                            myWebSocket.send("{\"url\":\"/socket/bike/findbysound\",\"type\":0,\"seq\":1,\"data\":{ \"bike_qr\":\"" + bikeQR + "\"}}");
                        }
                    } else {
                        Toast.makeText(getActivity(), "您未登录，请先登录！", Toast.LENGTH_SHORT).show();
                        Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                        getActivity().startActivity(loginIntent);
                        getActivity().finish();
                    }
                    break;
                // Light-based search, the counterpart of linear_voice, using the bike code from
                // the last detail request. After a failed detail request that code is "".
                case R.id.linear_lamp://寻车
                    if (!token.equals("")) {
                        if (myWebSocket != null) {
                            myWebSocket.send("{\"url\":\"/socket/bike/findbylight\",\"type\":0,\"seq\":1,\"data\":{ \"bike_qr\":\"" + bikeQR + "\"}}");
                        }
                    } else {
                        Toast.makeText(getActivity(), "您未登录，请先登录！", Toast.LENGTH_SHORT).show();
                        Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                        getActivity().startActivity(loginIntent);
                        getActivity().finish();
                    }
                    break;
                // Ending a ride first asks the server where the bike is parked. The reply reaches
                // case 7, which shows the confirmation dialog.
                case R.id.text_lock:
                    if (!loadDialog.isShowing()) {
                        loadDialog = DialogUtils.createLoadingDialog(getActivity(), "加载中...");
                    }
                    usinglocaThread(1);//还车获取位置
                    break;
                // Sends the rider to login, deposit or real-name verification in the same priority
                // as onResume's banner. The login route also finishes this activity.
                case R.id.linear_prompt:
                    token = PreferenceClass.getInstance(getActivity()).getToken("");
                    authStatus = PreferenceClass.getInstance(getActivity()).getAuthStatus("");
                    realNameStatus = PreferenceClass.getInstance(getActivity()).getRealNameStatus("");
                    if (textPrompt != null && linearPrompt != null) {
                        if (token.equals("")) {
                            Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                            getActivity().startActivity(loginIntent);
                            getActivity().finish();
                        } else if (authStatus.equals("-1")) {
                            Intent walletIntent = new Intent(getActivity(), PayDepositActivity.class);
                            startActivity(walletIntent);
                        } else if (realNameStatus.equals("-1")) {
                            Intent realNameIntent = new Intent(getActivity(), RealNameActivity.class);
                            startActivity(realNameIntent);
                        }
                    }
                    break;
                case R.id.tv_mydata_title://我的
                    if (!token.equals("")) {
                        // The drawer is reached through the activity's static reference.
                        mNavigationDrawerFragment.open();
                    } else {
                        Toast.makeText(getActivity(), "您未登录，请先登录！", Toast.LENGTH_SHORT).show();
                        Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                        getActivity().startActivity(loginIntent);
                        getActivity().finish();
                    }
                    break;
                // Use status "5" sends tempunlock directly. Any other status first checks the
                // parking location through usinglocaThread(2), and the reply reaches case 9.
                case R.id.text_temporary_lock:
                    if (bikeRiding.getUseStatus() != null && !bikeRiding.getUseStatus().equals("")) {
                        if (bikeRiding.getUseStatus().equals("5")) {
                            if (bikeRiding.getBikeQR() != null && !bikeRiding.getBikeQR().equals("") && myWebSocket != null) {
                                if (!loadDialog.isShowing()) {
                                    loadDialog = DialogUtils.createLoadingDialog(getActivity(), "加载中...");
                                }
                                myWebSocket.send("{\"url\":\"/socket/bike/tempunlock\",\"type\":0,\"seq\":1,\"data\":{ \"bike_qr\":\"" + bikeRiding.getBikeQR() + "\"" + ",\"type\":1" + "}}");
                            } else {
                                Toast.makeText(getActivity(), "车辆信息有误！请稍后再试", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (!loadDialog.isShowing()) {
                                loadDialog = DialogUtils.createLoadingDialog(getActivity(), "加载中...");
                            }
                            usinglocaThread(2);//临停获取位置
                        }

                    }
                    break;
            }
        }

        //移动点
        AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (marker.getSnippet() != null) {
                    screenMarker.remove();
                    isOnMarker = false;
                    isOnMarkerClick = true;
                    oldLatLng = gunLatLng;
                    LatLonPoint mGLonPoint;
                    // The first tap since a reset starts the route from the current centre and
                    // sets isLine. Later taps reuse the saved gunLatLng, so the route start stays
                    // put while the map zooms to each route.
                    if(isLine) {
                         mGLonPoint = new LatLonPoint(gunLatLng.latitude, gunLatLng.longitude);
                    }else {
                         mGLonPoint = new LatLonPoint(newChageLatLng.latitude, newChageLatLng.longitude);
                         isLine = true;
                    }
                    if(!loadDialog.isShowing()) {
                        loadDialog = DialogUtils.createLoadingDialog(getActivity(), "加载中...");
                    }
                    bickDetailedThread(marker.getSnippet());
                    LatLonPoint mEndPoint = new LatLonPoint(marker.getPosition().latitude, marker.getPosition().longitude);
                    RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(mGLonPoint, mEndPoint);
                    // 步行路线
                    RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, RouteSearch.WalkDefault);
                    routeSearch.calculateWalkRouteAsyn(query);

                }
                return true;
            }
        };
        AMap.OnMapClickListener mapClickListener = new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Acts only after a marker tap. It resets the map and animates back to oldLatLng
                // at zoom 15 with no tilt or bearing.
                if (isOnMarkerClick) {
                    setInitializationAmap();
                    isOnMarkerClick = false;
                    aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(oldLatLng.latitude, oldLatLng.longitude), 15, 0, 0)));  //为了控制缩放等级，地图状态参数
                }


            }
        };

        /**
         * clear() removes every overlay, including the centre pin, the bike markers, the fences
         * and the route. That is why the pin is added again right away and clearMarkers afterwards
         * only has to empty the list.
         */
        private void setInitializationAmap() {
            aMap.clear();
            isOnMarker = true;
            isLine = false;
            addMarkerInScreenCenter();
            // In parking mode a spinner is shown even though no bike request follows. The fence
            // request at the end closes it through case 13.
            if (!isOnCick) {
                if(!loadDialog.isShowing()) {
                    loadDialog = DialogUtils.createLoadingDialog(getActivity(), "加载中...");
                }
                clearMarkers();
            }
            // Outside a ride, bikes reload in bike mode, the detail panel hides and the mode tabs
            // show again.
            if (isaMapClean == false) {
                clearMarkers();
                if (isOnCick) {
                    if(!loadDialog.isShowing()) {
                        loadDialog = DialogUtils.createLoadingDialog(getActivity(), "加载中...");
                    }
                    getNearbyVehicleThread(newChageLatLng);
                }
                linearBikeDetailed.setVisibility(View.GONE);
                linearTing.setVisibility(View.VISIBLE);
            }
            //获取围栏
            getElectronicFenceThread(newChageLatLng, 1);
        }

        /**
         * A bottom dialog whose two options each only dismiss it.
         */
        private void showHelpDiaLog() {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(R.layout.customer_dialog);
            TextView customerHaerbin = window.findViewById(R.id.customer_haerbin);
            TextView customerDalian = window.findViewById(R.id.customer_dalian);
            customerHaerbin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            customerDalian.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

        /*
     * 客服 dialog
     */
        private void showServiceDiaLog() {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawableResource(android.R.color.transparent);//  一定要写在设置内容之前

            dialog.setContentView(R.layout.service_login);

            LinearLayout linearWenTi = window.findViewById(R.id.linear_wenti);
            LinearLayout linearKaiSuo = window.findViewById(R.id.linear_kaisuo);
            LinearLayout linearBaoXiu = window.findViewById(R.id.linear_baoxiu);
            LinearLayout linearWeiTing = window.findViewById(R.id.linear_weiting);

            linearKaiSuo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {//开锁
                    Intent kaisuoIntent = new Intent(getActivity(), UnlockActivity.class);
                    startActivity(kaisuoIntent);
                    dialog.dismiss();
                }
            });
            linearWeiTing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent weitingIntent = new Intent(getActivity(), IllegalParkingActivity.class);
                    startActivity(weitingIntent);
                    dialog.dismiss();
                }
            });
            linearBaoXiu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent repairIntent = new Intent(getActivity(), RepairActivity.class);
                    startActivity(repairIntent);
                    dialog.dismiss();
                }
            });
            linearWenTi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String ph = PreferenceClass.getInstance(getActivity()).getFENCE_num("0000-00000000");
                    Uri telUri = Uri.parse("tel:" + ph);
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL, telUri);
                    startActivity(dialIntent);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

        /*
     * 自定义parking dialog
     */
        private void showParkingDiaLog(String context, final int type) {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window window = dialog.getWindow();
            window.setBackgroundDrawableResource(android.R.color.transparent);//  一定要写在设置内容之前
            dialog.setContentView(R.layout.parking_dialog);
            TextView textOk = window.findViewById(R.id.text_ok);
            TextView textCancel = window.findViewById(R.id.text_cancel);
            TextView textContext = window.findViewById(R.id.text_context);
            textContext.setText(context);
            textOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (type) {
                        case 1:
                            if (loca.equals("7") || loca.equals("8")||loca.equals("9")) {
                                showReturnBikeDiaLogFail(2, "您当前停车位置不在服务范围内，诺执意还车将额外产生搬运费(10+n)元。");
                            } else if (loca.equals("10") || loca.equals("11")||loca.equals("12")) {
                                showReturnBikeDiaLogFail(1, "服务区域30公里外不可结束骑行。");
                            } else if (loca.equals("5")) {
                                showParkingDiaLog("您当前还车位置不在固定停车点，结束骑行后无法获得骑行红包，是否继续还车？", 2);
                            } else {
                                if (bikeRiding.getBikeOrderId() != null && !bikeRiding.getBikeOrderId().equals("") && myWebSocket != null) {
                                    if (!loadDialog.isShowing()) {
                                        loadDialog = DialogUtils.createLoadingDialog(getActivity(), "加载中...");
                                    }
                                    myWebSocket.send("{\"url\":\"/socket/bike/return\",\"type\":0,\"seq\":1,\"data\":{ \"order_id\":\"" + bikeRiding.getBikeOrderId() + "\",\"type\":1" + "}}");
                                } else {
                                    Toast.makeText(getActivity(), "车辆信息有误！请稍后再试", Toast.LENGTH_SHORT).show();
                                }
                            }
                            dialog.dismiss();
                            break;
                        case 2:
                            if(bikeRiding.getBikeOrderId() != null && !bikeRiding.getBikeOrderId().equals("") && myWebSocket != null) {
                                if (!loadDialog.isShowing()) {
                                    loadDialog = DialogUtils.createLoadingDialog(getActivity(), "加载中...");
                                }
                                myWebSocket.send("{\"url\":\"/socket/bike/return\",\"type\":0,\"seq\":1,\"data\":{ \"order_id\":\""+bikeRiding.getBikeOrderId()+"\",\"type\":1" + "}}");
                                dialog.dismiss();
                            } else {
                                Toast.makeText(getActivity(), "车辆信息有误！请稍后再试", Toast.LENGTH_SHORT).show();
                            }
                                dialog.dismiss();

                            break;
                    }

                }
            });
            textCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

        /**
         * Posts the point with scale "10" and limit 30 and draws the returned bikes. A null point
         * toasts that location failed, and a network failure does nothing.
         */
        private void getNearbyVehicleThread(LatLng getLatLng) {
            if (getLatLng != null && !getLatLng.equals("")) {
                String requestUrl = HttpURL.API + "/map/nearbike";
                JSONObject jsonObj = new JSONObject();//创建json对象
                try {
                    jsonObj.put("lng", getLatLng.longitude);
                    jsonObj.put("lat", getLatLng.latitude);
                    jsonObj.put("scale", "10");
                    jsonObj.put("limit", 30);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                OkHttpClient client = new OkHttpClient();
                MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                RequestBody requestBody = RequestBody.create(JSON, jsonObj.toString());
                Request request = new Request.Builder().url(requestUrl).post(requestBody).build();
                Call call = client.newCall(request);
                call.enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException error) {//请求失败执行的方法

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {//请求成功执行的方法
                        String str = response.body().string();
                        Log.e("getNearbyVehicleThread", str);
                        try {
                            JSONObject jsonObject = new JSONObject(str);
                            // Replies that arrive while a ride is shown are dropped, so bike
                            // markers never cover the ride view.
                            if (jsonObject.optString("state").equals("00") && !isaMapClean) {
                                if (!jsonObject.getString("data").equals("null")) {
                                    JSONArray bickArray = new JSONArray(jsonObject.getString("data"));
                                    // Walks the list from last to first. Statuses "4" and "1" are
                                    // skipped, and so is entry 0 when its status is "0". Example:
                                    // statuses ["0","0","1"] give i=2 skipped for "1", i=1 drawn,
                                    // and i=0 skipped, so one marker is drawn.
                                    for (int i = bickArray.length() - 1; i >= 0; i--) {
                                        JSONObject mOA = (JSONObject) bickArray.get(i);
                                        Double mDLatLon = mOA.getDouble("lng");
                                        Double mDLatLat = mOA.getDouble("lat");
                                        String status = mOA.optString("status");
                                        final String deviceNum = mOA.optString("bike_qr");
                                        final LatLng latLngList = new LatLng(mDLatLat, mDLatLon);
                                        if (aMap != null) {
                                            if (i == 0 && status.equals("0")) {
                                                // 不显示
                                            } else if (status.equals("4") || status.equals("1")) {
                                                // 不显示
                                            } else {
                                                //添加车辆图标, on the main thread, where clearMarkers runs
                                                handler.post(new Runnable() {
                                                    public void run() {
                                                        setbikeMarkerIcon(latLngList, deviceNum, R.drawable.bike_marker);
                                                    }
                                                });
                                            }
                                        }
                                    }


                                    // Every path that parses the reply closes a showing spinner
                                    // through case 13.
                                    if (loadDialog.isShowing()) {
                                        handler.sendEmptyMessage(13);
                                    }
                                } else {
                                    if (loadDialog.isShowing()) {
                                        handler.sendEmptyMessage(13);
                                    }
                                }
                            } else {
                                if (loadDialog.isShowing()) {
                                    handler.sendEmptyMessage(13);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            } else {
                Toast.makeText(getActivity(), "定位失败请检查是否开启网络或GPS定位！", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Posts the token, point, scale "10", limit 10 and types. Every caller here passes types
         * 1, which draws each fence polygon from its mars_gps_list. A data value of "null" toasts
         * that no parking point is nearby, and a non-00 state toasts its state_info.
         */
        private void getElectronicFenceThread(LatLng getLatLng, final int types) {
            if (getLatLng != null && !getLatLng.equals("")) {
                String requestUrl = HttpURL.API + "/map/nearfav";
                JSONObject jsonObj = new JSONObject();//创建json对象
                try {

                    jsonObj.put("token", token);
                    jsonObj.put("lng", getLatLng.longitude);
                    jsonObj.put("lat", getLatLng.latitude);
                    jsonObj.put("scale", "10");
                    jsonObj.put("limit", 10);
                    jsonObj.put("types", types);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                OkHttpClient client = new OkHttpClient();
                MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                RequestBody requestBody = RequestBody.create(JSON, jsonObj.toString());
                Request request = new Request.Builder().url(requestUrl).post(requestBody).build();
                Call call = client.newCall(request);
                call.enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException error) {//请求失败执行的方法
                        handler.obtainMessage(1, "网络异常").sendToTarget();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {//请求成功执行的方法
                        String str = response.body().string();
                        Log.e("FenceThread", str);
                        try {
                            JSONObject jsonObject = new JSONObject(str);
                            if (jsonObject.optString("state").equals("00")) {
                                if (!jsonObject.getString("data").equals("null")) {
                                    JSONArray bickArray = new JSONArray(jsonObject.getString("data"));
                                    for (int i = bickArray.length() - 1; i >= 0; i--) {
                                        JSONObject mOA = (JSONObject) bickArray.get(i);
                                        Double mDLatLon = mOA.getDouble("fence_mars_lng");
                                        Double mDLatLat = mOA.getDouble("fence_mars_lat");
                                        LatLng latLngList = new LatLng(mDLatLat, mDLatLon);
                                        String des = mOA.getString("description");
                                        if (types == 1) {
                                            JSONArray mMarsArray = new JSONArray(mOA.getString("mars_gps_list"));
                                            final PolygonOptions polygonOptions = new PolygonOptions();
                                            for (int j = 0; j < mMarsArray.length(); j++) {
                                                JSONObject mARSLL = (JSONObject) mMarsArray.get(j);
                                                Double mDLatLon2 = mARSLL.getDouble("lng");
                                                Double mDLatLat2 = mARSLL.getDouble("lat");
                                                LatLng latLngList3 = new LatLng(mDLatLat2, mDLatLon2);
                                                polygonOptions.add(latLngList3);
                                            }
                                            // The outline is red and 3 px wide. A fill alpha of
                                            // 110 out of 255 keeps the map visible under the
                                            // fence. The polygon is added on the main thread.
                                            polygonOptions.strokeWidth(3) // 多边形的边框
                                                    .strokeColor(Color.argb(255, 255, 0, 0)) // 边框颜色
                                                    .fillColor(Color.argb(110, 158, 230, 252));   // 多边形的填充色
                                            handler.post(new Runnable() {
                                                public void run() {
                                                    aMap.addPolygon(polygonOptions);
                                                }
                                            });
                                        }
                                    }

                                    // Sent after all polygons are queued, so the delayed close in
                                    // case 13 follows the drawing.
                                    handler.sendEmptyMessage(13);

                                } else {
                                    handler.obtainMessage(1, "附近无停车点").sendToTarget();
                                }
                            } else {
                                handler.obtainMessage(1, jsonObject.getString("state_info")).sendToTarget();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.obtainMessage(1, "网络异常").sendToTarget();
                        }

                    }
                });
            }
        }

        /**
         * The snippet carries the bike code that the click listener sends to bickDetailedThread.
         * The String object "bick" is what clearMarkers uses to pick these markers for removal.
         */
        private void setbikeMarkerIcon(LatLng latLng, String deviceNum, int bikeMarker) {
            addMarker = aMap.addMarker(new MarkerOptions().position(latLng)
                    .icon(BitmapDescriptorFactory.fromResource(bikeMarker)).title("").snippet(deviceNum));
            addMarker.setObject("bick");
            mapMarkers.add(addMarker);
        }


        /**
         * On state "00" it stores the parking code, both prices and the requested bike code, then
         * runs case 2. On any failure bikeQR becomes "", so the sound and light buttons then send
         * an empty code.
         */
        private void bickDetailedThread(final String bike_qr) {
            String requestUrl = HttpURL.API + "/bike/getinfo";
            JSONObject jsonObj = new JSONObject();//创建json对象

            try {
                jsonObj.put("bike_qr", bike_qr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            OkHttpClient client = new OkHttpClient();
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody requestBody = RequestBody.create(JSON, jsonObj.toString());
            Request request = new Request.Builder().url(requestUrl).post(requestBody).build();
            Call call = client.newCall(request);
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException error) {//请求失败执行的方法
                    handler.obtainMessage(1, "网络异常").sendToTarget();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {//请求成功执行的方法
                    String str = response.body().string();
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        Log.e("http3", jsonObject.toString());
                        if (jsonObject.optString("state").equals("00")) {
                            jsonObject = jsonObject.getJSONObject("data");
                            bikeLoca = jsonObject.optString("loca");
                            omPrice = jsonObject.optString("om_price");//开锁费
                            omPriceMin = jsonObject.optString("om_price_min");//开锁后每分钟费
                            bikeQR = bike_qr;
                            handler.sendEmptyMessage(2);
                        } else {
                            bikeQR = "";
                            Message message = handler.obtainMessage(1, jsonObject.optString("state_info"));
                            message.sendToTarget();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        bikeQR = "";
                        handler.obtainMessage(1, "网络异常").sendToTarget();
                    }
                }
            });
        }

        /**
         * Fetches the parking-location code for the current ride into loca. Type 1 continues to
         * case 7 to end the ride, and type 2 continues to case 9 for temporary parking.
         */
        private void usinglocaThread(final int type) {
            String requestUrl = HttpURL.API + "/bike/usingloca";
            JSONObject jsonObj = new JSONObject();//创建json对象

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
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException error) {//请求失败执行的方法
                    handler.obtainMessage(1, "网络异常").sendToTarget();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {//请求成功执行的方法
                    String str = response.body().string();
                    Log.e("httpusingloca", str);
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        if (jsonObject.optString("state").equals("00")) {

                            jsonObject = jsonObject.getJSONObject("data");
                            loca = jsonObject.getString("loca");
                            switch (type) {
                                case 1:
                                    handler.sendEmptyMessage(7);
                                    break;
                                case 2:
                                    handler.sendEmptyMessage(9);
                                    break;
                            }

                        } else {
                            Message message = handler.obtainMessage(1, jsonObject.optString("state_info"));
                            message.sendToTarget();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.obtainMessage(1, "网络异常").sendToTarget();
                    }

                }
            });
        }


        /**
         * Page 1 with size 1 asks for the most recent trip only. Its time and paid amount join the
         * amounts stored by personalCenterThread, and case 8 then shows the success dialog.
         */
        private void tripThread() {
            String requestUrl = HttpURL.API + "/user/trip";
            JSONObject jsonObj = new JSONObject();//创建json对象

            try {
                jsonObj.put("token", token);
                jsonObj.put("page", 1);
                jsonObj.put("size", 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            OkHttpClient client = new OkHttpClient();
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody requestBody = RequestBody.create(JSON, jsonObj.toString());
            Request request = new Request.Builder().url(requestUrl).post(requestBody).build();
            Call call = client.newCall(request);
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException error) {//请求失败执行的方法
                    handler.obtainMessage(1, "网络异常").sendToTarget();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {//请求成功执行的方法
                    String str = response.body().string();
                    Log.e("tripThread", str);
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        if (jsonObject.optString("state").equals("00")) {
                            JSONArray bickArray = new JSONArray(jsonObject.getString("data"));
                            JSONObject jo = (JSONObject) bickArray.get(0);
                            useBikeTime = jo.getString("use_time");
                            useBikePay = jo.getString("real_pay");
                            handler.sendEmptyMessage(8);
                        } else {
                            Message message = handler.obtainMessage(1, jsonObject.optString("state_info"));
                            message.sendToTarget();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.obtainMessage(1, "网络异常").sendToTarget();
                    }

                }
            });
        }

        /**
         * If the panel was left slid up, it slides back down and isAnimatorSet returns to true, so
         * the next arrow click slides it up again. It uses the same distance rule as the arrow
         * click, so the offsets match.
         */
        private void setAnimatorInitial() {
            float distance;
            if (linearRed.getVisibility() == View.GONE) {
                distance = -420f;
            } else {
                distance = -585f;
            }
            if (!isAnimatorSet) {
                isAnimatorSet = true;
                ObjectAnimator anim =
                        ObjectAnimator.ofFloat(imgArrow, "rotation", 180, 0);
                ObjectAnimator anim2 = ObjectAnimator.ofFloat(linearBikeDetailed, "translationY", distance, 0);
                AnimatorSet animSet = new AnimatorSet();
                animSet.play(anim).with(anim2);
                animSet.setDuration(500);
                animSet.start();
            }
            linearBikeDetailed.setVisibility(View.VISIBLE);
        }

        @Override
        public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

        }

        @Override
        public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {

        }

        @Override
        public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int errorCode) {
            // 1000 is AMap's success code, and any other code leaves the previous route and texts
            // as they are.
            if (errorCode == 1000) {
                if (walkRouteResult != null && walkRouteResult.getPaths() != null
                        && walkRouteResult.getPaths().size() > 0) {
                    WalkPath ridePath = walkRouteResult.getPaths().get(0);
                    // The previous route is taken off the map before the new one is drawn, so only
                    // one walking route shows at a time.
                    if (rideRouteOverlay != null) {
                        rideRouteOverlay.removeFromMap();
                    }
                    rideRouteOverlay = new WalkRouteOverlay(
                            getActivity(), aMap, ridePath,
                            walkRouteResult.getStartPos(),
                            walkRouteResult.getTargetPos());
                    rideRouteOverlay.removeFromMap();
                    rideRouteOverlay.addToMap(0);
                    rideRouteOverlay.zoomToSpan();
                    rideRouteOverlay.setNodeIconVisibility(false);//设置节点marker是否显示
                    // The first path's duration and length are formatted by AMapUtil into the
                    // detail panel's time and distance texts.
                    int dis = (int) ridePath.getDistance();
                    //计算步行预计时间
                    String des = AMapUtil.getFriendlyTime((int) ridePath.getDuration());
                    String disFri = AMapUtil.getFriendlyLength(dis);
                    textMin.setText(des);
                    textM.setText(disFri);
                }
            }
        }

        @Override
        public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

        }

        /**
         * Opens the ride socket with the token in the query string and protocol "wss". A failure
         * goes to case 4's backoff. A success stores the socket, resets the delay to 1000 ms and
         * sends ping 1 (webSeq goes 0 → 1), which starts the pong-driven heartbeat.
         */
        private void setwebsocket() {
            AsyncHttpClient.getDefaultInstance().websocket(HttpURL.SOCKET + "/socket/conn?token=" + token, "wss",
                    new AsyncHttpClient.WebSocketConnectCallback() {
                        @Override
                        public void onCompleted(Exception ex, WebSocket webSocket) {
                            if (ex != null) {
                                ex.printStackTrace();
                                handler.sendEmptyMessage(4);
                                Log.e("6666666666666", "onStringAvailable: 断了" + ex);
                                return;
                            }
                            webSeq++;
                            webSeqTime = 1000;
                            myWebSocket = webSocket;
                            //Send a message
                            myWebSocket.send("{\"url\":\"/socket/heart/ping\",\"type\":3,\"seq\":" + webSeq + "}");
                            myWebSocket.setStringCallback(new WebSocket.StringCallback() {
                                @Override
                                public void onStringAvailable(String s) {
                                    //Websocket Receive
                                    try {
                                        JSONObject jsonObject = new JSONObject(s);
                                        Log.e("~~~~~~~~~~~", "onStringAvailable: " + s);
                                        // Replies are dispatched by their "url" field. A field
                                        // that is missing reads as "" through optString and
                                        // matches nothing.
                                        if (jsonObject.optString("url").equals("/socket/heart/pong")) {
                                            handler.sendEmptyMessage(3);
                                        } else if (jsonObject.optString("url").equals("/socket/bike/use")) {    //开锁通知提示
                                            handler.sendEmptyMessage(5);
                                            if (!jsonObject.optString("state").equals("00")) {
                                                Message message = handler.obtainMessage(1, jsonObject.optString("state_info"));
                                                message.sendToTarget();
                                                if (jsonObject.optString("state").equals("18")) {
                                                    handler.sendEmptyMessage(14);
                                                }
                                            }
                                            handler.sendEmptyMessage(5);
                                        } else if (jsonObject.optString("url").equals("/socket/bike/status/using")) { //启动成功获取车辆信息
                                            if (jsonObject.optString("state").equals("00")) {
                                                JSONObject object = jsonObject.getJSONObject("data");
                                                bikeRiding.setBikeQR(object.getString("bike_qr"));
                                                bikeRiding.setBikeUseTime(object.getString("use_time"));
                                                bikeRiding.setBikeOrderId(object.getString("order_id"));
                                                bikeRiding.setUseStatus(object.getString("use_status"));
                                                bikeRiding.setBikeUsePrice(object.getString("use_price"));
                                                handler.sendEmptyMessage(6);
                                            } else {
                                                Message message = handler.obtainMessage(1, jsonObject.optString("state_info"));
                                                message.sendToTarget();

                                            }
                                        } else if (jsonObject.optString("url").equals("/socket/bike/return")) {
                                            //还车返回
                                            if (jsonObject.optString("state").equals("00")) {
                                                JSONObject object = jsonObject.getJSONObject("data");
                                                useBikeTime = object.getString("usetime");
                                                useBikePay = object.getString("pay");
                                                useAmount = object.getString("amount");
                                                useBikeGiveAmount = object.getString("give_amount");
                                                handler.sendEmptyMessage(8);

                                            } else {
                                                Message message = handler.obtainMessage(1, jsonObject.optString("state_info"));
                                                message.sendToTarget();
                                            }
                                        } else if (jsonObject.optString("url").equals("/socket/bike/templock")) {
                                            //临停还车返回
                                            if (jsonObject.optString("state").equals("00")) {
                                                handler.sendEmptyMessage(11);

                                            } else {
                                                Message message = handler.obtainMessage(1, jsonObject.optString("state_info"));
                                                message.sendToTarget();
                                            }
                                        } else if (jsonObject.optString("url").equals("/socket/bike/tempunlock")) {
                                            //临停启动
                                            if (jsonObject.optString("state").equals("00")) {
                                                handler.sendEmptyMessage(12);

                                            } else {
                                                Message message = handler.obtainMessage(1, jsonObject.optString("state_info"));
                                                message.sendToTarget();
                                            }
                                        } else if (jsonObject.optString("url").equals("/socket/bike/findbysound")) {
                                            //寻车声音按钮返回服务器
                                            if (!jsonObject.optString("state").equals("00")) {
                                                Message message = handler.obtainMessage(1, jsonObject.optString("state_info"));
                                                message.sendToTarget();
                                            }
                                        } else if (jsonObject.optString("url").equals("/socket/bike/findbylight")) {
                                            if (!jsonObject.optString("state").equals("00")) {
                                                Message message = handler.obtainMessage(1, jsonObject.optString("state_info"));
                                                message.sendToTarget();
                                            }
                                        } else if (jsonObject.optString("url").equals("/socket/conn")) {//当在首页弹出还车时  回到首页通知更改界面
                                            if (jsonObject.optString("state").equals("00") && linearBickInformation.getVisibility() == View.VISIBLE) {
                                                personalCenterThread();
                                            }
                                            if (jsonObject.optString("state").equals("00")) {
                                                webSeqTime = 0;
                                            } else if (jsonObject.optString("state").equals("99")) {
                                                // State "99" calls the lifecycle methods on the
                                                // main thread. onDestroy closes a showing loading
                                                // dialog, and onResume rereads the token and
                                                // refreshes the prompt banner.
                                                handler.post(new Runnable() {
                                                    public void run() {
                                                        onDestroy();
                                                        onResume();
                                                    }
                                                });
                                            } else {
                                                if (myWebSocket != null) {
                                                    isSeq = false;
                                                    myWebSocket.close();
                                                    myWebSocket = null;
                                                }
                                            }
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            // Binary frames are not used. recycle hands their buffers back to the
                            // library.
                            myWebSocket.setDataCallback(new DataCallback() {
                                public void onDataAvailable(DataEmitter emitter, ByteBufferList bb) {
                                    System.out.println("I got some bytes!");
                                    // we'll ignore this for now, since we're just dealing with strings
                                    bb.recycle();
                                }
                            });
                            myWebSocket.setClosedCallback(new CompletedCallback() {
                                @Override
                                public void onCompleted(Exception ex) {
                                    // Clears the shared reference so that senders stop using a
                                    // closed socket.
                                    if (myWebSocket != null) {
                                        myWebSocket.close();
                                        myWebSocket = null;
                                    }
                                    if (myWebSocket == null) {
                                        // Reconnects from here only while wentToBackground is not
                                        // set. Otherwise onResume reopens the socket, because
                                        // myWebSocket is now null.
                                        if (!wentToBackground) {
                                            handler.sendEmptyMessage(4);
                                            Log.e("6666666666666", "onStringAvailable: 断了2");
                                        }
                                    }
                                }
                            });
                        }

                    });
        }

        /**
         * On state "00" it stores the balance and gift amount and passes bike_status to case 15,
         * which decides whether to fetch the last trip.
         */
        private void personalCenterThread() {
            String requestUrl = HttpURL.API + "/user/getinfo";
            JSONObject jsonObj = new JSONObject();//创建json对象

            try {

                jsonObj.put("token", token);
            } catch (Exception e) {
                e.printStackTrace();
            }
            OkHttpClient client = new OkHttpClient();
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");


            RequestBody requestBody = RequestBody.create(JSON, jsonObj.toString());
            Request request = new Request.Builder().url(requestUrl).post(requestBody).build();
            Call call = client.newCall(request);
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException error) {//请求失败执行的方法

                    handler.obtainMessage(1, "网络异常").sendToTarget();

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {//请求成功执行的方法
                    String str = response.body().string();
                    Log.e("http~~~~~~~~~~~2222222", str);
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        if (jsonObject.optString("state").equals("00")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            JSONObject amountObj = data.getJSONObject("amount");
                            useAmount = amountObj.getString("amount");
                            useBikeGiveAmount = amountObj.getString("give_amount");
                            Message message = handler.obtainMessage(15, data.getString("bike_status"));
                            message.sendToTarget();
                        } else {
                            Message message = handler.obtainMessage(1, jsonObject.optString("state_info"));
                            message.sendToTarget();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.obtainMessage(1, "网络异常").sendToTarget();
                    }

                }
            });
        }

        /**
         * Non-cancelable, so the rider must press a button. Type 1 (end ride refused) and type 3
         * (parking refused) only dismiss. Type 2 relabels OK as a forced return and shows the
         * extra row, and OK calls forcereturnBikeThread. Type 4 shows the extra row, and OK sends
         * templock.
         */
        private void showReturnBikeDiaLogFail(final int type, String context) {
            final Dialog dialog = new Dialog(getActivity());
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window window = dialog.getWindow();
            window.setBackgroundDrawableResource(android.R.color.transparent);//  一定要写在设置内容之前
            dialog.setContentView(R.layout.return_bick_dialog);
            TextView ok = (TextView) window.findViewById(R.id.return_bick_dialog_ok);
            TextView textContext = (TextView) window.findViewById(R.id.return_bick_dialog_context);
            TextView logReturn = (TextView) window.findViewById(R.id.return_bick_dialog_return);
            TextView returnBickTitle = (TextView) window.findViewById(R.id.return_bick_title);
            LinearLayout logLinear = (LinearLayout) window.findViewById(R.id.return_bick_dialog_linear);
            switch (type) {
                case 1:
                    ok.setText("确定");
                    returnBickTitle.setText("结束用车");
                    logLinear.setVisibility(View.GONE);
                    break;
                case 2:
                    ok.setText("强制还车");
                    returnBickTitle.setText("结束用车");
                    logLinear.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    returnBickTitle.setText("临时停车");
                    logLinear.setVisibility(View.GONE);
                    ok.setText("确定");
                    break;
                case 4:
                    returnBickTitle.setText("临时停车");
                    logLinear.setVisibility(View.VISIBLE);
                    ok.setText("确定");
                    break;
            }

            textContext.setText(context);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (type) {
                        case 1:
                            dialog.dismiss();
                            break;
                        case 2:
                            if (!loadDialog.isShowing()) {
                                loadDialog = DialogUtils.createLoadingDialog(getActivity(), "加载中...");
                            }
                            forcereturnBikeThread();
                            dialog.dismiss();
                            break;
                        case 3:
                            dialog.dismiss();
                            break;
                        case 4:
                            if (bikeRiding.getBikeQR() != null && !bikeRiding.getBikeQR().equals("") && myWebSocket != null) {
                                if (!loadDialog.isShowing()) {
                                    loadDialog = DialogUtils.createLoadingDialog(getActivity(), "加载中...");
                                }
                                myWebSocket.send("{\"url\":\"/socket/bike/templock\",\"type\":0,\"seq\":1,\"data\":{ \"bike_qr\":\"" + bikeRiding.getBikeQR() + "\"" + ",\"type\":1" + "}}");
                                dialog.dismiss();
                            } else {
                                Toast.makeText(getActivity(), "车辆信息有误！请稍后再试", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                            break;
                    }


                }
            });
            logReturn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        }

        /**
         * Puts the screen back into browsing layout before showing the receipt: bike code,
         * cost/100 in yuan and minutes. The balance adds the two amounts before appending the
         * unit: "200" and "1050" give 2.0 + 10.5 = 12.5, shown as "12.5元".
         */
        private void showReturnBikeDiaLogSuccess() {
            linearTing.setVisibility(View.VISIBLE);
            imgScanning.setVisibility(View.VISIBLE);
            linearBickInformation.setVisibility(View.GONE);
            final Dialog dialog = new Dialog(getActivity());
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window window = dialog.getWindow();
            window.setBackgroundDrawableResource(android.R.color.transparent);//  一定要写在设置内容之前
            dialog.setContentView(R.layout.return_bick_dialog_success);
            TextView returnBickDialogNum = (TextView) window.findViewById(R.id.return_bick_dialog_num);
            TextView returnBickDialogPay = (TextView) window.findViewById(R.id.return_bick_dialog_pay);
            TextView returnBickDialogTime = (TextView) window.findViewById(R.id.return_bick_dialog_time);
            TextView returnBickDialogReturn = (TextView) window.findViewById(R.id.return_bick_dialog_return);
            TextView returnBickDialogAmount = (TextView) window.findViewById(R.id.return_bick_dialog_amount);
            TextView returnBickDialogCarry = (TextView) window.findViewById(R.id.return_bick_dialog_carry);
            TextView returnBickDialogRed = (TextView) window.findViewById(R.id.return_bick_dialog_red);
            LinearLayout linearRed = (LinearLayout) window.findViewById(R.id.linear_red);
            LinearLayout linearBack = (LinearLayout) window.findViewById(R.id.linear_back);
            LinearLayout linearCarry = (LinearLayout) window.findViewById(R.id.linear_carry);
            returnBickDialogNum.setText(bikeRiding.getBikeQR());
            returnBickDialogPay.setText(Float.parseFloat(useBikePay) / 100 + "元");
            returnBickDialogTime.setText(useBikeTime + "分钟");
            returnBickDialogAmount.setText(Float.parseFloat(useBikeGiveAmount) / 100 + Float.parseFloat(useAmount) / 100 + "元");
            returnBickDialogReturn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing isaMapClean lets setInitializationAmap reload nearby bikes now that
                    // the ride is over.
                    isaMapClean = false;
                    mNavigationDrawerFragment.stopCharging();
                    setInitializationAmap();
                    dialog.dismiss();
                }
            });
            dialog.show();

        }

        /**
         * Posts the token and the current order id. On state "00" it stores the usage and amount
         * fields, including sub_amount, then runs case 8.
         */
        private void forcereturnBikeThread() {
            String requestUrl = HttpURL.API + "/bike/forcereturn";
            JSONObject jsonObj = new JSONObject();//创建json对象

            try {

                jsonObj.put("token", token);
                jsonObj.put("order_id", bikeRiding.getBikeOrderId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            OkHttpClient client = new OkHttpClient();
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody requestBody = RequestBody.create(JSON, jsonObj.toString());
            Request request = new Request.Builder().url(requestUrl).post(requestBody).build();
            Call call = client.newCall(request);
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException error) {//请求失败执行的方法
                    handler.obtainMessage(1, "网络异常").sendToTarget();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {//请求成功执行的方法
                    String str = response.body().string();
                    Log.e("http4", str);
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        if (jsonObject.optString("state").equals("00")) {
                            jsonObject = jsonObject.getJSONObject("data");
                            useBikeTime = jsonObject.getString("usetime");
                            useBikePay = jsonObject.getString("pay");
                            useAmount = jsonObject.getString("amount");
                            useBikeGiveAmount = jsonObject.getString("give_amount");
                            useSubAmount = jsonObject.getString("sub_amount");
                            handler.sendEmptyMessage(8);
                        } else {
                            Message message = handler.obtainMessage(1, jsonObject.optString("state_info"));
                            message.sendToTarget();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.obtainMessage(1, "网络异常").sendToTarget();
                    }

                }
            });

        }

        /**
         * Posts an empty JSON body. On state "00" it keeps the first activity's URL and sends the
         * thumbnail string to case 10, which shows the activity icon. An empty list throws from
         * get(0) and is only printed.
         */
        private void activityThread() {// 获取首页活动
            String requestUrl = HttpURL.API + "/activity/queryactivityinfo";

            OkHttpClient client = new OkHttpClient();
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody requestBody = RequestBody.create(JSON, "");
            Request request = new Request.Builder().url(requestUrl).post(requestBody).build();
            Call call = client.newCall(request);
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException error) {//请求失败执行的方法
                    handler.obtainMessage(1, "网络异常").sendToTarget();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {//请求成功执行的方法
                    String str = response.body().string();
                    Log.e("httpactivity", str);
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        if (jsonObject.optString("state").equals("00")) {
                            jsonObject = jsonObject.getJSONObject("data");
                            JSONArray bickArray = new JSONArray(jsonObject.getString("list"));
                            JSONObject jobj = (JSONObject) bickArray.get(0);
                            activityURL = jobj.getString("activity_url");
                            handler.obtainMessage(10, jobj.optString("activity_thumbnail")).sendToTarget();

                        } else {
                            handler.obtainMessage(1, jsonObject.optString("state_info")).sendToTarget();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Loads the avatar into the static imgHome with Glide and shows head_portrait if the load
         * fails. It calls getActivity(), so the fragment must be attached.
         */
        public void setIcon(String picUrl) {
            Glide.with(getActivity()).load(picUrl)
                    .error(R.drawable.head_portrait)
                    .into(imgHome);
        }

        /**
         * If the gift view exists it turns red now. Otherwise the flag is stored for the next
         * initFragmentView.
         */
        public static void setImageGift() {
            if (imageGift != null) {
                imageGift.setBackgroundResource(R.drawable.image_gift_red);
            } else {
                isImageGift = true;
            }
        }

        /**
         * Returns the installed versionName, or "" if the lookup throws. Case 16 compares it with
         * the server version, and jpuShInfoThread sends it as part of dev_id.
         */
        public String getVersion() {
            try {
                PackageManager manager = getActivity().getPackageManager();
                PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
                return info.versionName;
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }

        //关闭加载框
        @Override
        public void onDestroy() {
            super.onDestroy();
            // Also runs when the socket reports state "99". The isShowing check means a call with
            // no showing dialog changes nothing.
            if (loadDialog != null && loadDialog.isShowing()) {
                DialogUtils.closeDialog(loadDialog);
            }
        }
    }

}
