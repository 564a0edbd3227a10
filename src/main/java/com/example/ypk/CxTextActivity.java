/*
 * Shows BrandList.txt as a two-level expandable list. Its groups are the second-level entries of
 * every brand, flattened in file order, and its children are each entry's own third-level entries.
 * parseJson fills groupArray and childArray in step, so index g of one matches index g of the
 * other, and it attaches the adapter and the group-click listener only after a full parse. The
 * inner adapter reads those two arrays and fileHelp straight from the activity. A group click only
 * swaps the arrow image; expanding and collapsing are left to ExpandableListView.
 */
package com.example.ypk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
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

public class CxTextActivity extends BaseActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cxtext);
        init();
    }

    ImageView iv;

    /**
     * Everything is built here from the local file. On a parse error the list gets no adapter and
     * stays empty.
     */
    private void init() {
        this.tv = (TextView) findViewById(R.id.header2_textView_title);
        this.tv.setText("车型");
        this.json = this.fileHelp.getTxtFileInfo("BrandList.txt", this);
        parseJson(this.json);
    }

    List<List<Map<String, String>>> childArray;
    List<Map<String, String>> groupArray;

    /**
     * The outer brand level gets no row of its own. For each brand, each entry of its "list"
     * becomes a group map with id, Name and LogoPic, and that entry's own "list" becomes the
     * group's child list. For example, two brands with 3 and 2 entries give 5 groups.
     */
    private void parseJson(String jsonStr) {
        try {
            JSONArray jsonArr = new JSONObject(jsonStr).getJSONArray("list");
            this.groupArray = new ArrayList<Map<String, String>>();
            this.childArray = new ArrayList<List<Map<String, String>>>();
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject JsonObj1 = jsonArr.optJSONObject(i);
                JSONArray jsonArr2 = JsonObj1.getJSONArray("list");
                for (int j = 0; j < jsonArr2.length(); j++) {

                    JSONObject JsonObj2 = jsonArr2.optJSONObject(j);
                    Map<String, String> tempHashMap2 = new HashMap<String, String>();
                    // A fresh list for each group, added to childArray only after its children are
                    // read, which keeps it aligned with groupArray.
                    List<Map<String, String>> tempList = new ArrayList<Map<String, String>>();
                    String id2 = JsonObj2.getString("id");
                    String Name2 = JsonObj2.getString("Name");
                    String LogoPic2 = JsonObj2.getString("LogoPic");
                    tempHashMap2.put("id", id2);
                    tempHashMap2.put("Name", Name2);
                    tempHashMap2.put("LogoPic", LogoPic2);
                    this.groupArray.add(tempHashMap2);
                    JSONArray jsonArr3 = JsonObj2.getJSONArray("list");
                    System.out.println(jsonArr3.length());
                    // count is reset for each group, so after parsing it holds the child count of
                    // the last group.
                    this.count = 0;
                    for (int k = 0; k < jsonArr3.length(); k++) {
                        JSONObject JsonObj3 = jsonArr3.optJSONObject(k);
                        Map<String, String> tempHashMap3 = new HashMap<String, String>();
                        String id3 = JsonObj3.getString("id");
                        String Name3 = JsonObj3.getString("Name");
                        String LogoPic3 = JsonObj3.getString("LogoPic");
                        tempHashMap3.put("id", id3);
                        tempHashMap3.put("Name", Name3);
                        tempHashMap3.put("LogoPic", LogoPic3);
                        tempList.add(tempHashMap3);
                        this.count++;
                    }
                    this.childArray.add(tempList);
                }
            }
            // Reached only when the whole file parsed. A JSONException skips the adapter setup, so
            // the adapter never sees arrays of different lengths.
            this.eAdapter = new ExpandableAdapter(this);
            this.eListView = (ExpandableListView) findViewById(R.id.Cx_ExpandableListView);
            this.eListView.setAdapter(this.eAdapter);
            // The built-in indicator is removed. The group_item_jiantou image set in
            // onGroupClickListener takes its place.
            this.eListView.setGroupIndicator(null);
            this.eListView.setOnGroupClickListener(this.onGroupClickListener);
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    /**
     * isGroupExpanded still reports the state before this click, so an expanded group, about to
     * collapse, gets expandablelistview_jiantou and a collapsed one gets
     * expandablelistview_jiantou2. Returning false lets ExpandableListView toggle the group
     * itself.
     */
    private ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener() {
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            System.out.println(parent.isGroupExpanded(groupPosition));
            iv = (ImageView) v.findViewById(R.id.group_item_jiantou);
            if (parent.isGroupExpanded(groupPosition)) {
                iv.setImageResource(R.drawable.expandablelistview_jiantou);
                return false;
            }
            iv.setImageResource(R.drawable.expandablelistview_jiantou2);
            return false;
        }
    };
    ExpandableAdapter eAdapter;
    ExpandableListView eListView;
    filesHelp fileHelp = new filesHelp();
    String json;
    TextView tv;
    int count = 0;

    /**
     * Serves groupArray as groups and childArray as children and uses list positions as ids, which
     * is why hasStableIds returns false.
     */
    public class ExpandableAdapter extends BaseExpandableListAdapter {
        Bitmap icoBitmap;
        private LayoutInflater mChildInflater;
        private LayoutInflater mGroupInflater;

        public ExpandableAdapter(CxTextActivity context) {
            this.mChildInflater = LayoutInflater.from(context);
            this.mGroupInflater = LayoutInflater.from(context);
        }

        public boolean hasStableIds() {
            return false;
        }

        public Object getChild(int groupPosition, int childPosition) {
            return childArray.get(groupPosition).get(childPosition);
        }

        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        public int getChildrenCount(int groupPosition) {
            System.out.println("共有" + childArray.get(groupPosition).size() + "个");
            return childArray.get(groupPosition).size();
        }

        /**
         * Child rows show only the entry's Name.
         */
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = this.mChildInflater.inflate(R.layout.child_item_cx, null);
            }
            String subBrandName = childArray.get(groupPosition).get(childPosition).get("Name");
            TextView tv = (TextView) convertView.findViewById(R.id.child_item_cx_name);
            tv.setText(subBrandName);
            return convertView;
        }

        public Object getGroup(int groupPosition) {
            return groupArray.get(groupPosition);
        }

        public int getGroupCount() {
            return groupArray.size();
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = this.mGroupInflater.inflate(R.layout.group_item_cx, null);
            }
            Map<String, String> map = groupArray.get(groupPosition);
            String BrandName = map.get("Name");
            String LogoPic = map.get("LogoPic");
            TextView tv = (TextView) convertView.findViewById(R.id.group_item_cx_name);
            tv.setText(BrandName);
            // Same cached-logo lookup as CxAdaper: the file name is the URL's last path segment
            // under UrlHelp.path. The image is cleared first so a recycled group view drops an
            // earlier logo.
            String icoFileName = LogoPic.split("/")[LogoPic.split("/").length - 1];
            iv = (ImageView) convertView.findViewById(R.id.group_item_img_cx);
            iv.setImageBitmap(null);
            if (fileHelp.fileIsExists(UrlHelp.path + icoFileName)) {
                if (!LogoPic.equals("http://www.shop.example")) {
                    this.icoBitmap = BitmapFactory.decodeFile(UrlHelp.path + icoFileName);
                    iv.setImageBitmap(this.icoBitmap);
                }
            }
            return convertView;
        }

        /**
         * Children count as selectable, so taps on them reach any child-click listener set on the
         * list.
         */
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
