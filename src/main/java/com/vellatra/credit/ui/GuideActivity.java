/*
 * Shows a three-page swipeable introduction and then hands off to MainActivity. Preloaded home
 * data (bank categories, scroll texts, image URLs, banners and home banks) arrives as serializable
 * extras and is forwarded unchanged. This lets MainActivity build its home fragment from it.
 * onCreate marks the guide as seen in the "YAQI" preferences before any page is shown. Two paths
 * launch MainActivity and close this screen: the join button on the last page, and a swipe past
 * the last page. The swipe is detected through the pager's right edge effect.
 */
package com.vellatra.credit.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.EdgeEffectCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vellatra.credit.R;
import com.vellatra.credit.model.Bank;
import com.vellatra.credit.model.BankClassify;
import com.vellatra.credit.model.Banner;
import com.vellatra.credit.model.MainScroll;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 导航页
 */
public class GuideActivity extends AppCompatActivity {
    private Button btnJoin;  //体验爱办
    private ViewPager viewPager; //视图控制器
    private LinearLayout lyDot; //点容器
    private ImageView ivDot1, ivDot2, ivDot3; //点
    /**
     * Drawable ids, one per page, and the array length sets the page count.
     */
    private int[] images; //图片资源

    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    /**
     * Read by reflection from the pager. It stays null when that field cannot be read, which turns
     * off the swipe-past-the-end exit.
     */
    private EdgeEffectCompat rightEdge; //边缘

    /**
     * These five lists stay null when the intent has no "list" extra, and they are then forwarded
     * as nulls.
     */
    private ArrayList<BankClassify> list; //获取Bank
    private ArrayList<MainScroll> lScroll; //滚动文字
    private ArrayList<String> imageUrls; //滚动图片
    private ArrayList<Banner> banners; //banner容器
    private ArrayList<Bank> mainBanks; //主页图片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
          // Window features must be requested before content is set, so this comes before
          // setContentView.
          requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // Only "list" is tested, and when it is present the other four extras are read as well.
        if (getIntent().getSerializableExtra("list")!=null){
            list= (ArrayList<BankClassify>) getIntent().getSerializableExtra("list");
            lScroll= (ArrayList<MainScroll>) getIntent().getSerializableExtra("lScroll");
            imageUrls= (ArrayList<String>) getIntent().getSerializableExtra("imageUrls");
            banners= (ArrayList<Banner>) getIntent().getSerializableExtra("banners");
            mainBanks= (ArrayList<Bank>) getIntent().getSerializableExtra("mainBanks");
        }
        sp = getSharedPreferences("YAQI", Context.MODE_PRIVATE);
        editor = sp.edit();
        // Written on arrival, so the guide counts as seen even if the user leaves before the last
        // page. The current version name is stored with it.
        editor.putBoolean("isFirst",false);
        editor.putString("version",this.version());
        editor.apply();
        init();
    }

    /**
     * Returns this package's versionName as reported by PackageManager.
     */
    private String version() {
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info.versionName;
    }

    private void init() {
        viewPager = (ViewPager) findViewById(R.id.vpGuide);
        btnJoin = (Button) findViewById(R.id.btnGuide_join);
        lyDot= (LinearLayout) findViewById(R.id.lyGlide_dot);
        ivDot1= (ImageView) findViewById(R.id.ivGlide_dot1);
        ivDot2= (ImageView) findViewById(R.id.ivGlide_dot2);
        ivDot3= (ImageView) findViewById(R.id.ivGlide_dot3);


        images= new int[]{R.drawable.landing_page01,R.drawable.landing_page02,R.drawable.landing_page03};

        try {
            // getDeclaredField looks only at the runtime class's own fields. If the field is not
            // found, the exception is caught and rightEdge stays null.
            Field f_rightEdge = viewPager.getClass().getDeclaredField("mRightEdge");
            if (f_rightEdge != null) {
                f_rightEdge.setAccessible(true);
                rightEdge = (EdgeEffectCompat) f_rightEdge.get(viewPager);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The adapter gets the same three ids, so position 2 is the last page.
        viewPager.setAdapter(new ViewPagerAdapter(this,images));
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new OnPagerLis());

        btnJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the same five extras as the swipe exit. finish() keeps the guide out of
                // the back stack.
                Intent intent = new Intent(GuideActivity.this, MainActivity.class);
                intent.putExtra("list",list);
                intent.putExtra("lScroll",lScroll);
                intent.putExtra("imageUrls",imageUrls);
                intent.putExtra("banners",banners);
                intent.putExtra("mainBanks",mainBanks);
                startActivity(intent);
                finish();
            }
        });
    }


    /**
     * Pager adapter whose page object is the ImageView itself. That is why isViewFromObject is an
     * identity check and destroyItem removes that same view.
     */
    class ViewPagerAdapter extends PagerAdapter {

        private Context mContext;
        private int[] images;

        public ViewPagerAdapter(Context context, int[] images) {
            mContext = context;
            this.images = images;
        }

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated with attachToRoot false and then added by hand, because instantiateItem is
            // expected to add the child to the container itself.
            ImageView img = (ImageView) LayoutInflater.from(mContext).inflate(R.layout.view_image_fitxy, container, false);
            img.setImageResource(images[position]);
            container.addView(img);
            return img;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    private class OnPagerLis implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * The selected page's dot gets dot_blur and the other two get dot_focus. On page 2 the dot
         * row is hidden and the join button appears in its place.
         */
        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    lyDot.setVisibility(View.VISIBLE);
                    btnJoin.setVisibility(View.GONE);
                    ivDot1.setImageResource(R.mipmap.dot_blur);
                    ivDot2.setImageResource(R.mipmap.dot_focus);
                    ivDot3.setImageResource(R.mipmap.dot_focus);
                    break;
                case 1:
                    lyDot.setVisibility(View.VISIBLE);
                    btnJoin.setVisibility(View.GONE);
                    ivDot1.setImageResource(R.mipmap.dot_focus);
                    ivDot2.setImageResource(R.mipmap.dot_blur);
                    ivDot3.setImageResource(R.mipmap.dot_focus);
                    break;
                case 2:
                    lyDot.setVisibility(View.GONE);
                    btnJoin.setVisibility(View.VISIBLE);
                    break;
            }
        }

        /**
         * Called on every scroll-state change. While the right edge effect is still running, the
         * user has pulled past the last page, so the same hand-off as the join button runs.
         */
        @Override
        public void onPageScrollStateChanged(int state) {
            // 在最后一页继续向右滑动时进入主页
            if (rightEdge!=null) {
                if (!rightEdge.isFinished()) {
                    Intent intent = new Intent(GuideActivity.this, MainActivity.class);
                    intent.putExtra("list",list);
                    intent.putExtra("lScroll",lScroll);
                    intent.putExtra("imageUrls",imageUrls);
                    intent.putExtra("banners",banners);
                    intent.putExtra("mainBanks",mainBanks);
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

}
