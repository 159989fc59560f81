/*
 * Hosts the home, service and my tabs in one frame and switches between them by hiding and showing
 * fragments. The favorable tab opens a separate loan screen instead. On a fresh start it registers
 * an "Address" receiver, adds the home fragment and asks for location and storage permissions. It
 * starts LocationService once location access is available. The service's broadcast fills the
 * "Address" preferences and stops the service again. The home fragment is built from preloaded
 * lists in the intent when they are present. Back must be pressed twice within two seconds to
 * leave.
 */
package com.vellatra.credit.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.vellatra.credit.R;
import com.vellatra.credit.model.Bank;
import com.vellatra.credit.model.BankClassify;
import com.vellatra.credit.model.Banner;
import com.vellatra.credit.model.MainScroll;
import com.vellatra.credit.service.LocationService;
import com.vellatra.credit.ui.main.MainFragment;
import com.vellatra.credit.ui.my.MyFragment;
import com.vellatra.credit.ui.window.ServiceFragment;
import com.vellatra.credit.ui.window.ToLoanActivity;
import com.vellatra.credit.utils.LogUtil;

import java.util.ArrayList;

/**
 * 主页
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener{
    private Fragment mainFragment,serviceFragment,myFragment;
    private LinearLayout lyMain,lyFavorable,lyService,lyMy;
    private ImageView ivMain,ivService,ivMy;
    private TextView tvMain,tvService,tvMy;
    /**
     * Indexed 0 home, 1 service, 2 my, matching the positions passed to changeView.
     */
    private Fragment[] fragments; //fragment数组
    /**
     * Index of the fragment now shown. It starts at 0 because onDefault adds the home fragment
     * first.
     */
    private int lastSelectedPosition = 0; //上一个位置
    /**
     * Time of the last back press that showed the exit toast. Starting at 0 makes the first press
     * always show it.
     */
    private long exitTime = 0;
    /**
     * Request code for location permissions. Storage requests use MY_PERMISSIONS - 1, which is 0.
     */
    private static final int MY_PERMISSIONS = 1;

    /**
     * Non-null once LocationService has been started from this activity, so
     * onRequestPermissionsResult does not start it a second time.
     */
    private Intent startIntent;

    private MainBroadcastReceiver mBroadcastReceiver;

    private ArrayList<BankClassify> list; //获取Bank
    private ArrayList<MainScroll> lScroll; //滚动文字
    private ArrayList<String> imageUrls; //滚动图片
    private ArrayList<Banner> banners; //banner容器
    private ArrayList<Bank> mainBanks; //主页图片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // From Lollipop on, the layout extends under a transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // init must run first, because both branches below use the mainFragment it creates.
        init();
        // On a fresh start the home fragment is added and permissions are requested. On recreation
        // only the frame is refilled, with no permission request or service start. onDestroy keeps
        // the service running across configuration changes, so the new instance still receives
        // addresses.
        if (savedInstanceState == null) {
            registerReceivers();
            onDefault();
            initData();

        } else {
            registerReceivers();
            onReplace();
        }
    }

    /**
     * Called once per onCreate and undone in onDestroy, so each activity instance owns one
     * receiver.
     */
    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Address");
        mBroadcastReceiver = new MainBroadcastReceiver();
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    private void initData() {
        // Location counts as missing only when both fine and coarse are denied. If either is
        // granted, the service starts at once.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // When the system advises a rationale, the request waits until the user confirms an
            // indefinite Snackbar anchored to the my tab.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.ACCESS_COARSE_LOCATION)) {
                final Snackbar snackbar = Snackbar.make(lyMy, "获得地理位置权限", Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(R.string.Confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{
                                            Manifest.permission.ACCESS_FINE_LOCATION,
                                            Manifest.permission.ACCESS_COARSE_LOCATION},
                                    MY_PERMISSIONS);
                        }
                    }
                });
                snackbar.show();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // This direct request also asks for the storage permissions under the location
                    // request code.
                    ActivityCompat.requestPermissions(MainActivity.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION
                                    , Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE},
                            MY_PERMISSIONS);
                }
            }
        } else {
            startIntent = new Intent(this, LocationService.class);
            startService(startIntent);
        }

        //申请权限
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Reached only when both storage permissions are denied. Its request code 0 is passed
            // by onRequestPermissionsResult to the superclass without starting anything.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                final Snackbar snackbar = Snackbar.make(lyMy, "上传头像需要获得存储卡权限", Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(R.string.Confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS - 1);
                        }
                    }
                });
                snackbar.show();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS - 1);
                }
            }
        }
    }

    private void init() {
        lyMain= (LinearLayout) findViewById(R.id.lyMain);
        lyFavorable= (LinearLayout) findViewById(R.id.lyMain_favorable);
        lyService= (LinearLayout) findViewById(R.id.lyMain_service);
        lyMy= (LinearLayout) findViewById(R.id.lyMain_my);
        ivMain= (ImageView) findViewById(R.id.ivMain);
        ivService= (ImageView) findViewById(R.id.ivMain_service);
        ivMy= (ImageView) findViewById(R.id.ivMain_my);
        tvMain= (TextView) findViewById(R.id.tvMain);
        tvService= (TextView) findViewById(R.id.tvMain_service);
        tvMy= (TextView) findViewById(R.id.tvMain_my);
        // Only "list" is tested. With it present, the home fragment receives all five lists;
        // otherwise it is created without them.
        if (getIntent().getSerializableExtra("list")!=null){
            list= (ArrayList<BankClassify>) getIntent().getSerializableExtra("list");
            lScroll= (ArrayList<MainScroll>) getIntent().getSerializableExtra("lScroll");
            imageUrls= (ArrayList<String>) getIntent().getSerializableExtra("imageUrls");
            banners= (ArrayList<Banner>) getIntent().getSerializableExtra("banners");
            mainBanks= (ArrayList<Bank>) getIntent().getSerializableExtra("mainBanks");
            mainFragment= MainFragment.newInstance(list,lScroll,imageUrls,mainBanks,banners); //主页
        }else{
            mainFragment= new MainFragment(); //主页
        }
        serviceFragment= new ServiceFragment(); //服务
        myFragment= new MyFragment(); //我的

        // Order must match the positions used in onClick: 0 home, 1 service, 2 my.
        fragments = new Fragment[]{mainFragment, serviceFragment, myFragment};

        lyMain.setOnClickListener(this);
        lyFavorable.setOnClickListener(this );
        lyService.setOnClickListener(this);
        lyMy.setOnClickListener(this);
    }

    //默认主页
    private void onDefault(){
        // Used only on a fresh start. changeView adds the other tabs beside this one later.
        getSupportFragmentManager().beginTransaction().add(R.id.flMain,mainFragment).commit();
    }
    /**
     * After recreation the fragment manager restores the old fragments into flMain. replace
     * removes them and shows the newly built home fragment.
     */
    private void onReplace(){
        getSupportFragmentManager().beginTransaction().replace(R.id.flMain,mainFragment).commit();
    }

    @Override
    public void onClick(View v) {
        // Each tab case first switches the fragment, then resets every icon and label to normal,
        // then highlights its own. Swapping the last two steps would erase the highlight.
        switch (v.getId()){
            case R.id.lyMain: //主页
                changeView(0);
                defaultView();
                ivMain.setImageResource(R.mipmap.main_select);
                tvMain.setTextColor(Color.parseColor("#00aaef"));
                break;
            case R.id.lyMain_favorable: //特惠
                // Opens a separate activity and leaves the current tab and its highlight
                // untouched.
                Intent intent = new Intent(this, ToLoanActivity.class);
                startActivity(intent);
                break;
            case R.id.lyMain_service: //服务
                changeView(1);
                defaultView();
                ivService.setImageResource(R.mipmap.main_window_select);
                tvService.setTextColor(Color.parseColor("#00aaef"));
                break;
            case R.id.lyMain_my: //我的
                changeView(2);
                defaultView();
                ivMy.setImageResource(R.mipmap.main_my_select);
                tvMy.setTextColor(Color.parseColor("#00aaef"));
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按两次退出程序
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // For example, presses at t and t+1500 ms exit. Presses at t and t+2500 ms show the
            // toast again and restart the two-second window.
            if(System.currentTimeMillis()-exitTime>2000){
                Toast.makeText(MainActivity.this,"再按一次退出程序",Toast.LENGTH_SHORT).show();
                exitTime= System.currentTimeMillis();
            }else{
                finish();
            }
            // The back key is consumed here whether or not the activity finishes.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    //默认绑定显示图标
    private void defaultView(){
        ivMain.setImageResource(R.mipmap.main_normal);
        ivService.setImageResource(R.mipmap.main_window_normal);
        ivMy.setImageResource(R.mipmap.main_my_normal);
        tvMain.setTextColor(Color.parseColor("#888888"));
        tvService.setTextColor(Color.parseColor("#888888"));
        tvMy.setTextColor(Color.parseColor("#888888"));
    }

    /**
     * 切换frameLayout
     * @param position 对应fragment position
     */
    private void changeView(int position) {
        // Selecting the current tab skips the transaction. Otherwise the old fragment is hidden,
        // not removed, so its state survives, and the target is added the first time and shown
        // afterwards. For example, going from 0 to 2 the first time hides fragments[0] and adds
        // fragments[2]. Going back to 0 hides fragments[2] and shows fragments[0].
        if (lastSelectedPosition != position) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction trx = fm.beginTransaction();
            trx.hide(fragments[lastSelectedPosition]);
            if (!fragments[position].isAdded()) {
                trx.add(R.id.flMain, fragments[position]);
            } else {
                trx.show(fragments[position]);
            }
            // Each switch becomes one back-stack entry.
            trx.addToBackStack(null);
            trx.commit();
        }
        lastSelectedPosition = position;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.d("onDestroy");
        // Set by registerReceivers in both onCreate branches. This check guards both the
        // unregister and the service stop.
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
            if (!isChangingConfigurations()) { // 旋转重建时新页面接着收地址
                Intent stopService = new Intent(this, LocationService.class);
                stopService(stopService);
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result decides, and in both requests made with this code that result is
        // fine location. When it is granted, the service starts unless initData already started
        // it.
        if (requestCode == MY_PERMISSIONS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (startIntent == null) {
                    startIntent = new Intent(this, LocationService.class);
                    startService(startIntent);
                }
            } else {
                Toast.makeText(this, "权限不足", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Handles "Address" broadcasts. A "msg" array of at least three entries is saved as admin
     * area, locality and sub-locality, and that first complete fix stops LocationService. Missing
     * or shorter arrays are ignored and the service keeps running.
     */
    class MainBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String[] msg = intent.getStringArrayExtra("msg");
            if (msg != null && msg.length >= 3) {
                // Calls the enclosing activity's getSharedPreferences, which is reachable because
                // this is an inner class.
                SharedPreferences sp = getSharedPreferences("Address", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                LogUtil.e("Main Address1", msg.length + "");
                editor.putString("AdminArea", msg[0]);
                editor.putString("Locality", msg[1]);
                editor.putString("SubLocality", msg[2]);
                editor.apply();
                Intent stopService = new Intent(MainActivity.this, LocationService.class);
                stopService(stopService);
            }
        }

    }

    /**
     * Resume and pause are reported to MobclickAgent in matching pairs.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
