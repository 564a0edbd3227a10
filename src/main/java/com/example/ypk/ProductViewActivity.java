/*
 * Shows one product's details from a web service and lets the user pick a quantity, add the
 * product to the cart, buy it at once, add it to favourites, or contact support. init registers
 * mBroadcastReceiver and sends a ProductView request. Each reply arrives as a JsonResult broadcast
 * whose MethodName extra picks a branch in parseJsonMulti. The product branch fills the text
 * views, then a worker thread loads each image from the local cache or the network. The worker
 * posts message 2 to mHandler for every image and message 1 once at the end, which builds the
 * slider, stars and HTML and may fetch the cart count. The fields map, tv, btn and ll are scratch
 * values reused across methods; notClose decides when the receiver unregisters, and isLjjs decides
 * what happens after an add-to-cart reply.
 */
package com.example.ypk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.utils.CustomUtil;
import com.example.utils.MyApplication;
import com.example.utils.ShoppingCartUtils;
import com.example.utilview.SlidingSwitcherView;
import com.example.utilview.UrlHelp;
import com.example.utilview.WebServiceHelp;
import com.example.utilview.filesHelp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductViewActivity extends BaseActivity {
    /**
     * Taken from the launching intent's "ID" extra and sent with every product, favourite and cart
     * request.
     */
    String productId;
    /**
     * Stays empty when no one is logged in; onResume and onActivityResult refresh it from the
     * application or the login screen.
     */
    String userName = "";
    WebView wv;
    CustomUtil util = new CustomUtil();
    UrlHelp urlHelp = new UrlHelp();
    Button btn;
    filesHelp fileHelp = new filesHelp();
    /**
     * Three request helpers: wsh carries ProductView and AddToShoppingCart, wsh2 carries
     * GetShoppingCart, and wsh3 carries AddUserCollect.
     */
    WebServiceHelp wsh = new WebServiceHelp();
    WebServiceHelp wsh2 = new WebServiceHelp();
    WebServiceHelp wsh3 = new WebServiceHelp();
    ShoppingCartUtils scu = new ShoppingCartUtils();
    /**
     * HTML of the product info tab, filled by parseJsonMulti and loaded into the web view by
     * default and whenever the spxx tab is chosen.
     */
    String Content = "";
    String Description1 = "";        // 包装产品
    String Description2 = "";       // 适用车型
    String Description3 = "";     // 售后服务
    /**
     * Replaced by the value read from qq.txt before a chat is opened, so this initial value is
     * only a default.
     */
    String qqNum = "123456789";
    /**
     * Replaced, without hyphens, by the value parsed in the GetPhone branch before the call intent
     * starts.
     */
    String phone = "4000000000";
    /**
     * Request code for the login screen; onActivityResult matches it in its case 1.
     */
    int LoginResult = 1;// 登陆返回
    /**
     * While true, the receiver stays registered through unrelated replies and unregisters only
     * after the GetShoppingCart reply.
     */
    boolean notClose = false;

    /**
     * The "info" array of the ProductView reply; only element 0 is read.
     */
    JSONArray jsonObjs;
    /**
     * The "commentList" array, whose length is shown as the number of reviews.
     */
    JSONArray commentJsonObjs;
    LinearLayout ll;
    SlidingSwitcherView ssv;
    TextView tv;
    ImageView newImageView;
    /**
     * The whole ProductView reply, kept so the review screen can be opened with it.
     */
    String jsonStr;
    MyApplication app;

    /**
     * Request parameters shared by init, the handler and onActivityResult, which clear and refill
     * it; the click listener builds its own local map instead.
     */
    Map<String, String> map;
    /**
     * Written by the image worker thread; each message takes the reference held at the time it is
     * sent, so a later image does not change an earlier message.
     */
    Bitmap productBitmap;
    Drawable drawable;

    /**
     * Created while the activity is built on the main thread, so both messages run there and may
     * touch views. The worker sends every message 2 before message 1 from one thread, so all image
     * buttons already exist when message 1 initialises the slider.
     */
    public final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Builds the slider from the buttons that message 2 added to
                    // productView_slidingLayout.
                    ssv.initializeItems();
                    try {
                        ll = (LinearLayout) findViewById(R.id.productView_ll_gkpj);
                        ll.setOnClickListener(listener);

                        // One star image per rank point; a rank of 4 adds four stars before the
                        // review count. A missing or non-integer rank throws, and the catch then
                        // skips the rest of this block, HTML included.
                        int ProductCommentRank = jsonObjs.optJSONObject(0).getInt("ProductCommentRank");
                        for (int i = 0; i < ProductCommentRank; i++) {
                            newImageView = new ImageView(ProductViewActivity.this);
                            newImageView.setImageResource(R.drawable.xingxing);
                            ll.addView(newImageView);
                        }
                        tv = new TextView(ProductViewActivity.this);
                        tv.setText(("(已有" + commentJsonObjs.length() + "人评价)"));
                        tv.setTextColor(Color.parseColor("#767676"));
                        ll.addView(tv);

                        WebSettings webSettings = wv.getSettings();
                        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                        // The product info tab is the one shown first, so its HTML is loaded as
                        // soon as the images are done.
                        wv.loadDataWithBaseURL(null, Content, "text/html", "utf-8", null);
                        // The cart count is fetched only when the user is logged in, the cart flag
                        // is set and the cached count is zero. The receiver was unregistered after
                        // the ProductView reply, so it is registered again with notClose set so
                        // that it waits for the GetShoppingCart reply.
                        if (app.judgeLogin() && app.judgeShoppingCartV() && app.getShoppingCartNum() == 0) {
                            notClose = true;
                            registerBoradcastReceiver();
                            map.clear();
                            map.put("userName", userName);
                            wsh2.getJsonRequest("GetShoppingCart", map, ProductViewActivity.this);
                        } else if (app.getShoppingCartNum() != 0) {
                            // A cached non-zero count is shown directly without a request.
                            scu.SetShoppingCartLoginIn(ProductViewActivity.this, app.getShoppingCartNum());
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case 2:
                    // Each image becomes the background of a new full-size button appended to the
                    // slider layout, in the order the worker loaded them.
                    drawable = new BitmapDrawable((Bitmap) msg.obj);
                    btn = new Button(ProductViewActivity.this);
                    btn.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT,
                            Gallery.LayoutParams.FILL_PARENT));
                    btn.setBackgroundDrawable(drawable);

                    ((LinearLayout) findViewById(R.id.productView_slidingLayout)).addView(btn);
                    break;
            }
        }
    };

    /**
     * Every JsonResult reply goes to parseJsonMulti with its MethodName, and the receiver then
     * unregisters. If notClose is set, it unregisters only once the GetShoppingCart reply has been
     * handled; for example, an AddUserCollect reply arriving first leaves it registered.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String MethodName = intent.getStringExtra("MethodName");
            if (action.equals("JsonResult")) {
                String JsonResultInfo = intent.getStringExtra("JsonResultInfo");
                parseJsonMulti(JsonResultInfo, MethodName);
            }

            if (!notClose) {
                unregisterReceiver(this);// 取消注册
            }
            if (notClose && MethodName.equals("GetShoppingCart")) {
                notClose = false;
                unregisterReceiver(this);// 取消注册
            }
        }
    };

    /**
     * init must run after setContentView, because it looks up the views of activity_productview.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_productview);
        initHead();
        init();
    }

    /**
     * Sends the product request and wires up every button to the one shared listener.
     */
    private void init() {
        File file = new File(getFilesDir(), "GetFittingBrand.txt");    //文件路径（路径+文件名）
        Date time = new Date(file.lastModified());
        Date now = new Date();
        System.out.println("现在时间" + now.getDate() + "修改时间" + time.getDate());
        tv = (TextView) findViewById(R.id.header2_textView_title);
        tv.setText("产品详细");

        app = (MyApplication) getApplication();
        if (app.judgeLogin()) {
            userName = app.getUserName();
        }
        // A missing extra gives null, which HashMap accepts as a parameter value.
        productId = getIntent().getStringExtra("ID");
        System.out.println(productId);
        // Registered before the request so the reply broadcast is not missed. The receiver runs on
        // the main thread, so no reply can reach parseJsonMulti before init returns and wv, ll and
        // ssv are assigned.
        registerBoradcastReceiver();
        map = new HashMap<String, String>();
        map.put("id", productId);
        map.put("userName", userName);
        wsh.getJsonRequest("ProductView", map, this);
        wv = (WebView) findViewById(R.id.productView_webview);
        ll = (LinearLayout) findViewById(R.id.productView_slidingLayout);
        ssv = (SlidingSwitcherView) findViewById(R.id.slidingLayout);

        // btn is only a scratch variable here; the listener tells the buttons apart by view id.
        btn = (Button) findViewById(R.id.productView_btn_Minus);
        btn.setOnClickListener(listener);
        btn = (Button) findViewById(R.id.productView_btn_Plus);
        btn.setOnClickListener(listener);
        btn = (Button) findViewById(R.id.productView_btn_spxx);
        btn.setOnClickListener(listener);
        btn = (Button) findViewById(R.id.productView_btn_ggcs);
        btn.setOnClickListener(listener);
        btn = (Button) findViewById(R.id.productView_btn_zbcp);
        btn.setOnClickListener(listener);
        btn = (Button) findViewById(R.id.productView_btn_sycx);
        btn.setOnClickListener(listener);
        btn = (Button) findViewById(R.id.productView_btn_shfw);
        btn.setOnClickListener(listener);
        btn = (Button) findViewById(R.id.productView_btn_jrgwc);
        btn.setOnClickListener(listener);
        btn = (Button) findViewById(R.id.productView_btn_ljjs);
        btn.setOnClickListener(listener);
        btn = (Button) findViewById(R.id.productView_jrsc);
        btn.setOnClickListener(listener);
        btn = (Button) findViewById(R.id.productView_btn_qq);
        btn.setOnClickListener(listener);
        btn = (Button) findViewById(R.id.productView_btn_kf);
        btn.setOnClickListener(listener);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // An empty name from the application keeps the current value, which onActivityResult may
        // have set.
        if (!"".equals(app.getUserName())) {
            userName = app.getUserName();
        }
        int Count = app.getShoppingCartNum();
        // A zero count hides the badge instead of showing 0.
        if (Count != 0) {
            scu.SetShoppingCartLoginIn(this, Count);
        } else {
            tv = (TextView) findViewById(R.id.header2_btn_shoppingcart_num);
            tv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Every click first reads the current quantity from productView_textView_Num, so that text
     * must always hold an integer. The buttons update the quantity, switch tabs, open other
     * screens or send requests whose replies come back through the receiver.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) {
            tv = (TextView) findViewById(R.id.productView_textView_Num);
            int num = Integer.parseInt(tv.getText().toString());
            Map<String, String> map;
            switch (v.getId()) {
                case R.id.productView_btn_Minus:
                    // The quantity never goes below 1: 3 becomes 2, and 1 stays 1. Plus has no
                    // upper limit.
                    if (num != 1) {
                        num--;
                        tv.setText(String.valueOf(num));
                    }
                    break;
                case R.id.productView_btn_Plus:
                    num++;
                    tv.setText(String.valueOf(num));
                    break;
                case R.id.productView_jrsc:
                    // The favourite, add-to-cart and buy-now buttons all send a user who is not
                    // logged in to AlertLoginActivity with LoginResult as the request code.
                    if (!app.judgeLogin()) {
                        Toast.makeText(ProductViewActivity.this, "请先登录！", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(ProductViewActivity.this, AlertLoginActivity.class);
                        startActivityForResult(intent, LoginResult);
                    } else {
                        registerBoradcastReceiver();
                        map = new HashMap<String, String>();
                        map.put("userName", userName);
                        map.put("productID", productId);
                        wsh3.getJsonRequest("AddUserCollect", map, ProductViewActivity.this);
                    }
                    break;
                // The five tab buttons work alike: the chosen tab gets productview_selected, and
                // the other four are painted rgb(221, 221, 221). Every tab except ggcs hides the
                // two spec layouts and loads its HTML into the web view.
                case R.id.productView_btn_spxx:
                    ll = (LinearLayout) findViewById(R.id.productView_ll_ggcs2);
                    ll.setVisibility(View.GONE);
                    ll = (LinearLayout) findViewById(R.id.productView_ll_ggcs3);
                    ll.setVisibility(View.GONE);
                    wv.loadDataWithBaseURL(null, Content, "text/html", "utf-8", null);
                    wv.setVisibility(View.VISIBLE);
                    btn = (Button) findViewById(R.id.productView_btn_spxx);
                    btn.setBackgroundResource(R.drawable.productview_selected);
                    btn = (Button) findViewById(R.id.productView_btn_ggcs);
                    btn.setBackgroundColor(Color.rgb(221, 221, 221));
                    btn = (Button) findViewById(R.id.productView_btn_zbcp);
                    btn.setBackgroundColor(Color.rgb(221, 221, 221));
                    btn = (Button) findViewById(R.id.productView_btn_sycx);
                    btn.setBackgroundColor(Color.rgb(221, 221, 221));
                    btn = (Button) findViewById(R.id.productView_btn_shfw);
                    btn.setBackgroundColor(Color.rgb(221, 221, 221));
                    break;
                case R.id.productView_btn_ggcs:
                    // The spec tab is the only one that hides the web view and shows the ggcs2 and
                    // ggcs3 layouts, whose text views parseJsonMulti filled.
                    wv.setVisibility(View.GONE);
                    ll = (LinearLayout) findViewById(R.id.productView_ll_ggcs2);
                    ll.setVisibility(View.VISIBLE);
                    ll = (LinearLayout) findViewById(R.id.productView_ll_ggcs3);
                    ll.setVisibility(View.VISIBLE);
                    btn = (Button) findViewById(R.id.productView_btn_ggcs);
                    btn.setBackgroundResource(R.drawable.productview_selected);
                    btn = (Button) findViewById(R.id.productView_btn_zbcp);
                    btn.setBackgroundColor(Color.rgb(221, 221, 221));
                    btn = (Button) findViewById(R.id.productView_btn_spxx);
                    btn.setBackgroundColor(Color.rgb(221, 221, 221));
                    btn = (Button) findViewById(R.id.productView_btn_sycx);
                    btn.setBackgroundColor(Color.rgb(221, 221, 221));
                    btn = (Button) findViewById(R.id.productView_btn_shfw);
                    btn.setBackgroundColor(Color.rgb(221, 221, 221));
                    break;
                case R.id.productView_btn_zbcp:
                    ll = (LinearLayout) findViewById(R.id.productView_ll_ggcs2);
                    ll.setVisibility(View.GONE);
                    ll = (LinearLayout) findViewById(R.id.productView_ll_ggcs3);
                    ll.setVisibility(View.GONE);
                    wv.loadDataWithBaseURL(null, Description1, "text/html", "utf-8", null);
                    wv.setVisibility(View.VISIBLE);

                    btn = (Button) findViewById(R.id.productView_btn_zbcp);
                    btn.setBackgroundResource(R.drawable.productview_selected);
                    btn = (Button) findViewById(R.id.productView_btn_ggcs);
                    btn.setBackgroundColor(Color.rgb(221, 221, 221));
                    btn = (Button) findViewById(R.id.productView_btn_spxx);
                    btn.setBackgroundColor(Color.rgb(221, 221, 221));
                    btn = (Button) findViewById(R.id.productView_btn_sycx);
                    btn.setBackgroundColor(Color.rgb(221, 221, 221));
                    btn = (Button) findViewById(R.id.productView_btn_shfw);
                    btn.setBackgroundColor(Color.rgb(221, 221, 221));
                    break;
                case R.id.productView_btn_sycx:
                    ll = (LinearLayout) findViewById(R.id.productView_ll_ggcs2);
                    ll.setVisibility(View.GONE);
                    ll = (LinearLayout) findViewById(R.id.productView_ll_ggcs3);
                    ll.setVisibility(View.GONE);
                    wv.loadDataWithBaseURL(null, Description2, "text/html", "utf-8", null);
                    wv.setVisibility(View.VISIBLE);

                    btn = (Button) findViewById(R.id.productView_btn_sycx);
                    btn.setBackgroundResource(R.drawable.productview_selected);
                    btn = (Button) findViewById(R.id.productView_btn_ggcs);
                    btn.setBackgroundColor(Color.rgb(221, 221, 221));
                    btn = (Button) findViewById(R.id.productView_btn_spxx);
                    btn.setBackgroundColor(Color.rgb(221, 221, 221));
                    btn = (Button) findViewById(R.id.productView_btn_zbcp);
                    btn.setBackgroundColor(Color.rgb(221, 221, 221));
                    btn = (Button) findViewById(R.id.productView_btn_shfw);
                    btn.setBackgroundColor(Color.rgb(221, 221, 221));
                    break;
                case R.id.productView_btn_shfw:
                    // Each click on this tab replaces any Description3 value from the server with
                    // this fixed text before it is loaded.
                    Description3 = "由于汽车配件的特殊性（很多为金属制品，重量较大，塑料制品体积较大）请亲们下单前仔细阅读买家必读。<br>买家必读:<br>（1）本商城承诺所有的货物都经过严格的检验后才发货，希望所有买家在快递员或物流公司面前拆开包装，验货满意后再签收，验货过程中发现包装有破损或缺失等不正常情况，请跟快递员或物流公司声明，并马上与我们联系，我们会给你一个满意的答复。<br>（2）因汽车配件的特殊性，如买家签收后发现货物有破损或丢失等不正常情况，因责任难以界定，本店一律认为买家已确认完好签收，敬请谅解。<br>（3）如果客户收到货品与所需型号不符，请与我们联系，我们会及时处理。<br>（4）如需购买保险杠、仪表台等较易破损物品，需钉木箱，相关费用由买家承担，否则出现运输途中的破损，卖家恕不负责。<br>（5）由于一辆车有3万多种配件，加上我们是实体店零售，加上仓库批发，所以库存数量不可能同网上标注的数量一致，所以请亲们沟通后，再拍，以免耽误亲们的使用。<br>产品自行损坏、喷凃后不退换。请仔细检查件数及质量，如有异常请立即通知我公司或与货站交涉。";
                    ll = (LinearLayout) findViewById(R.id.productView_ll_ggcs2);
                    ll.setVisibility(View.GONE);
                    ll = (LinearLayout) findViewById(R.id.productView_ll_ggcs3);
                    ll.setVisibility(View.GONE);
                    wv.loadDataWithBaseURL(null, Description3, "text/html", "utf-8", null);
                    wv.setVisibility(View.VISIBLE);
                    btn = (Button) findViewById(R.id.productView_btn_shfw);
                    btn.setBackgroundResource(R.drawable.productview_selected);
                    btn = (Button) findViewById(R.id.productView_btn_ggcs);
                    btn.setBackgroundColor(Color.rgb(221, 221, 221));
                    btn = (Button) findViewById(R.id.productView_btn_spxx);
                    btn.setBackgroundColor(Color.rgb(221, 221, 221));
                    btn = (Button) findViewById(R.id.productView_btn_zbcp);
                    btn.setBackgroundColor(Color.rgb(221, 221, 221));
                    btn = (Button) findViewById(R.id.productView_btn_sycx);
                    btn.setBackgroundColor(Color.rgb(221, 221, 221));
                    break;
                case R.id.productView_ll_gkpj:
                    // The review screen gets the full product reply, not just the comment list.
                    Intent intent2 = new Intent(ProductViewActivity.this, ProductCommentActivity.class);
                    intent2.putExtra("jsonStr", jsonStr);
                    startActivity(intent2);
                    break;
                case R.id.productView_btn_qq:
                    if (fileHelp.fileIsExists("qq.txt", ProductViewActivity.this)) {
                    }

                    // Runs the stored content of qq.txt through the "qq" branch of parseJsonMulti,
                    // which opens a chat.
                    parseJsonMulti(fileHelp.getTxtFileInfo("qq.txt", ProductViewActivity.this), "qq");
                    break;
                case R.id.productView_btn_kf:
                    if (fileHelp.fileIsExists("GetPhone.txt", ProductViewActivity.this)) {
                    }

                    // Runs the stored content of phone.txt through the GetPhone branch, which
                    // starts a phone call.
                    parseJsonMulti(fileHelp.getTxtFileInfo("phone.txt", ProductViewActivity.this), "GetPhone");
                    break;
                case R.id.productView_btn_jrgwc:
                    if (!app.judgeLogin()) {
                        Toast.makeText(ProductViewActivity.this, "请先登录！", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(ProductViewActivity.this, AlertLoginActivity.class);
                        startActivityForResult(intent, LoginResult);

                    } else {
                        registerBoradcastReceiver();
                        map = new HashMap<String, String>();
                        // The chosen quantity is sent as buyCount.
                        map.put("buyCount", String.valueOf(num));
                        map.put("userName", userName);
                        map.put("proID", productId);
                        wsh.getJsonRequest("AddToShoppingCart", map, ProductViewActivity.this);
                    }
                    break;
                case R.id.productView_btn_ljjs:
                    if (!app.judgeLogin()) {
                        Toast.makeText(ProductViewActivity.this, "请先登录！", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(ProductViewActivity.this, AlertLoginActivity.class);
                        startActivityForResult(intent, LoginResult);
                    } else {
                        // Set before the request so that the AddToShoppingCart reply opens order
                        // confirmation instead of showing a toast; the reply branch resets it.
                        isLjjs = true;
                        registerBoradcastReceiver();
                        map = new HashMap<String, String>();
                        map.put("buyCount", String.valueOf(num));
                        map.put("userName", userName);
                        map.put("proID", productId);
                        wsh.getJsonRequest("AddToShoppingCart", map, ProductViewActivity.this);
                    }
                    break;
            }
        }
    };
    boolean isLjjs = false;

    /**
     * Picks a branch by MethodName; an unknown name is treated as the ProductView reply. Any
     * JSONException is printed and stops the branch, so fields set before the failure keep their
     * new values.
     */
    private void parseJsonMulti(String jsonStr, String MethodName) {

        try {

            // The cart badge is looked up first because the AddToShoppingCart branch writes to tv;
            // the product branch reassigns tv to its own views.
            tv = (TextView) findViewById(R.id.header2_btn_shoppingcart_num);
            if (MethodName.equals("qq")) {
                JSONObject jsonObj = new JSONObject(jsonStr);
                // The number is read from the "Count" key of the stored JSON and put into a chat
                // URI.
                String qq = jsonObj.getString("Count");
                qqNum = qq;
                String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qqNum;// uin是发送过去的qq号码
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

            } else if (MethodName.equals("GetPhone")) {
                JSONObject jsonObj = new JSONObject(jsonStr);
                String phone = jsonObj.getString("phone");
                // Hyphens are removed before the tel: URI is built; "12-34" becomes "1234".
                phone = phone.replaceAll("-", "");
                this.phone = phone;
                Intent phoneIntent = new Intent("android.intent.action.CALL",
                        Uri.parse("tel:" + phone));
                startActivity(phoneIntent);

            } else if (MethodName.equals("GetShoppingCart")) {
                JSONObject jsonObj = new JSONObject(jsonStr);
                // The server's cart count goes straight to the badge through scu.
                int Count = jsonObj.getInt("Count");
                scu.SetShoppingCartLoginIn(this, Count);
            } else if (MethodName.equals("AddUserCollect")) {
                JSONObject jsonObj = new JSONObject(jsonStr);
                int status = jsonObj.getInt("status");
                // Only status 1 gives feedback; other statuses are silent.
                if (status == 1) {
                    Toast.makeText(this, "已添加到收藏", Toast.LENGTH_SHORT).show();
                }

            } else if (MethodName.equals("AddToShoppingCart")) {
                System.out.println(jsonStr);
                JSONObject jsonObj = new JSONObject(jsonStr);
                int status = jsonObj.getInt("status");
                //如果商品数量更改再显示数量
                if (status != 2) {
                    int num = app.getShoppingCartNum() + 1;
                    tv.setText(String.valueOf(num));
                    app.setShoppingCartCount(num);
                }
                // The badge is shown and the cart flag set for every status, so the next check in
                // the handler sees the cart as visible.
                tv.setVisibility(View.VISIBLE);
                app.setShoppingCartV(true);
                if (isLjjs) {
                    // Reset before leaving, so a later add-to-cart goes back to the toast.
                    isLjjs = false;
                    Intent intent = new Intent(ProductViewActivity.this, OrderConfirmActivity.class);
                    intent.putExtra("allProductId", productId);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "已添加一件商品到购物车", Toast.LENGTH_SHORT).show();
                }
            } else {
                // The reply must hold the "info", "commentList" and "imageList" arrays; a missing
                // one throws before any view is filled.
                jsonObjs = new JSONObject(jsonStr).getJSONArray("info");
                commentJsonObjs = new JSONObject(jsonStr).getJSONArray("commentList");
                this.jsonStr = jsonStr;
                JSONObject jsonObj = jsonObjs.optJSONObject(0);
                String ProductName = jsonObj.getString("ProductName");
                Content = jsonObj.getString("Content");
                String Units = jsonObj.getString("Units");// 单位
                String ModelYear = jsonObj.getString("ModelYear");// 年款
                String Models = jsonObj.getString("Models");// 车型
                String Brand = jsonObj.getString("Brand");// 品牌
                String CateGory = jsonObj.getString("CateGory");// 分类
                String ProductNO = jsonObj.getString("ProductNO");// 编号
                String Specification = jsonObj.getString("Specification");// 规格
                // The value is not kept here, but a missing or non-integer rank throws now, before
                // the descriptions are set; the handler reads it again later.
                jsonObj.getInt("ProductCommentRank");
                Description1 = jsonObj.getString("Description1");// 包装产品
                Description2 = jsonObj.getString("Description2");// 适用车型
                Description3 = jsonObj.getString("Description3");// 售后服务
                String Price = jsonObj.getString("Price");//会员价格
                String MarketPrice = jsonObj.getString("MarketPrice");//市场价格

                tv = (TextView) findViewById(R.id.productView_textView_productName);
                tv.setText(ProductName);
                tv = (TextView) findViewById(R.id.productView_textView_MemberPrice);
                tv.setText("￥" + Price);
                tv = (TextView) findViewById(R.id.productView_textView_MarketPrice);
                tv.setText("市场价：" + MarketPrice);
                // The market price is drawn struck through, next to the member price.
                tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                tv.getPaint().setAntiAlias(true);
                tv = (TextView) findViewById(R.id.productView_textView_ggcs);
                tv.setText("规格参数：" + Units);
                tv = (TextView) findViewById(R.id.productView_textView_ggxh);
                tv.setText("规格型号：" + Specification);
                tv = (TextView) findViewById(R.id.productView_textView_ssfl);
                tv.setText("所属分类：" + CateGory);
                tv = (TextView) findViewById(R.id.productView_textView_sspp);
                tv.setText("所属品牌：" + Brand);
                tv = (TextView) findViewById(R.id.productView_textView_cx);
                tv.setText("车型：" + Models);
                tv = (TextView) findViewById(R.id.productView_textView_ck);
                tv.setText("年款：" + ModelYear);
                tv = (TextView) findViewById(R.id.productView_textView_cpbh);
                tv.setText("产品编号：" + ProductNO);
                // Final so the worker thread can read it; the thread does all file and network
                // work away from the main thread.
                final JSONArray imgJsonObjs = new JSONObject(jsonStr).getJSONArray("imageList");
                new Thread() {
                    public void run() {
                        for (int i = 0; i < imgJsonObjs.length(); i++) {

                            JSONObject imgJsonObj = imgJsonObjs.optJSONObject(i);
                            String productPicName = "";
                            String imgUrl = "";
                            try {
                                // The cache file name is the last path segment: "/a/b/c.jpg" gives
                                // "c.jpg". The full URL adds the site prefix to the given path.
                                productPicName = imgJsonObj.getString("imgUrl").split("/")[imgJsonObj.getString("imgUrl").split("/").length - 1];
                                imgUrl = "http://www.shop.example" + imgJsonObj.getString("imgUrl");
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                System.out.println("图片加载异常");
                                // A bad entry ends the whole run, so message 1 is never sent and
                                // the slider, stars and HTML are not set up.
                                return;
                            }
                            try {

                                // 本地已缓存则直接读取，否则下载
                                if (fileHelp.fileIsExists(UrlHelp.path + productPicName)) {
                                    productBitmap = BitmapFactory.decodeFile(UrlHelp.path + productPicName);
                                } else {
                                    System.out.println("未存储");
                                    URL url = new URL(imgUrl);
                                    HttpURLConnection conn = (HttpURLConnection) url
                                            .openConnection();
                                    conn.setDoInput(true);
                                    conn.connect();
                                    InputStream is = conn.getInputStream();
                                    productBitmap = BitmapFactory
                                            .decodeStream(is);
                                    is.close();
                                    conn.disconnect();

                                }

                                // Only a freshly downloaded image is saved, so the next visit
                                // reads it from the cache.
                                if (!fileHelp.fileIsExists(UrlHelp.path + productPicName)) {
                                    fileHelp.saveImgFile(ProductViewActivity.this, productBitmap, productPicName,
                                            UrlHelp.path);
                                }
                                // Views may only be changed on the main thread, so the bitmap is
                                // handed to mHandler as message 2.
                                mHandler.sendMessage(mHandler.obtainMessage(2, productBitmap));

                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                // An IOException skips only the current image; the loop goes on,
                                // and message 1 is still sent.
                                e.printStackTrace();
                            }

                        }
                        // Sent once after every image has been handled, which is why message 1
                        // always comes after all the message 2s.
                        mHandler.sendEmptyMessage(1);

                    }
                }.start();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("JsonResult");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, myIntentFilter, UrlHelp.RESULT_PERMISSION, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning without data leaves userName unchanged.
        if (data == null) {
            return;
        }
        userName = (String) data.getSerializableExtra("userName");
        switch (requestCode) {
            case 1:
                // Both an empty name and the literal string "null" count as not logged in, and no
                // cart request is sent. notClose is not set here, so the receiver unregisters
                // after the first reply.
                if (!"".equals(userName) && !"null".equals(userName)) {
                    registerBoradcastReceiver();
                    map.clear();
                    map.put("userName", userName);
                    wsh2.getJsonRequest("GetShoppingCart", map, this);
                }
                break;
            default:
                break;
        }
    }

}
