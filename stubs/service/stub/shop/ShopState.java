// Part of the stand-in for the shop's SOAP web service: its data (shop-data.json), its in-memory state and the
// JSON reply of every method the app calls (shared/service-methods.md).
package stub.shop;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ShopState {
	final JSONObject data;
	final Set<String> images = new HashSet<String>();
	final Set<String> categoryIds = new HashSet<String>();
	final Map<String, JSONObject> products = new LinkedHashMap<String, JSONObject>();
	final Map<String, JSONObject> brands = new HashMap<String, JSONObject>();
	/** model id -> its brand; category id -> its parent ("" at level 1); region id -> its parent. */
	final Map<String, JSONObject> modelBrand = new HashMap<String, JSONObject>();
	final Map<String, String> modelName = new HashMap<String, String>();
	final Map<String, String> cateParent = new HashMap<String, String>();
	final Map<String, String> cateName = new HashMap<String, String>();
	final Map<String, String> regionParent = new HashMap<String, String>();
	final Map<String, String> regionName = new HashMap<String, String>();
	final Map<String, JSONObject> pjs = new HashMap<String, JSONObject>();
	final Map<String, JSONObject> news = new LinkedHashMap<String, JSONObject>();

	final Map<String, JSONObject> members = new LinkedHashMap<String, JSONObject>();
	/** userName -> product id -> count, in the order added. */
	final Map<String, Map<String, Integer>> carts = new HashMap<String, Map<String, Integer>>();
	final List<JSONObject> favourites = new ArrayList<JSONObject>();
	final List<JSONObject> addresses = new ArrayList<JSONObject>();
	final List<JSONObject> orders = new ArrayList<JSONObject>();
	final List<JSONObject> scores = new ArrayList<JSONObject>();
	int nextId = 1;
	int nextOrder = 1;

	ShopState(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		in.transferTo(b);
		in.close();
		try {
			data = new JSONObject(b.toString(StandardCharsets.UTF_8));
			collectImages(data);
			for (JSONObject g : each(data.getJSONArray("brandGroups"))) {
				for (JSONObject br : each(g.getJSONArray("list"))) {
					brands.put(br.getString("id"), br);
					for (JSONObject m : each(br.getJSONArray("list"))) {
						modelBrand.put(m.getString("id"), br);
						modelName.put(m.getString("id"), br.getString("Name") + " " + m.getString("Name"));
					}
				}
			}
			for (JSONObject c : each(data.getJSONArray("categories"))) {
				cateParent.put(c.getString("id"), "");
				cateName.put(c.getString("id"), c.getString("Name"));
				for (JSONObject c2 : each(c.getJSONArray("list"))) {
					cateParent.put(c2.getString("id"), c.getString("id"));
					cateName.put(c2.getString("id"), c2.getString("Name"));
				}
			}
			categoryIds.addAll(cateName.keySet());
			for (JSONObject r : each(data.getJSONArray("regions"))) {
				addRegions(r, "");
			}
			for (JSONObject p : each(data.getJSONArray("fittingBrands"))) {
				pjs.put(p.getString("Id"), p);
			}
			for (JSONObject p : each(data.getJSONArray("products"))) {
				products.put(p.getString("id"), p);
			}
			for (JSONObject n : each(data.getJSONArray("news"))) {
				news.put(n.getString("id"), n);
			}
			// The state is a copy, so the data stays as loaded.
			for (JSONObject m : each(copy(data.getJSONArray("members")))) {
				members.put(m.getString("userName"), m);
			}
			for (JSONObject a : each(copy(data.getJSONArray("addresses")))) {
				addresses.add(a);
				nextId = Math.max(nextId, Integer.parseInt(a.getString("id")) + 1);
			}
			for (JSONObject o : each(copy(data.getJSONArray("orders")))) {
				for (JSONObject l : each(o.getJSONArray("lines"))) {
					l.put("price", products.get(l.getString("id")).getString("price"));
				}
				orders.add(o);
				nextOrder = Math.max(nextOrder, Integer.parseInt(o.getString("id")) + 1);
			}
			scores.addAll(each(data.getJSONArray("scores")));
		} catch (JSONException e) {
			throw new IOException("shop-data.json: " + e.getMessage(), e);
		}
	}

	String version() {
		return data.optString("version");
	}

	synchronized String answer(String method, Map<String, String> p) {
		try {
			JSONObject r = reply(method, p);
			return r == null ? null : r.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	JSONObject reply(String method, Map<String, String> p) throws JSONException {
		String user = s(p, "userName");
		switch (method) {
		case "BrandList":
			return brandList();
		case "qq":
			return obj("Count", data.getString("qq"));
		case "GetNewVersion":
			return obj("androidVersion", data.getString("version"));
		case "GetPhone":
			return obj("phone", data.getString("phone"));
		case "GetAdFilePathList": {
			JSONArray l = new JSONArray();
			for (int i = 0; i < data.getJSONArray("ads").length(); i++) {
				l.put(obj("AdFilePath", data.getJSONArray("ads").getString(i)));
			}
			return obj("list", l);
		}
		case "GetCategoryList":
			return obj("list", data.getJSONArray("categories"));
		case "GetFittingBrand":
			return obj("list", data.getJSONArray("fittingBrands"));
		case "GetRegion":
			return obj("list", data.getJSONArray("regions"));
		case "GetBrandListById": {
			JSONObject br = brands.get(s(p, "id"));
			JSONArray l = new JSONArray();
			if (br != null) {
				for (JSONObject m : each(br.getJSONArray("list"))) {
					l.put(obj("id", m.getString("id"), "Name", m.getString("Name")));
				}
			}
			return obj("LogoPic", br == null ? "" : br.getString("LogoPic"), "list", l);
		}
		case "SearchProductList":
			return search(p);
		case "ProductView":
			return productView(products.get(s(p, "id")));
		case "Login": {
			JSONObject m = members.get(user);
			return obj("status", m == null ? "用户名不存在"
					: m.getString("password").equals(s(p, "password")) ? "success" : "密码错误");
		}
		case "UserRegister":
			return obj("status", register(p));
		case "GetShoppingCart":
			return cartReply(user);
		case "AddToShoppingCart": {
			Map<String, Integer> cart = cart(user);
			String id = s(p, "proID");
			int n = num(p, "buyCount", 1);
			if (!products.containsKey(id) || n < 1) {
				return obj("status", 0);
			}
			Integer old = cart.get(id);
			cart.put(id, old == null ? n : old + n);
			return obj("status", old == null ? 1 : 2);
		}
		case "UpdateShoppingCart": {
			Map<String, Integer> cart = cart(user);
			String id = s(p, "proID");
			int n = num(p, "buyCount", 0);
			if (!cart.containsKey(id) || n < 1) {
				return obj("status", 0);
			}
			cart.put(id, n);
			return obj("status", 1);
		}
		case "ClearShoppingCart":
			cart(user).keySet().removeAll(ids(p, "proID"));
			return obj("status", 1);
		case "AddUserCollect": {
			String id = s(p, "productID");
			if (!products.containsKey(id) || !members.containsKey(user)) {
				return obj("status", 0);
			}
			for (JSONObject f : favourites) {
				if (f.getString("user").equals(user) && f.getString("product").equals(id)) {
					return obj("status", 1);
				}
			}
			favourites.add(obj("id", String.valueOf(nextId++), "user", user, "product", id));
			return obj("status", 1);
		}
		case "GetUserCollectList": {
			JSONArray l = new JSONArray();
			for (JSONObject f : favourites) {
				if (f.getString("user").equals(user)) {
					JSONObject pr = products.get(f.getString("product"));
					l.put(obj("ID", f.getString("id"), "ProductID", pr.getString("id"), "SmallImage", image(pr),
							"ProductName", pr.getString("name"), "ProductPrice", pr.getString("price")));
				}
			}
			return obj("list", l);
		}
		case "DeleteUserCollect": {
			JSONObject f = find(favourites, s(p, "id"));
			return obj("status", f != null && favourites.remove(f) ? 1 : 0);
		}
		case "GetOrderList":
			return orderList(user, s(p, "item"), s(p, "payStatus"));
		case "GetOrderDetail":
			return orderDetail(find(orders, s(p, "OrderID")));
		case "AddOrder":
			return addOrder(user, ids(p, "proID"), s(p, "addressId"));
		case "GetUserScoreList": {
			int balance = 0;
			JSONArray l = new JSONArray();
			for (JSONObject r : scores) {
				if (r.getString("user").equals(user)) {
					balance += r.getInt("type") == 3 ? -r.getInt("amount") : r.getInt("amount");
					l.put(obj("AddTime", r.getString("time"), "Amount", r.getString("amount"), "OperateType",
							r.getInt("type"), "ItemDesc", r.getString("desc")));
				}
			}
			JSONObject m = members.get(user);
			return obj("ScoreBalance", String.valueOf(balance), "FreezeScore", m == null ? "0" : m.optString("freeze", "0"),
					"list", l);
		}
		case "GetAddressList": {
			JSONArray l = new JSONArray();
			for (JSONObject a : addresses) {
				if (a.getString("user").equals(user)) {
					l.put(obj("ID", a.getString("id"), "Consignee", a.getString("consignee"), "Address",
							a.getString("address"), "Mobile", a.getString("mobile"), "Telephone", a.getString("phone"),
							"CityName", regionPath(a.getString("region"), regionName, " "), "CityId",
							regionPath(a.getString("region"), null, ","), "Zip", a.getString("zip")));
				}
			}
			return obj("list", l);
		}
		case "AddAddress": {
			if (!members.containsKey(user)) {
				return obj("status", "用户名不存在");
			}
			JSONObject a = obj("id", String.valueOf(nextId), "user", user);
			String status = saveAddress(a, p, true);
			return "1".equals(status) ? obj("status", status, "ID", a.getString("id")) : obj("status", status);
		}
		case "UpdateAddress": {
			JSONObject a = find(addresses, s(p, "addressId"));
			return obj("status", a == null ? "收货地址不存在" : saveAddress(a, p, false));
		}
		case "DeleteAddress": {
			JSONObject a = find(addresses, s(p, "id"));
			return obj("status", a != null && addresses.remove(a) ? "1" : "收货地址不存在");
		}
		case "NewsList":
			return newsList(p);
		case "NewsDetail": {
			String id = s(p, "id");
			JSONObject n = news.containsKey(id) ? news.get(id) : data.getJSONObject("pages").optJSONObject(id);
			if (n == null) {
				return obj("Content", "<p>页面不存在</p>", "Title", "页面不存在", "AddTime", "");
			}
			return obj("Content", "<p>" + n.getString("text") + "</p>", "Title", n.getString("title"), "AddTime",
					n.getString("time"));
		}
		default:
			return null;
		}
	}

	JSONObject brandList() throws JSONException {
		JSONArray groups = new JSONArray();
		int n = 0;
		for (JSONObject g : each(data.getJSONArray("brandGroups"))) {
			JSONArray bl = new JSONArray();
			for (JSONObject br : each(g.getJSONArray("list"))) {
				JSONArray ml = new JSONArray();
				for (JSONObject m : each(br.getJSONArray("list"))) {
					ml.put(obj("id", m.getString("id"), "Name", m.getString("Name"), "LogoPic", br.getString("LogoPic")));
				}
				bl.put(obj("id", br.getString("id"), "Name", br.getString("Name"), "LogoPic", br.getString("LogoPic"),
						"list", ml));
				n++;
			}
			groups.put(obj("Name", g.getString("Name"), "list", bl));
		}
		return obj("Name", n, "list", groups);
	}

	/** key: in the name or product number; cxType: a brand or model id; flType: a category of level 1 or 2. */
	JSONObject search(Map<String, String> p) throws JSONException {
		String key = s(p, "key").toLowerCase();
		String cx = s(p, "cxType");
		String fl = s(p, "flType");
		String pj = s(p, "pjType");
		String item = s(p, "item");
		List<JSONObject> hits = new ArrayList<JSONObject>();
		for (JSONObject pr : products.values()) {
			if (!key.isEmpty() && !pr.getString("name").toLowerCase().contains(key)
					&& !pr.getString("no").toLowerCase().contains(key)
					|| !cx.isEmpty() && !fitsCar(pr, cx)
					|| !fl.isEmpty() && !fl.equals(pr.getString("cate")) && !fl.equals(cateParent.get(pr.getString("cate")))
					|| !pj.isEmpty() && !pj.equals(pr.getString("pj"))
					|| !item.isEmpty() && !pr.optBoolean(item)) {
				continue;
			}
			hits.add(pr);
		}
		int size = num(p, "pageSize", 15);
		int from = (num(p, "pageIndex", 1) - 1) * size;
		JSONArray l = new JSONArray();
		for (int i = Math.max(from, 0); i < Math.min(from + size, hits.size()); i++) {
			JSONObject pr = hits.get(i);
			l.put(obj("ID", pr.getString("id"), "ProductName", pr.getString("name"), "SmallImage", image(pr), "Price",
					pr.getString("price")));
		}
		return obj("list", l, "content", "", "info", hits.size());
	}

	boolean fitsCar(JSONObject pr, String cx) throws JSONException {
		JSONArray ms = pr.getJSONArray("models");
		for (int i = 0; i < ms.length(); i++) {
			if (cx.equals(ms.getString(i)) || cx.equals(modelBrand.get(ms.getString(i)).getString("id"))) {
				return true;
			}
		}
		return false;
	}

	JSONObject productView(JSONObject pr) throws JSONException {
		JSONArray info = new JSONArray();
		JSONArray comments = new JSONArray();
		JSONArray imgs = new JSONArray();
		if (pr != null) {
			StringBuilder models = new StringBuilder();
			JSONArray ms = pr.getJSONArray("models");
			for (int i = 0; i < ms.length(); i++) {
				models.append(i == 0 ? "" : "，").append(modelName.get(ms.getString(i)));
			}
			String unit = pr.optString("unit", "个");
			info.put(obj("ProductName", pr.getString("name"), "Content", "<p>" + pr.getString("name") + "</p><p>规格："
					+ pr.getString("spec") + "</p><p>适用车型：" + models + "</p>", "Units", unit, "ModelYear",
					pr.getString("year"), "Models", models.toString(), "Brand",
					pjs.get(pr.getString("pj")).getString("A_Name"), "CateGory", cateName.get(pr.getString("cate")),
					"ProductNO", pr.getString("no"), "Specification", pr.getString("spec"), "ProductCommentRank",
					pr.getInt("rank"), "Description1", pr.getString("name") + " 1" + unit, "Description2",
					models.toString(), "Description3", data.getString("service"), "Price", pr.getString("price"),
					"MarketPrice", pr.getString("market")));
			for (int i = 0; i < pr.getJSONArray("comments").length(); i++) {
				comments.put(obj("Comment", pr.getJSONArray("comments").getString(i)));
			}
			for (int i = 0; i < pr.getJSONArray("images").length(); i++) {
				imgs.put(obj("imgUrl", pr.getJSONArray("images").getString(i)));
			}
		}
		return obj("info", info, "commentList", comments, "imageList", imgs);
	}

	String register(Map<String, String> p) throws JSONException {
		String user = s(p, "userName");
		if (user.isEmpty()) {
			return "用户名不能为空";
		}
		if (members.containsKey(user)) {
			return "用户名已存在";
		}
		if (s(p, "password").isEmpty()) {
			return "密码不能为空";
		}
		members.put(user, obj("userName", user, "password", s(p, "password"), "name", s(p, "name"), "phone",
				s(p, "phone"), "tel", s(p, "tel"), "birthday", s(p, "birthday"), "regionId", s(p, "reagionId"),
				"freeze", "0"));
		return "success";
	}

	Map<String, Integer> cart(String user) {
		Map<String, Integer> c = carts.get(user);
		if (c == null) {
			c = new LinkedHashMap<String, Integer>();
			carts.put(user, c);
		}
		return c;
	}

	JSONObject cartReply(String user) throws JSONException {
		JSONArray l = new JSONArray();
		for (Map.Entry<String, Integer> e : cart(user).entrySet()) {
			JSONObject pr = products.get(e.getKey());
			l.put(obj("ProductID", e.getKey(), "ProductImage", image(pr), "ProductName", pr.getString("name"),
					"ProductPrice", pr.getString("price"), "MarketPrice", pr.getString("market"), "BuyCount",
					e.getValue(), "SubTotalPrice", money(pr.getString("price"), e.getValue())));
		}
		return obj("Count", l.length(), "list", l);
	}

	/** A region at any level; empty fields stay empty. Returns "1" or the reason. */
	String saveAddress(JSONObject a, Map<String, String> p, boolean add) throws JSONException {
		if (!regionName.containsKey(s(p, "regionID"))) {
			return "请选择所在地区";
		}
		if (s(p, "consignee").isEmpty()) {
			return "请填写收货人姓名";
		}
		a.put("region", s(p, "regionID")).put("consignee", s(p, "consignee")).put("address", s(p, "address"))
				.put("zip", s(p, "zip")).put("phone", s(p, "phone")).put("mobile", s(p, "mobile"));
		if (add) {
			addresses.add(a);
			nextId++;
		}
		return "1";
	}

	String regionPath(String id, Map<String, String> names, String sep) {
		String r = "";
		for (String i = id; i != null && !i.isEmpty(); i = regionParent.get(i)) {
			r = (names == null ? i : names.get(i)) + (r.isEmpty() ? "" : sep + r);
		}
		return r;
	}

	/** item "" all, "no" paid and not shipped, "yes" paid and shipped, "yuejie" monthly account; payStatus "no" unpaid. */
	JSONObject orderList(String user, String item, String payStatus) throws JSONException {
		JSONArray l = new JSONArray();
		for (int i = orders.size() - 1; i >= 0; i--) {
			JSONObject o = orders.get(i);
			String pay = o.getString("pay");
			String ship = o.getString("ship");
			if (!o.getString("user").equals(user) || "no".equals(payStatus) && !"no".equals(pay)
					|| "no".equals(item) && !("yes".equals(pay) && "no".equals(ship))
					|| "yes".equals(item) && !("yes".equals(pay) && "yes".equals(ship))
					|| "yuejie".equals(item) && !"yuejie".equals(pay)) {
				continue;
			}
			l.put(obj("OrderSN", o.getString("sn"), "MoneyOfOrder", total(o), "Status", status(o), "OrderID",
					o.getString("id")));
		}
		return obj("list", l);
	}

	String status(JSONObject o) throws JSONException {
		String ship = "yes".equals(o.getString("ship")) ? "已发货" : "待发货";
		switch (o.getString("pay")) {
		case "no":
			return "待付款";
		case "yuejie":
			return "月结，" + ship;
		default:
			return ship;
		}
	}

	String total(JSONObject o) throws JSONException {
		BigDecimal t = BigDecimal.ZERO;
		for (JSONObject l : each(o.getJSONArray("lines"))) {
			t = t.add(new BigDecimal(money(l.getString("price"), l.getInt("num"))));
		}
		return t.setScale(2).toPlainString();
	}

	JSONObject orderDetail(JSONObject o) throws JSONException {
		if (o == null) {
			return obj("status", "订单不存在");
		}
		JSONArray l = new JSONArray();
		for (JSONObject line : each(o.getJSONArray("lines"))) {
			l.put(obj("ProductName", products.get(line.getString("id")).getString("name"), "ShopPrice",
					line.getString("price"), "OrderNum", line.getInt("num"), "SubTotal",
					money(line.getString("price"), line.getInt("num"))));
		}
		String pay = o.getString("pay");
		return obj("OrderSN", o.getString("sn"), "OrderStatus", status(o), "PayStatus",
				"no".equals(pay) ? "未付款" : "yes".equals(pay) ? "已付款" : "月结", "ShipStatus",
				"yes".equals(o.getString("ship")) ? "已发货" : "未发货", "AddTime", o.getString("time"), "Consignee",
				o.getString("consignee"), "ConsigneeMobile", o.getString("mobile"), "ConsigneeAddressDetail",
				o.getString("address"), "MoneyOfOrder", total(o), "list", l);
	}

	/** The listed cart lines become one unpaid, unshipped order and leave the cart. */
	JSONObject addOrder(String user, List<String> ids, String addressId) throws JSONException {
		JSONObject a = find(addresses, addressId);
		if (a == null || !a.getString("user").equals(user)) {
			return obj("status", "收货地址不存在");
		}
		Map<String, Integer> cart = cart(user);
		JSONArray lines = new JSONArray();
		for (String id : ids) {
			if (cart.containsKey(id)) {
				lines.put(obj("id", id, "num", cart.get(id), "price", products.get(id).getString("price")));
			}
		}
		if (lines.length() == 0) {
			return obj("status", "购物车中没有所选商品");
		}
		cart.keySet().removeAll(ids);
		String id = String.valueOf(nextOrder++);
		Date now = new Date();
		orders.add(obj("id", id, "sn", new SimpleDateFormat("yyyyMMdd").format(now) + id, "user", user, "pay",
				"no", "ship", "no", "time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now), "consignee",
				a.getString("consignee"), "mobile", a.getString("mobile"), "address",
				regionPath(a.getString("region"), regionName, " ") + " " + a.getString("address"), "lines", lines));
		return obj("status", "1", "OrderID", id);
	}

	/** cateid empty or nil: the notices (最新公告, 116). Newest first. */
	JSONObject newsList(Map<String, String> p) throws JSONException {
		String cate = s(p, "cateid").isEmpty() ? "116" : s(p, "cateid");
		List<JSONObject> hits = new ArrayList<JSONObject>();
		for (JSONObject n : news.values()) {
			if (n.getString("cate").equals(cate)) {
				hits.add(n);
			}
		}
		hits.sort((x, y) -> y.optString("time").compareTo(x.optString("time")));
		int size = num(p, "pageSize", 10);
		int from = (num(p, "pageIndex", 1) - 1) * size;
		JSONArray l = new JSONArray();
		for (int i = Math.max(from, 0); i < Math.min(from + size, hits.size()); i++) {
			JSONObject n = hits.get(i);
			l.put(obj("ID", n.getString("id"), "Title", n.getString("title"), "AddTime", n.getString("time"), "Image",
					n.getString("image"), "Compendium", n.getString("text")));
		}
		return obj("Count", hits.size(), "list", l);
	}

	void addRegions(JSONObject r, String parent) throws JSONException {
		regionParent.put(r.getString("id"), parent);
		regionName.put(r.getString("id"), r.getString("Name"));
		JSONArray l = r.optJSONArray("list");
		for (int i = 0; l != null && i < l.length(); i++) {
			addRegions(l.getJSONObject(i), r.getString("id"));
		}
	}

	/** Every string of the data that is an image path ("/upload/..."). */
	void collectImages(Object o) throws JSONException {
		if (o instanceof JSONObject) {
			for (Iterator<String> k = ((JSONObject) o).keys(); k.hasNext();) {
				collectImages(((JSONObject) o).get(k.next()));
			}
		} else if (o instanceof JSONArray) {
			for (int i = 0; i < ((JSONArray) o).length(); i++) {
				collectImages(((JSONArray) o).get(i));
			}
		} else if (o instanceof String && ((String) o).startsWith("/upload/")) {
			images.add((String) o);
		}
	}

	static String image(JSONObject pr) throws JSONException {
		return pr.getJSONArray("images").getString(0);
	}

	static String money(String price, int n) {
		return new BigDecimal(price).multiply(BigDecimal.valueOf(n)).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	static JSONObject find(List<JSONObject> l, String id) {
		for (JSONObject o : l) {
			if (o.optString("id").equals(id)) {
				return o;
			}
		}
		return null;
	}

	/** "101,205," -> [101, 205] */
	static List<String> ids(Map<String, String> p, String k) {
		List<String> l = new ArrayList<String>();
		for (String id : s(p, k).split(",")) {
			if (!id.trim().isEmpty()) {
				l.add(id.trim());
			}
		}
		return l;
	}

	static String s(Map<String, String> p, String k) {
		String v = p == null ? null : p.get(k);
		return v == null ? "" : v.trim();
	}

	static int num(Map<String, String> p, String k, int def) {
		try {
			return Integer.parseInt(s(p, k));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static JSONObject obj(Object... kv) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	static List<JSONObject> each(JSONArray a) throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++) {
			l.add(a.getJSONObject(i));
		}
		return l;
	}

	static JSONArray copy(JSONArray a) throws JSONException {
		return new JSONArray(a.toString());
	}
}
