/*
 * Draws the level-2 and level-3 rows of CxActivity's list from maps holding id, Name and LogoPic.
 * Row 0 is always drawn as the back row, whatever its map holds. Other rows show the name, a logo
 * read from a locally cached file, and a confirm label wired to the same result rules as
 * CxActivity. The adapter reads the activity's fileHelp, level, isFromList and type fields
 * directly.
 */
package com.example.ypk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.utilview.UrlHelp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class CxAdaper extends BaseAdapter {
    /**
     * Static, so each new adapter replaces the inflater shared by all instances. Each one comes
     * from a CxActivity.
     */
    private static LayoutInflater inflater = null;
    ImageView iv;
    private CxActivity mContext;
    TextView tv;
    private List<Map<String, String>> pictures;

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list appear here.
     */
    public CxAdaper(List<Map<String, String>> list, CxActivity context) {
        this.mContext = context;
        this.pictures = new ArrayList<Map<String, String>>();
        inflater = LayoutInflater.from(context);
        this.pictures = list;
    }

    /**
     * A null list counts as empty.
     */
    public int getCount() {
        return this.pictures != null ? this.pictures.size() : 0;
    }

    public Object getItem(int position) {
        return this.pictures.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    Bitmap icoBitmap;

    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row may come from row 0, so the else branch sets the image and the label back
        // to visible.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_cx, null);
        }
        if (position == 0) {
            this.tv = (TextView) convertView.findViewById(R.id.item_cx_name);
            this.tv.setText("返回上一级");
            convertView.findViewById(R.id.item_img_cx).setVisibility(View.GONE);
            convertView.findViewById(R.id.item_cx_tv_qrxz).setVisibility(View.GONE);
        } else {
            Map<String, String> map = this.pictures.get(position);
            final String Name = returnString(map, "Name");
            final String id = returnString(map, "id");
            String LogoPicUrl = returnString(map, "LogoPic");
            String icoFileName = LogoPicUrl.split("/")[LogoPicUrl.split("/").length - 1];
            this.tv = (TextView) convertView.findViewById(R.id.item_cx_name);
            this.tv.setText(Name);
            this.iv = (ImageView) convertView.findViewById(R.id.item_img_cx);
            this.iv.setVisibility(View.VISIBLE);
            // Cleared first so a recycled row never shows the previous row's logo when no cached
            // file exists.
            this.iv.setImageBitmap(null);
            if (this.mContext.fileHelp.fileIsExists(UrlHelp.path + icoFileName)) {
                // A logo URL equal to this bare address is skipped even when a matching file
                // exists.
                if (!LogoPicUrl.equals("http://www.shop.example")) {
                    this.icoBitmap = BitmapFactory.decodeFile(UrlHelp.path + icoFileName);
                    this.iv.setImageBitmap(this.icoBitmap);
                }
            }
            this.tv = (TextView) convertView.findViewById(R.id.item_cx_tv_qrxz);
            this.tv.setVisibility(View.VISIBLE);
            this.tv = (TextView) convertView.findViewById(R.id.item_cx_tv_qrxz);
            // Below level 3 the confirm label picks the whole series at once and follows the same
            // exit rules as a model tap. At level 3 the row tap does that, so the label is removed.
            if (this.mContext.level != 3) {
                // Set on every bind so the captured id and Name match the row now shown, not the
                // row a recycled view last held.
                this.tv.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (!mContext.isFromList || "index".equals(mContext.type)) {
                            Intent intent = new Intent(mContext, ProductListActivity.class);
                            intent.putExtra("brandId", id);
                            intent.putExtra("brandName", Name);
                            mContext.startActivity(intent);
                            if ("index".equals(mContext.type)) {
                                mContext.finish();
                            }
                        } else {
                            Intent it = new Intent(mContext, ProductListActivity.class);
                            it.putExtra("brandId", id);
                            it.putExtra("brandName", Name);
                            mContext.setResult(Activity.RESULT_OK, it);
                            mContext.finish();
                        }
                    }
                });
            } else {
                this.tv.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Reads a map value as text. A value of "null" or an empty value gives "--", a missing key
     * gives "" through the caught NullPointerException, and anything else is returned as is.
     */
    public String returnString(Map<?, ?> map, String key) {
        String result = "";
        try {
            String value = map.get(key).toString();
            if ("null".equals(value) || "".equals(value)) {
                return "--";
            }
            result = map.get(key).toString();
            return result;
        } catch (Exception e) {
            return result;
        }
    }
}
