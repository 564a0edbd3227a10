/*
 * Lets the user pick a car brand, then one of its series, then one of that series' models from the
 * three-level JSON tree in BrandList.txt, and hands the chosen id and name to ProductListActivity.
 * All levels share one ListView: each level's click listener swaps in the next or previous adapter
 * and listener and updates level, which CxAdaper reads when drawing rows. Each level's list starts
 * with an extra first row ("不限" at level 1, "返回上一级" below it), so list row p maps to JSON index p
 * - 1. The list is built at once when the intent carries "productList", otherwise only when a "Cx"
 * broadcast arrives. The choice is then returned with setResult or passed by starting
 * ProductListActivity, depending on isFromList and type.
 */
package com.example.ypk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.utilview.UrlHelp;
import com.example.utilview.filesHelp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//      选择二级车型， 选择车型，
public class CxActivity extends BaseActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cx);
        // The receiver is registered before any list exists, because its "Cx" broadcast is the
        // only thing that builds the list when no "productList" extra is present.
        registerBoradcastReceiver();
        Intent it = getIntent();
        this.type = it.getStringExtra("type");
        // "l" and "z" are 0-based indexes into the brand list and into that brand's series, read
        // only when type is "index". Integer.parseInt throws NumberFormatException on non-numeric
        // text.
        if (it.getStringExtra("l") != null) {
            this.brandIndex = Integer.parseInt(it.getStringExtra("l"));
        }
        if (it.getStringExtra("z") != null) {
            this.seriesIndex = Integer.parseInt(it.getStringExtra("z"));
        }
        // Any non-null "productList" value means the screen was opened for a result, so choices go
        // back through setResult instead of starting a new ProductListActivity, unless type is
        // "index".
        if (it.getStringExtra("productList") != null) {
            this.isFromList = true;
            init();
            this.ll = (LinearLayout) findViewById(R.id.header2_ll_leftTop);
            // The header's left button leaves through back(), the same way the Back key does.
            this.ll.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    back();
                }
            });
            initShoppingCart();

        }
    }

    /**
     * Level-1 brand adapter built by parseJson1 and kept so the back row of level 2 can show it
     * again without re-parsing.
     */
    private SimpleAdapter adapter;
    /**
     * Level-2 series adapter over arrayList2, rebuilt by parseJson2 and shown again by the back
     * row of level 3.
     */
    CxAdaper scAdapter;
    /**
     * Level-3 model adapter over arrayList3, rebuilt by parseJson3.
     */
    CxAdaper scAdapter2;
    Button btn;
    TextView tv;
    LinearLayout ll;
    /**
     * Reads BrandList.txt into json. It then shows the brand list, or for type "index" jumps
     * straight to the models of one series.
     */
    private void init() {
        this.tv = (TextView) findViewById(R.id.header2_textView_title);
        this.tv.setText("车型");
        this.listView = (ListView) findViewById(R.id.Cx_listView);
        this.json = this.fileHelp.getTxtFileInfo("BrandList.txt", this);
        if ("index".equals(this.type)) {
            this.level = 3;
            parseJson1(this.json);
            // The indexes are 0-based, while parseJson2 and parseJson3 take list rows that count
            // the leading extra row, hence the + 1. For example, l = 0 and z = 2 open the first
            // brand's third series. The brand list is still parsed so the back rows can climb to
            // level 1.
            parseJson2(this.brandIndex + 1);
            parseJson3(this.seriesIndex + 1);

            this.scAdapter2 = new CxAdaper(this.arrayList3, this);
            this.listView.setAdapter(this.scAdapter2);
            this.listView.setOnItemClickListener(this.itemClickListener3);
            this.level = 3;
        } else {
            // Without the file the list is left with no adapter. The "index" branch above reads
            // the text without this check.
            if (this.fileHelp.fileIsExists("BrandList.txt", this)) {
                parseBrandJsonMulti(this.json);
            }
        }
    }

    /**
     * Shows level 1, the brand rows from parseJson1, together with the brand click listener.
     */
    private void parseBrandJsonMulti(String jsonStr) {
        parseJson1(jsonStr);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(this.itemClickListener);
    }

    List<Map<String, String>> arrayList1;

    /**
     * Rebuilds arrayList1 and the level-1 SimpleAdapter from the top-level "list" array, binding
     * only each brand's "Name". On a JSONException the trace is printed, arrayList1 may be partly
     * filled, and adapter keeps its earlier value, which may be null.
     */
    private void parseJson1(String jsonStr) {
        try {
            JSONArray jsonArr = new JSONObject(jsonStr).getJSONArray("list");
            this.arrayList1 = new ArrayList<Map<String, String>>();
            // index -1 adds the leading "any" row before the brands
            int i = -1;
            while (i < jsonArr.length()) {
                // At i = -1 optJSONObject returns null, which does no harm because that pass only
                // adds the "不限" row. The loop runs length + 1 times.
                JSONObject JsonObj1 = jsonArr.optJSONObject(i);
                Map<String, String> tempHashMap = new HashMap<String, String>();
                if (i == -1) {
                    tempHashMap.put("Name", "不限");
                    this.arrayList1.add(tempHashMap);
                    i++;
                } else {
                    String Name = JsonObj1.getString("Name");
                    tempHashMap.put("Name", Name);
                    this.arrayList1.add(tempHashMap);
                    i++;
                }
            }
            this.adapter = new SimpleAdapter(this, this.arrayList1, R.layout.item_cx, new String[]{"Name"}, new int[]{R.id.item_cx_name});
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    /**
     * Brand chosen by the last parseJson2 call. parseJson3 reads its series from here, so
     * parseJson2 must run first.
     */
    JSONObject JsonObj2;

    /**
     * position is the tapped level-1 row, so the brand index is position - 1, and tapping row 3
     * opens brand 2. The method re-parses json from scratch, stores that brand in JsonObj2, and
     * builds arrayList2 as a back row followed by each series' id, Name and LogoPic. A missing key
     * throws a JSONException, which is printed and leaves scAdapter as it was.
     */
    private void parseJson2(int position) {
        try {
            this.arrayList2 = new ArrayList<Map<String, String>>();
            JSONArray jsonObjArr1 = new JSONObject(this.json).getJSONArray("list");
            this.JsonObj2 = jsonObjArr1.optJSONObject(position - 1);
            JSONArray jsonArr = this.JsonObj2.getJSONArray("list");
            int i = -1;
            while (i < jsonArr.length()) {
                JSONObject JsonObj3 = jsonArr.optJSONObject(i);
                Map<String, String> tempHashMap = new HashMap<String, String>();
                if (i == -1) {
                    tempHashMap.put("Name", "返回上一级");
                    this.arrayList2.add(tempHashMap);
                    i++;
                } else {
                    String id = JsonObj3.getString("id");
                    String Name = JsonObj3.getString("Name");
                    String LogoPic = JsonObj3.getString("LogoPic");
                    tempHashMap.put("id", id);
                    tempHashMap.put("Name", Name);
                    tempHashMap.put("LogoPic", LogoPic);
                    this.arrayList2.add(tempHashMap);
                    i++;
                }
            }
            this.scAdapter = new CxAdaper(this.arrayList2, this);
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    /**
     * Series chosen by the last parseJson3 call.
     */
    JSONObject JsonObj3;
    /**
     * Rows of the level-3 list. Row 0 is the back row, so itemClickListener3 reads the tapped row
     * at the same index.
     */
    List<Map<String, String>> arrayList3;

    /**
     * Same scheme as parseJson2, one level down: position - 1 picks a series of JsonObj2, and each
     * of its models becomes a row after the back row.
     */
    private void parseJson3(int position) {
        this.arrayList3 = new ArrayList<Map<String, String>>();
        try {
            JSONArray jsonObjArr = this.JsonObj2.getJSONArray("list");
            this.JsonObj3 = jsonObjArr.optJSONObject(position - 1);
            JSONArray jsonArr = this.JsonObj3.getJSONArray("list");
            int i = -1;
            while (i < jsonArr.length()) {
                Map<String, String> tempHashMap = new HashMap<String, String>();
                JSONObject JsonObj4;
                String id;
                String Name;
                String LogoPic;
                if (i == -1) {
                    tempHashMap.put("Name", "返回上一级");
                    this.arrayList3.add(tempHashMap);
                    i++;
                } else {
                    JsonObj4 = jsonArr.optJSONObject(i);
                    id = JsonObj4.getString("id");
                    Name = JsonObj4.getString("Name");
                    // LogoPic comes from the series, not the model, so every model row shows its
                    // series' logo.
                    LogoPic = this.JsonObj3.getString("LogoPic");
                    tempHashMap.put("id", id);
                    tempHashMap.put("Name", Name);
                    tempHashMap.put("LogoPic", LogoPic);
                    this.arrayList3.add(tempHashMap);
                    i++;
                }
            }
            this.scAdapter2 = new CxAdaper(this.arrayList3, this);
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    /**
     * Only broadcasts from senders holding UrlHelp.RESULT_PERMISSION reach the receiver.
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("Cx");
        registerReceiver(this.mBroadcastReceiver, myIntentFilter, UrlHelp.RESULT_PERMISSION, null);
    }

    /**
     * Pairs with the registration in onCreate, so the receiver is dropped before the activity goes
     * away.
     */
    protected void onDestroy() {
        unregisterReceiver(this.mBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * On "Cx" the header's left button is hidden and the list is built.
     * isFromList stays false on this path, so a selection starts ProductListActivity.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("Cx")) {
                btn = (Button) findViewById(R.id.header2_btn_leftTop);
                btn.setVisibility(View.INVISIBLE);
                init();
            }
        }
    };

    /**
     * Handles level-2 taps. Row 0 goes back to the brand list, reusing the adapter from
     * parseJson1, and any other row opens that series' models.
     */
    private AdapterView.OnItemClickListener itemClickListener2 = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
            if (position == 0) {
                level = 1;
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(itemClickListener);
                return;
            }
            parseJson3(position);
            listView.setAdapter(scAdapter2);
            listView.setOnItemClickListener(itemClickListener3);
            level = 3;
        }
    };


    /**
     * Handles level-1 taps. Row 0 ("不限") chooses no brand and passes empty strings for both
     * extras. Other rows open the series of the brand at position - 1.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
            if (position == 0) {
                // When the screen was opened for a result and not from the index path, the empty
                // choice is handed back and the screen closes. Otherwise ProductListActivity is
                // started, and the screen also closes only for type "index".
                if (isFromList && !"index".equals(type)) {
                    Intent intent = new Intent(CxActivity.this, ProductListActivity.class);
                    intent.putExtra("brandId", "");
                    intent.putExtra("brandName", "");
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Intent it = new Intent(CxActivity.this, ProductListActivity.class);
                    it.putExtra("brandId", "");
                    it.putExtra("brandName", "");
                    startActivity(it);
                    if ("index".equals(type)) {
                        finish();
                    }
                }
            } else {
                parseJson2(position);
                level = 2;

                listView.setAdapter(scAdapter);
                listView.setOnItemClickListener(itemClickListener2);
            }
        }
    };
    /**
     * Handles level-3 taps. Row 0 shows the series of the last parsed brand again, and any other
     * row is a final choice of that model's id and name.
     */
    private AdapterView.OnItemClickListener itemClickListener3 = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
            if (position == 0) {
                listView.setAdapter(scAdapter);
                listView.setOnItemClickListener(itemClickListener2);
                level = 2;
                return;
            }
            Map<String, String> tempHashMap = arrayList3.get(position);
            String id = tempHashMap.get("id");
            String Name = tempHashMap.get("Name");
            // Same exit rule as the brand list: the result is returned only when the screen was
            // opened for a result outside the index path. Otherwise ProductListActivity is
            // started, and the screen closes only for "index".
            if (!isFromList || "index".equals(type)) {
                Intent intent = new Intent(CxActivity.this, ProductListActivity.class);
                intent.putExtra("brandId", id);
                intent.putExtra("brandName", Name);
                startActivity(intent);
                if ("index".equals(type)) {
                    finish();
                }
            } else {
                Intent it = new Intent(CxActivity.this, ProductListActivity.class);
                it.putExtra("brandId", id);
                it.putExtra("brandName", Name);
                setResult(RESULT_OK, it);
                finish();
            }
        }
    };
    /**
     * Intent extra "type". The value "index" selects the direct jump to level 3 and closing after
     * any choice. It may be null.
     */
    String type;
    /**
     * Also read by CxAdaper to check for cached logo files.
     */
    filesHelp fileHelp = new filesHelp();

    /**
     * Repeat count 0 makes a held key act once. Back leaves the screen from
     * any level instead of stepping up one level.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK || event.getRepeatCount() != 0) {
            return super.onKeyDown(keyCode, event);
        }
        back();
        return true;
    }

    /**
     * Sends the literal text "null" for both extras, which differs from the "" sent for "不限".
     */
    private void back() {
        Intent it = new Intent(this, ProductListActivity.class);
        it.putExtra("brandId", "null");
        it.putExtra("brandName", "null");
        setResult(RESULT_OK, it);
        finish();
    }

    ListView listView;
    UrlHelp urlHelp = new UrlHelp();
    /**
     * Whole text of BrandList.txt. parseJson2 re-parses it on every brand tap.
     */
    String json;
    /**
     * Current depth, from 1 to 3. CxAdaper reads it while drawing rows to decide whether to show
     * the confirm label, so it changes together with the adapter.
     */
    int level = 1;
    boolean isFromList = false;
    List<Map<String, String>> arrayList2;
    /**
     * Stays 0 when "l" or "z" is absent, which selects the first brand or series.
     */
    int brandIndex;
    int seriesIndex;
}
