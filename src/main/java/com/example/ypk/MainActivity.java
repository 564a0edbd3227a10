/*
 * Hosts five child activities as pages of a ViewPager: each one is started through a
 * LocalActivityManager, and its window's decor view becomes a page. The bottom icons move the
 * pager. onPageSelected marks the new icon, resets the previous one using currIndex, and for pages
 * 1, 2 and 3 sends the broadcast "Ss", "Cx" or "Fl". Page 4 needs a login, checked through
 * MyApplication both on click and on page change. A second back press within two seconds ends the
 * process.
 */
package com.example.ypk;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.utils.MyApplication;
import com.example.utilview.UrlHelp;

import java.util.ArrayList;

/**
 * 底部标签页切换
 */
public class MainActivity extends Activity {
    /**
     * Static so that other classes can switch pages without a reference to this activity.
     */
    public static ViewPager mTabPager;
    private ImageView TabSy, TabSs, TabCx, TabFl, TabWdypk;

    /**
     * 页卡当前索引
     */
    private int currIndex = 0;

    /**
     * Static, so it can be read without an instance. It is cleared in onCreate and set in
     * onDestroy.
     */
    static boolean isStop = false;
    LocalActivityManager manager = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Passing true selects the manager's single mode.
        manager = new LocalActivityManager(this, true);//用于在Tab中启动另一个Activity
        // Called before initBtn so the manager has its created state, and any saved state, before
        // the children are started.
        manager.dispatchCreate(savedInstanceState);
        isStop = false;
        initBtn();
        // Assigned after initBtn, which is enough because app is used only inside click and page
        // callbacks, and those run after onCreate returns.
        app = (MyApplication)getApplication();
    }

    /** 按钮初始化
     */
    protected void initBtn()
    {
        mTabPager = (ViewPager) findViewById(R.id.tabpager);
        mTabPager.setOnPageChangeListener(new MyOnPageChangeListener());
        TabSy = (ImageView) findViewById(R.id.main_img_sy);
        TabSs = (ImageView) findViewById(R.id.main_img_ss);
        TabCx = (ImageView) findViewById(R.id.main_img_cx);
        TabFl = (ImageView) findViewById(R.id.main_img_fl);
        TabWdypk = (ImageView) findViewById(R.id.main_img_wdypk);
        TabSy.setOnClickListener(new MyOnClickListener(0));
        TabSs.setOnClickListener(new MyOnClickListener(1));
        TabCx.setOnClickListener(new MyOnClickListener(2));
        TabFl.setOnClickListener(new MyOnClickListener(3));
        TabWdypk.setOnClickListener(new MyOnClickListener(4));
        // All five pages are built up front, and the adapter below only adds and removes these
        // same views.
        final ArrayList<View> list = new ArrayList<View>();//Tab页面列表
        Intent intent = new Intent(this, IndexActivity.class);//第一个Tab
        // The ids "A" to "E" name each child inside the manager. The page order here matches the
        // indexes given to the click listeners.
        list.add(getView("A", intent));
        Intent intent2 = new Intent(this, SsActivity.class);//第二个Tab
        list.add(getView("B", intent2));
        Intent intent3 = new Intent(this, Ss2Activity.class);
        list.add(getView("C", intent3));
        Intent intent4 = new Intent(this, Ss3Activity.class);
        list.add(getView("D", intent4));
        Intent intent5 = new Intent(this, WdypkActivity.class);
        list.add(getView("E", intent5));
        PagerAdapter mPagerAdapter = new PagerAdapter()
        {

            @Override
            public boolean isViewFromObject(View view, Object object)
            {
                // instantiateItem returns the page view itself, so identity is the match test.
                return view == object;
            }

            @Override
            public int getCount()
            {
                return list.size();
            }

            @Override
            public void destroyItem(View container, int position, Object object)
            {
                ((ViewPager) container).removeView(list.get(position));
            }


            @Override
            public Object instantiateItem(View container, int position)
            {
                ((ViewPager) container).addView(list.get(position));
                return list.get(position);
            }
        };
        mTabPager.setAdapter(mPagerAdapter);
    }
    private View getView(String id, Intent intent) {//启动另一个Activity的方法
        // Returns the child's decor view, which the pager then shows as a page.
        return manager.startActivity(id, intent).getDecorView();
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener
    {
        @Override
        public void onPageScrollStateChanged(int state)
        {
        }
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
        }
        @Override
        public void onPageSelected(int index)
        {
            // Each case marks the new tab selected and resets only the icon of currIndex, the page
            // being left, so currIndex must still hold the old index here. Going from 3 to 1
            // selects the Ss icon, resets the Fl icon and sends "Ss".
            switch (index)
            {
                case 0:
                    TabSy.setImageDrawable(getResources().getDrawable(
                            R.drawable.buttom_sy_select));//变换为选中的图片
                    if (currIndex == 1)
                    {
                        TabSs.setImageDrawable(getResources().getDrawable(
                                R.drawable.buttom_ss));//变换回不可选中的图片
                    }
                    else if (currIndex == 2)
                    {
                        TabCx.setImageDrawable(getResources().getDrawable(
                                R.drawable.buttom_cx));
                    }
                    else if (currIndex == 3)
                    {
                        TabFl.setImageDrawable(getResources().getDrawable(
                                R.drawable.buttom_fl));
                    }
                    else if (currIndex == 4)
                    {
                        TabWdypk.setImageDrawable(getResources().getDrawable(
                                R.drawable.buttom_wdypk));
                    }
                    break;
                case 1:
                    TabSs.setImageDrawable(getResources().getDrawable(
                            R.drawable.buttom_ss_select));//变换为选中的图片
                    if (currIndex == 0)
                    {
                        TabSy.setImageDrawable(getResources().getDrawable(
                                R.drawable.buttom_sy));//变换回不可选中的图片
                    }
                    else if (currIndex == 2)
                    {
                        TabCx.setImageDrawable(getResources().getDrawable(
                                R.drawable.buttom_cx));
                    }
                    else if (currIndex == 3)
                    {
                        TabFl.setImageDrawable(getResources().getDrawable(
                                R.drawable.buttom_fl));
                    }
                    else if (currIndex == 4)
                    {
                        TabWdypk.setImageDrawable(getResources().getDrawable(
                                R.drawable.buttom_wdypk));
                    }
                    Intent intent = new Intent();
                    intent.setAction("Ss");    //意图
                    // Only receivers holding UrlHelp.RESULT_PERMISSION get this broadcast.
                    sendBroadcast(intent, UrlHelp.RESULT_PERMISSION);
                    break;
                case 2:
                    TabCx.setImageDrawable(getResources().getDrawable(
                            R.drawable.buttom_cx_select));//变换为选中的图片
                    if (currIndex == 0)
                    {
                        TabSy.setImageDrawable(getResources().getDrawable(
                                R.drawable.buttom_sy));//变换回不可选中的图片
                    }
                    else if (currIndex == 1)
                    {
                        TabSs.setImageDrawable(getResources().getDrawable(
                                R.drawable.buttom_ss));
                    }
                    else if (currIndex == 3)
                    {
                        TabFl.setImageDrawable(getResources().getDrawable(
                                R.drawable.buttom_fl));
                    }
                    else if (currIndex == 4)
                    {
                        TabWdypk.setImageDrawable(getResources().getDrawable(
                                R.drawable.buttom_wdypk));
                    }
                    Intent intent1 = new Intent();
                    intent1.setAction("Cx"); //意图
                    sendBroadcast(intent1, UrlHelp.RESULT_PERMISSION);
                    break;
                case 3:
                    TabFl.setImageDrawable(getResources().getDrawable(
                            R.drawable.buttom_fl_select));//变换为选中的图片
                    if (currIndex == 0)
                    {
                        TabSy.setImageDrawable(getResources().getDrawable(
                                R.drawable.buttom_sy));//变换回不可选中的图片
                    }
                    else if (currIndex == 1)
                    {
                        TabSs.setImageDrawable(getResources().getDrawable(
                                R.drawable.buttom_ss));
                    }
                    else if (currIndex == 2)
                    {
                        TabCx.setImageDrawable(getResources().getDrawable(
                                R.drawable.buttom_cx));
                    }
                    else if (currIndex == 4)
                    {
                        TabWdypk.setImageDrawable(getResources().getDrawable(
                                R.drawable.buttom_wdypk));
                    }
                    // Reuses the intent variable declared under case 1, which stays in scope for
                    // the rest of the switch.
                    intent = new Intent();
                    intent.setAction("Fl");	//意图
                    sendBroadcast(intent, UrlHelp.RESULT_PERMISSION);
                    break;
                case 4:

                    TabWdypk.setImageDrawable(getResources().getDrawable(
                            R.drawable.buttom_wdypk_select));
                    if (currIndex == 0)
                    {
                        TabSy.setImageDrawable(getResources().getDrawable(
                                R.drawable.buttom_sy));//变换回不可选中的图片
                    }
                    else if (currIndex == 1)
                    {
                        TabSs.setImageDrawable(getResources().getDrawable(
                                R.drawable.buttom_ss));
                    }
                    else if (currIndex == 2)
                    {
                        TabCx.setImageDrawable(getResources().getDrawable(
                                R.drawable.buttom_cx));
                    }
                    else if (currIndex == 3)
                    {
                        TabFl.setImageDrawable(getResources().getDrawable(
                                R.drawable.buttom_fl));
                    }

                    // The page has already changed, so a logged-out user is sent to the login
                    // screen on top of it.
                    if(!app.judgeLogin())
                    {
                        intent = new Intent(	MainActivity.this, UserLoginActivity.class);
                        startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
            // Updated last so that the next change can reset this tab's icon.
            currIndex = index;
        }
    }

    /**
     * 底部标签点击监听
     */
    public class MyOnClickListener implements View.OnClickListener
    {
        private int index = 0;

        public MyOnClickListener(int i)
        {
            index = i;
        }
        @Override
        public void onClick(View v)
        {
            // A tap on index 4 without a login shows a toast and opens the login screen without
            // moving the pager. Other taps set the page, which runs onPageSelected when the page
            // changes.
            if(index ==4 && !app.judgeLogin())
            {
                Toast.makeText(MainActivity.this,"请先登录!", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent( MainActivity.this, UserLoginActivity.class);
                startActivity(intent);
            }
            else
                mTabPager.setCurrentItem(index);
        }
    }

    long exitTime = 0;
    MyApplication app;

    // 连续按两次返回键就退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            System.out.println(System.currentTimeMillis());
            // exitTime starts at 0, so the first press always shows the toast. A press at 10000 ms
            // followed by one at 11500 ms gives 1500, which is not over 2000, so the app exits. A
            // second press at 12500 ms would give 2500, show the toast again and restart the
            // window.
            if ((System.currentTimeMillis() - exitTime) > 2000)
            {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT)
                        .show();
                exitTime = System.currentTimeMillis();
            }
            else
            {
                finish();
                System.exit(0);
            }
            return true;
        } // 拦截事件
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Returning false leaves touches that reach the activity unconsumed.
        return false;
    }

    @Override
    protected void onDestroy() {
        // Set before the process exits; an activity recreated after a configuration change sets
        // it back in onCreate.
        isStop = true; // 关闭应用将其置为真
        super.onDestroy();
        // Exits only when the activity is really finishing, not when it is destroyed to be
        // recreated.
        if (isFinishing()) {
            System.exit(0);
        }
    }
}
