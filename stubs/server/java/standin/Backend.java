/*
 * Stands in for the app's own back end: its state (accounts, tokens, SMS codes, videos, comments,
 * likes, follows, messages, income, uploads) seeded from stubs/server/data.json, and the answers to
 * each app.php / cache.php / friends.php call and to WeChat's OAuth calls. Callers hold its lock.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class Backend {

    static final String API = "https://api.video.example/app.php?m=";
    static final String IMG = "https://img.media-portal.example";
    static final String VIMG = "https://vimg.newsvideo.example";
    static final String WEB = "https://www.video.example";
    static final String UPLOAD = "https://video-api.example";
    static final Set<String> NEED_LOGIN = new HashSet<>(Arrays.asList("User/wechatBind", "User/wechatUnbind", "User/mobileBind",
            "User/resetPwd", "User/setNickname", "User/uploadAvatar", "User/setProcamera", "Comment/addComment",
            "Praise/setVideoLike", "Praise/setCommentLike", "Zone/subscribe", "Zone/unsubscribe", "Zone/getUserSpace",
            "Message/getMessageList", "Message/getPraiseList", "Message/getCommentList", "Income/myIncome",
            "Income/getIncomeList", "Procamera/getList", "Procamera/doCreate", "Procamera/doUpload", "Procamera/doSubmit",
            "Procamera/doDelete"));

    static final class User {
        String uid, name, avatar, mobile = "", passwd = "", memberType = "member", profile = "", verifyFlag = "", orgAuth = "";
        String openid = "", unionid = "", wxName = "";
        int procamera, certified;
        final Set<String> follows = new LinkedHashSet<>();
        final List<String[]> income = new ArrayList<>();
    }

    static final class Doc {
        String id, uid, title, summary, ctime, duration, indicator;
        JSONObject seed;
        List<String> channels = new ArrayList<>();
        int praise, shares, top, vertical;
        final Set<String> likes = new HashSet<>();
    }

    static final class Comment {
        String id, docid, uid, content, ctime;
        int praise;
        final Set<String> likes = new HashSet<>();
    }

    static final class Msg {
        String to, kind, docid = "", content, ctime, from = "", commentId = "", hint = "";
        boolean read;
    }

    static final class Upload {
        String id, uid, name, md5, type, ext, ctime, title = "", summary = "", address = "";
        long size;
        int status = 2;
        byte[] video;
        final TreeMap<Integer, byte[]> chunks = new TreeMap<>();
    }

    final JSONObject data;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>(), codes = new HashMap<>(), lastCodes = new HashMap<>(), wxTokens = new HashMap<>();
    final Map<String, Doc> docs = new LinkedHashMap<>();
    final List<Comment> comments = new ArrayList<>();
    final List<Msg> msgs = new ArrayList<>();
    final Map<String, Upload> uploads = new LinkedHashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, JSONObject> wx = new HashMap<>(), devices = new HashMap<>();
    final Set<String> hosts = new HashSet<>();
    final SecureRandom rnd = new SecureRandom();
    int seq = 700000, nextUid = 2001;

    Backend(File dir) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(new File(dir, "data.json").toPath()), StandardCharsets.UTF_8));
        for (String line : Files.readAllLines(new File(dir, "hosts").toPath())) {
            String[] f = line.trim().split("\\s+");
            if (f.length > 1 && !f[0].startsWith("#")) {
                hosts.add(f[1]);
            }
        }
        JSONArray a = data.getJSONArray("users");
        for (int i = 0; i < a.length(); i++) {
            JSONObject j = a.getJSONObject(i);
            User u = new User();
            u.uid = j.getString("uid");
            u.name = j.getString("userName");
            u.avatar = IMG + "/avatar/" + u.uid + ".png";
            u.memberType = j.optString("memberType", "member");
            u.profile = j.optString("profile");
            u.verifyFlag = j.optString("verifyFlag");
            u.orgAuth = j.optString("organizationAuth");
            u.mobile = j.optString("mobile");
            u.passwd = j.optString("passwd");
            u.procamera = j.optInt("isProcamera");
            u.certified = j.optInt("isCertification");
            JSONArray f = j.optJSONArray("follows");
            for (int k = 0; f != null && k < f.length(); k++) {
                u.follows.add(f.getString(k));
            }
            JSONArray in = j.optJSONArray("income");
            for (int k = 0; in != null && k < in.length(); k++) {
                JSONArray r = in.getJSONArray(k);
                u.income.add(new String[]{r.getString(0), r.getString(1), r.getString(2)});
            }
            users.put(u.uid, u);
            nextUid = Math.max(nextUid, Integer.parseInt(u.uid) + 1);
        }
        a = data.getJSONArray("videos");
        for (int i = 0; i < a.length(); i++) {
            JSONObject j = a.getJSONObject(i);
            Doc d = new Doc();
            d.seed = j;
            d.id = j.getString("docid");
            d.uid = j.getString("uid");
            d.title = j.getString("title");
            d.summary = j.optString("summary");
            d.ctime = j.optString("ctime");
            d.duration = j.optString("duration");
            d.indicator = j.optString("indicator");
            d.praise = j.optInt("praise");
            d.shares = j.optInt("share");
            d.top = j.optInt("isTop");
            d.vertical = j.optInt("isVertical");
            JSONArray c = j.optJSONArray("channels");
            for (int k = 0; c != null && k < c.length(); k++) {
                d.channels.add(c.getString(k));
            }
            docs.put(d.id, d);
        }
        a = data.getJSONArray("comments");
        for (int i = 0; i < a.length(); i++) {
            JSONArray j = a.getJSONArray(i);
            Comment c = new Comment();
            c.id = String.valueOf(++seq);
            c.docid = j.getString(0);
            c.uid = j.getString(1);
            c.content = j.getString(2);
            c.ctime = j.getString(3);
            c.praise = j.optInt(4);
            comments.add(c);
        }
        // the uploader's videos already merged: [uid, file name, status, title, ctime]
        a = data.optJSONArray("uploads");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONArray j = a.getJSONArray(i);
            Upload up = new Upload();
            up.id = String.valueOf(++seq);
            up.uid = j.getString(0);
            up.name = j.getString(1);
            up.status = j.getInt(2);
            up.title = j.getString(3);
            up.ctime = j.getString(4);
            up.type = up.ext = "mp4";
            up.video = ("seed video " + up.id).getBytes(StandardCharsets.UTF_8);
            up.md5 = md5(up.video);
            up.size = up.video.length;
            files.put("/upload/video/" + up.id + ".mp4", up.video);
            uploads.put(up.id, up);
        }
    }

    // ---------------------------------------------------------------- helpers

    static JSONObject json(Object... kv) throws JSONException {
        JSONObject j = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            j.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        }
        return j;
    }

    static JSONObject ok(String msg, Object data) throws JSONException {
        JSONObject j = json("errcode", 0, "errmsg", msg);
        if (data != null) {
            j.put("data", data);
        }
        return j;
    }

    static JSONObject err(int code, String msg) throws JSONException {
        return json("errcode", code, "errmsg", msg);
    }

    static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    static String md5(byte[] b) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(b)));
    }

    String token() {
        return new BigInteger(128, rnd).toString(16);
    }

    static <T> List<T> page(List<T> l, ApiServer.Req r, int def) {
        int p = Math.max(1, num(r.get("page"), 1)), row = Math.max(1, num(r.get("row"), def));
        int from = Math.min(l.size(), (p - 1) * row);
        return l.subList(from, Math.min(l.size(), from + row));
    }

    static String feedUrl(String channel) {
        return API + "Doc&a=getList&channel=" + channel;
    }

    String navVersion() {
        return Integer.toHexString(String.valueOf(data.opt("channels")).hashCode());
    }

    User byMobile(String mobile) {
        for (User u : users.values()) {
            if (!mobile.isEmpty() && mobile.equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    int praiseCount(Doc d) {
        return d.praise + d.likes.size();
    }

    int commentCount(Doc d) {
        int n = 0;
        for (Comment c : comments) {
            n += c.docid.equals(d.id) ? 1 : 0;
        }
        return n;
    }

    int fans(User u) {
        int n = 0;
        for (User f : users.values()) {
            n += f.follows.contains(u.uid) ? 1 : 0;
        }
        return n;
    }

    List<Doc> docsOf(String uid) {
        List<Doc> l = new ArrayList<>();
        for (Doc d : docs.values()) {
            if (d.uid.equals(uid)) {
                l.add(d);
            }
        }
        return l;
    }

    JSONObject videoItem(Doc d, User me) throws JSONException {
        User author = users.get(d.uid);
        String cover = VIMG + "/cover/" + d.id + ".jpg", page = WEB + "/video/" + d.id;
        return json("flag", "videoCard", "type", "detail", "docid", d.id, "userUid", d.uid, "title", d.title, "summary", d.summary,
                "titleImg", cover, "videoFirstFrame", cover, "userName", author.name, "userAvatar", author.avatar, "memberType", author.memberType,
                "isFollow", me != null && me.follows.contains(d.uid) ? 1 : 0, "isPraise", me != null && d.likes.contains(me.uid) ? 1 : 0,
                "praiseCount", praiseCount(d), "commentCount", commentCount(d), "shareCount", d.shares,
                "showPraiseIco", d.seed.optInt("showPraiseIco", 1), "showCommentIco", d.seed.optInt("showCommentIco", 1),
                "showRecommendIco", d.seed.optInt("showRecommendIco", 1), "showShareIco", d.seed.optInt("showShareIco", 1),
                "videoUrl", VIMG + "/video/" + d.id + ".mp4", "videoDetailUrl", VIMG + "/video/" + d.id + "_hd.mp4", "videoDuration", d.duration, "moreType", "",
                "url", page, "indicator", d.indicator, "isTop", d.top, "isIcon", 0, "isMore", 0, "moreText", "", "barragesState", 0,
                "autoPlay", d.seed.optInt("autoPlay", 1), "showAvatar", 1, "shareUrl", page, "shareTitle", d.title, "shareSummary", d.summary, "shareImg", cover,
                "allowSharePoster", d.seed.optInt("allowSharePoster", 1), "isVertical", d.vertical, "ctime", d.ctime);
    }

    JSONObject userItem(User u, User me) throws JSONException {
        return json("flag", "userCard", "type", "user", "userUid", u.uid, "userName", u.name, "title", u.name, "userAvatar", u.avatar,
                "memberType", u.memberType, "isFollow", me != null && me.follows.contains(u.uid) ? 1 : 0,
                "indicator", u.profile.isEmpty() ? "粉丝 " + fans(u) : u.profile, "summary", u.profile, "url", WEB + "/org/" + u.uid,
                "showAvatar", 1, "fansNum", fans(u), "videoCount", docsOf(u.uid).size());
    }

    JSONObject list(List<JSONObject> items, int total) throws JSONException {
        return json("errcode", 0, "errmsg", "ok", "version", navVersion(), "pageversion", String.valueOf(total), "data", new JSONArray(items));
    }

    List<JSONObject> videos(List<Doc> l, User me) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (Doc d : l) {
            out.add(videoItem(d, me));
        }
        return out;
    }

    JSONObject loginResult(User u) throws JSONException {
        String t = token();
        tokens.put(t, u.uid);
        return ok("登录成功", json("token", json("uid", u.uid, "token", t), "user", json("userName", u.name, "mobile", u.mobile,
                "userAvatar", u.avatar, "isMobileBind", u.mobile.isEmpty() ? 0 : 1, "isProcamera", u.procamera,
                "isWechatBind", u.openid.isEmpty() ? 0 : 1, "isCertification", u.certified, "wechatName", u.wxName)));
    }

    User newUser(String name) {
        User u = new User();
        u.uid = String.valueOf(nextUid++);
        u.name = name;
        u.avatar = IMG + "/avatar/default.png";
        users.put(u.uid, u);
        message(u.uid, "system", null, null, data.optString("welcome"), "", "");
        return u;
    }

    void message(String to, String kind, Doc d, User from, String content, String commentId, String hint) {
        Msg m = new Msg();
        m.to = to;
        m.kind = kind;
        m.docid = d == null ? "" : d.id;
        m.from = from == null ? "" : from.uid;
        m.content = content;
        m.commentId = commentId;
        m.hint = hint;
        m.ctime = now();
        msgs.add(m);
    }

    boolean codeOk(String mobile, String code) {
        return !code.isEmpty() && code.equals(codes.get(mobile));
    }

    static String decodeTwice(String s) {
        try {
            return s.matches(".*%[0-9A-Fa-f]{2}.*") ? URLDecoder.decode(s, "UTF-8") : s;
        } catch (Exception e) {
            return s;
        }
    }

    String pageTitle(String path) {
        JSONObject pages = data.optJSONObject("pages");
        if (pages != null && pages.has(path)) {
            return pages.optString(path);
        }
        String last = path.replaceAll(".*/", "").replaceAll("\\.html?$", "");
        if (path.startsWith("/video/") && docs.containsKey(last)) {
            return docs.get(last).title;
        }
        if (path.startsWith("/org/") && users.containsKey(last)) {
            return users.get(last).name;
        }
        return "页面 " + path;
    }

    // ---------------------------------------------------------------- API

    JSONObject api(String m, String a, ApiServer.Req r) throws Exception {
        String key = m + "/" + a, tok = r.get("token");
        User me = tok.isEmpty() ? null : users.get(tokens.get(tok));
        if (!tok.isEmpty() && me == null) {
            return err(10003, "登录已失效，请重新登录");
        }
        if (me == null && NEED_LOGIN.contains(key)) {
            return err(10002, "请先登录");
        }
        Doc doc = docs.get(r.get("docid"));
        switch (key) {
            case "Init/startup":
                return ok("ok", data.optJSONObject("startup"));
            case "Init/index":
                return ok("ok", data.optJSONObject("init"));
            case "Init/version":
                return ok("ok", data.optJSONObject("version"));
            case "Init/nav":
                return nav(me);
            case "Init/deviceRegister":
                devices.put(r.get("deviceid"), new JSONObject(r.params));
                return ok("ok", null);
            case "Public/getVerifyCode":
                return sendCode(r);
            case "User/smsLogin":
            case "User/login":
            case "User/wechatLogin":
                return login(a, r);
            case "User/wechatBind":
            case "User/wechatUnbind":
            case "User/mobileBind":
            case "User/forgetPwd":
            case "User/resetPwd":
            case "User/setNickname":
            case "User/uploadAvatar":
            case "User/setProcamera":
                return account(a, r, me);
            case "Doc/getList":
                return channelFeed(r, me);
            case "Doc/getDetail":
            case "Doc/info":
                doc = doc != null ? doc : docs.get(r.get("id"));
                if (doc == null) {
                    return err(20001, "视频不存在或已删除");
                }
                JSONObject j = ok("ok", videoItem(doc, me));
                return j.put("version", navVersion()).put("pageversion", String.valueOf(docs.size()));
            case "Doc/recommendList":
                return recommend(doc, r, me);
            case "Doc/search":
                return search(r, me);
            case "Doc/getShare":
                if (doc != null) {
                    doc.shares++;
                }
                return ok("ok", null);
            case "Doc/getWxAppShare":
            case "Zone/getWxAppShare":
                return wxAppShare(m, doc, users.get(r.get("uid")));
            case "Share/docPoster":
                if (doc == null) {
                    return err(20001, "视频不存在或已删除");
                }
                return ok("ok", json("imgUrl", "https://img.video-share.example/poster/" + doc.id + ".png"));
            case "album/detail":
                return album(r.get("id"));
            case "App/linkvalidate":
                return linkValidate(r.get("url"));
            case "Comment/getCommentList":
            case "Comment/addComment":
            case "Praise/setVideoLike":
            case "Praise/setCommentLike":
                return social(a, doc, r, me);
            case "Zone/subscribe":
            case "Zone/unsubscribe":
            case "Zone/getWorksSpace":
            case "Zone/getUserSpace":
            case "Zone/getWorks":
            case "Zone/getLikes":
            case "Zone/getFansList":
            case "Zone/getSubscribeList":
                return zone(a, r, me);
            case "Message/getMessageList":
            case "Message/getPraiseList":
            case "Message/getCommentList":
                return messages(a, r, me);
            case "Income/myIncome":
            case "Income/getIncomeList":
                return income(a, r, me);
            case "Procamera/getList":
            case "Procamera/doCreate":
            case "Procamera/doUpload":
            case "Procamera/doSubmit":
            case "Procamera/doDelete":
                return procamera(a, r, me);
            default:
                return err(404, "接口不存在：" + key);
        }
    }

    JSONObject nav(User me) throws JSONException {
        JSONArray list = new JSONArray(), chans = data.optJSONArray("channels");
        for (int i = 0; chans != null && i < chans.length(); i++) {
            JSONObject c = chans.optJSONObject(i);
            JSONArray kids = c.optJSONArray("list"), sub = new JSONArray();
            for (int k = 0; kids != null && k < kids.length(); k++) {
                JSONObject s = kids.optJSONObject(k);
                sub.put(json("title", s.optString("title"), "name", s.optString("name"), "url", feedUrl(s.optString("name")),
                        "hasChild", 0, "selected", 0, "topRefresh", s.optInt("topRefresh"), "jsbridge", 0));
            }
            String url = feedUrl(sub.length() > 0 ? sub.getJSONObject(0).getString("name") : c.optString("name"));
            list.put(json("title", c.optString("title"), "name", c.optString("name"), "url", url, "hasChild", sub.length() > 0 ? 1 : 0,
                    "selected", i == 0 ? 1 : 0, "topRefresh", c.optInt("topRefresh"), "jsbridge", 0, "list", sub));
        }
        List<Doc> hot = new ArrayList<>(docs.values());
        hot.sort((x, y) -> praiseCount(y) - praiseCount(x));
        return ok("ok", json("selected", 0, "fixed", 0, "version", navVersion(), "headimgurl", "", "barcolor", "",
                "citys", new JSONArray(), "searchkey", data.optJSONArray("searchkey"),
                "searchlist", new JSONArray(videos(hot.subList(0, Math.min(5, hot.size())), me)), "list", list,
                "actionbar", json("imgurl", "", "show", 0, "time", 0, "systemuistatus", 0)));
    }

    JSONObject channel(String name) {
        JSONArray chans = data.optJSONArray("channels");
        for (int i = 0; chans != null && i < chans.length(); i++) {
            JSONObject c = chans.optJSONObject(i);
            if (name.equals(c.optString("name"))) {
                return c;
            }
            JSONArray kids = c.optJSONArray("list");
            for (int k = 0; kids != null && k < kids.length(); k++) {
                if (name.equals(kids.optJSONObject(k).optString("name"))) {
                    return kids.optJSONObject(k);
                }
            }
        }
        return null;
    }

    List<Doc> inChannel(String ch, User me) {
        List<Doc> l = new ArrayList<>();
        for (Doc d : docs.values()) {
            if ("follow".equals(ch) ? me != null && me.follows.contains(d.uid) : "recommend".equals(ch) || d.channels.contains(ch)) {
                l.add(d);
            }
        }
        l.sort((x, y) -> x.top != y.top ? y.top - x.top : y.ctime.compareTo(x.ctime));
        return l;
    }

    JSONObject channelFeed(ApiServer.Req r, User me) throws JSONException {
        String ch = r.get("channel");
        JSONObject def = channel(ch);
        if (def == null) {
            return err(20006, "频道不存在");
        }
        List<Doc> all = inChannel(ch, me);
        List<JSONObject> items = new ArrayList<>();
        if (Math.max(1, num(r.get("page"), 1)) == 1) {
            if (!def.optString("userRow").isEmpty()) {
                JSONArray us = new JSONArray();
                for (User u : users.values()) {
                    if (!"member".equals(u.memberType)) {
                        us.put(userItem(u, me));
                    }
                }
                items.add(json("flag", "userRow", "type", "", "title", def.optString("userRow"), "isMore", 0, "list", us));
            }
            JSONArray rows = def.optJSONArray("rows");
            for (int i = 0; rows != null && i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                List<Doc> l = inChannel(row.getString("channel"), me);
                items.add(json("flag", "videoRow", "type", "", "title", row.optString("title"), "isMore", 1, "isIcon", 1,
                        "moreText", "更多", "moreType", "channel", "url", feedUrl(row.getString("channel")),
                        "list", new JSONArray(videos(l.subList(0, Math.min(4, l.size())), me))));
            }
            // editorial items (banners, headlines, links...) as the channel lists them
            JSONArray extra = def.optJSONArray("items");
            for (int i = 0; extra != null && i < extra.length(); i++) {
                items.add(extra.getJSONObject(i));
            }
        }
        items.addAll(videos(page(all, r, 10), me));
        return list(items, all.size());
    }

    JSONObject recommend(Doc doc, ApiServer.Req r, User me) throws JSONException {
        if (doc == null) {
            return err(20001, "视频不存在或已删除");
        }
        List<Doc> l = new ArrayList<>();
        for (int pass = 0; pass < 3; pass++) {
            for (Doc d : docs.values()) {
                boolean same = d.uid.equals(doc.uid), near = !Collections.disjoint(d.channels, doc.channels);
                if (d != doc && !l.contains(d) && (pass == 2 || (pass == 0 ? same : near))) {
                    l.add(d);
                }
            }
        }
        // The player's sheet shows these as related cards, headed on page 1 by the video's own summary card.
        List<JSONObject> out = videos(page(l, r, 10), me);
        for (JSONObject j : out) {
            j.put("flag", "videoRelatedArticleCard");
        }
        if (Math.max(1, num(r.get("page"), 1)) == 1) {
            out.add(0, videoItem(doc, me).put("flag", "videoDetailCard"));
        }
        return list(out, l.size());
    }

    JSONObject search(ApiServer.Req r, User me) throws JSONException {
        String k = r.get("keyword").trim().toLowerCase(Locale.ROOT);
        List<JSONObject> out = new ArrayList<>();
        if (!k.isEmpty() && "user".equals(r.get("type"))) {
            List<User> l = new ArrayList<>();
            for (User u : users.values()) {
                if (u.name.toLowerCase(Locale.ROOT).contains(k)) {
                    l.add(u);
                }
            }
            for (User u : page(l, r, 20)) {
                out.add(userItem(u, me));
            }
            return list(out, l.size());
        }
        List<Doc> l = new ArrayList<>();
        for (Doc d : docs.values()) {
            if (!k.isEmpty() && (d.title + " " + d.summary + " " + users.get(d.uid).name).toLowerCase(Locale.ROOT).contains(k)) {
                l.add(d);
            }
        }
        return list(videos(page(l, r, 20), me), l.size());
    }

    JSONObject wxAppShare(String m, Doc doc, User u) throws JSONException {
        JSONObject s = data.optJSONObject("share");
        if ("Doc".equals(m)) {
            if (doc == null) {
                return err(20001, "视频不存在或已删除");
            }
            return ok("ok", json("shareUrl", WEB + "/video/" + doc.id, "shareTitle", doc.title, "shareSummary", doc.summary,
                    "shareImg", VIMG + "/cover/" + doc.id + ".jpg", "shareMiniProgramId", s.optString("miniProgramId"),
                    "shareMiniProgramPath", s.optString("docPath") + doc.id));
        }
        if (u == null) {
            return err(20004, "用户不存在");
        }
        return ok("ok", json("shareUrl", WEB + "/org/" + u.uid, "shareTitle", u.name, "shareSummary", u.profile, "shareImg", u.avatar,
                "shareMiniProgramId", s.optString("miniProgramId"), "shareMiniProgramPath", s.optString("userPath") + u.uid));
    }

    JSONObject album(String id) throws JSONException {
        JSONArray as = data.optJSONArray("albums");
        for (int i = 0; as != null && i < as.length(); i++) {
            JSONObject a = as.getJSONObject(i);
            if (a.getString("id").equals(id)) {
                JSONArray notes = a.getJSONArray("notes"), imgs = new JSONArray();
                for (int k = 0; k < notes.length(); k++) {
                    imgs.put(json("id", id + "_" + (k + 1), "url", IMG + "/album/" + id + "/" + (k + 1) + ".jpg", "note", notes.getString(k)));
                }
                return json("errcode", 0, "errmsg", "ok", "id", id, "title", a.optString("title"), "title_img", IMG + "/album/" + id + "/1.jpg",
                        "author", a.optString("author"), "summary", a.optString("summary"), "commentnum", "0", "source", "",
                        "creat_time", a.optString("ctime"), "publish_time", a.optString("ctime"), "update_time", a.optString("ctime"),
                        "status", "1", "imgsum", String.valueOf(imgs.length()), "imglist", imgs);
            }
        }
        return err(20007, "图集不存在");
    }

    JSONObject linkValidate(String url) throws JSONException {
        URI u;
        try {
            u = URI.create(url);
        } catch (Exception e) {
            return err(20008, "链接无效");
        }
        if (u.getHost() == null || !hosts.contains(u.getHost())) {
            return ok("ok", json("showShareIco", 0));
        }
        String path = u.getPath() == null || u.getPath().isEmpty() ? "/" : u.getPath();
        return ok("ok", json("showShareIco", 1, "shareTitle", pageTitle(path), "shareSummary", url, "shareImg",
                "https://img.video-share.example/static/logo_01.png", "shareUrl", url));
    }

    // ---------------------------------------------------------------- accounts

    JSONObject sendCode(ApiServer.Req r) throws JSONException {
        String mobile = r.get("mobile"), action = r.get("action");
        if (!mobile.matches("1\\d{10}")) {
            return err(10006, "手机号格式不正确");
        }
        User u = byMobile(mobile);
        if ((action.equals("forgetPwd") || action.equals("resetPwd")) && u == null) {
            return err(10008, "该手机号未注册");
        }
        if (action.equals("bind") && u != null) {
            return err(10009, "该手机号已绑定其他账号");
        }
        String code = String.format(Locale.ROOT, "%06d", rnd.nextInt(1000000));
        codes.put(mobile, code);
        lastCodes.put(mobile, code);
        System.out.println("[standin] SMS code for " + mobile + " (" + action + "): " + code);
        return ok("验证码已发送", null);
    }

    JSONObject login(String a, ApiServer.Req r) throws JSONException {
        String mobile = r.get("mobile");
        if (a.equals("smsLogin")) {
            if (!mobile.matches("1\\d{10}")) {
                return err(10006, "手机号格式不正确");
            }
            if (!codeOk(mobile, r.get("code"))) {
                return err(10005, "验证码错误");
            }
            User u = byMobile(mobile);
            if (u == null) {
                String name = r.get("username").trim();
                if (name.isEmpty()) {
                    return err(10001, "新用户请设置昵称");
                }
                u = newUser(name);
                u.mobile = mobile;
            }
            codes.remove(mobile);
            return loginResult(u);
        }
        if (a.equals("login")) {
            User u = byMobile(mobile);
            for (User x : users.values()) {
                u = u == null && x.name.equals(r.get("username")) ? x : u;
            }
            if (u == null || u.passwd.isEmpty() || !u.passwd.equals(r.get("passwd"))) {
                return err(10007, "账号或密码错误");
            }
            return loginResult(u);
        }
        String openid = r.get("openid"), unionid = r.get("unionid"), nick = decodeTwice(r.get("nickname"));
        if (openid.isEmpty()) {
            return err(10010, "微信授权失败");
        }
        User u = null;
        for (User x : users.values()) {
            u = u == null && (openid.equals(x.openid) || (!unionid.isEmpty() && unionid.equals(x.unionid))) ? x : u;
        }
        if (u == null) {
            u = newUser(nick.isEmpty() ? "微信用户" : nick);
            String avatar = r.get("avatar");
            u.avatar = avatar.length() > 5 ? avatar : u.avatar;
            u.openid = openid;
            u.unionid = unionid;
            u.wxName = nick;
        }
        return loginResult(u);
    }

    JSONObject account(String a, ApiServer.Req r, User me) throws Exception {
        String mobile = r.get("mobile");
        switch (a) {
            case "wechatBind": {
                String openid = r.get("openid"), unionid = r.get("unionid");
                if (openid.isEmpty()) {
                    return err(10010, "微信授权失败");
                }
                for (User x : users.values()) {
                    if (x != me && (openid.equals(x.openid) || (!unionid.isEmpty() && unionid.equals(x.unionid)))) {
                        return err(10011, "该微信已绑定其他账号");
                    }
                }
                me.openid = openid;
                me.unionid = unionid;
                me.wxName = decodeTwice(r.get("nickname"));
                return ok("绑定成功", null);
            }
            case "wechatUnbind":
                if (me.openid.isEmpty()) {
                    return err(10012, "尚未绑定微信");
                }
                if (me.mobile.isEmpty()) {
                    return err(10018, "请先绑定手机号");
                }
                me.openid = me.unionid = me.wxName = "";
                return ok("解绑成功", null);
            case "mobileBind":
                if (!mobile.matches("1\\d{10}")) {
                    return err(10006, "手机号格式不正确");
                }
                if (!codeOk(mobile, r.get("code"))) {
                    return err(10005, "验证码错误");
                }
                User other = byMobile(mobile);
                if (other != null && other != me) {
                    return err(10009, "该手机号已绑定其他账号");
                }
                codes.remove(mobile);
                me.mobile = mobile;
                return ok("绑定成功", null);
            case "forgetPwd":
            case "resetPwd": {
                User u = byMobile(mobile);
                if (u == null) {
                    return err(10008, "该手机号未注册");
                }
                if (a.equals("resetPwd") && u != me) {
                    return err(10014, "手机号与当前账号不符");
                }
                if (!codeOk(mobile, r.get("code"))) {
                    return err(10005, "验证码错误");
                }
                if (r.get("passwd").length() < 6) {
                    return err(10013, "密码长度不能少于6位");
                }
                codes.remove(mobile);
                u.passwd = r.get("passwd");
                return ok("密码设置成功", null);
            }
            case "setNickname": {
                String nick = r.get("nickname").trim();
                if (nick.isEmpty()) {
                    return err(10015, "昵称不能为空");
                }
                if (nick.length() > 16) {
                    return err(10016, "昵称不能超过16个字");
                }
                me.name = nick;
                return ok("修改成功", null);
            }
            case "uploadAvatar": {
                byte[] f = r.files.get("file");
                if (f == null || f.length == 0) {
                    return err(10017, "请选择图片");
                }
                String path = "/upload/avatar/" + me.uid + "_" + (++seq) + ".jpg";
                files.put(path, f);
                me.avatar = "https://vapi.videoapp.example" + path;
                return ok("头像修改成功", json("uid", me.uid, "username", me.name, "mobile", me.mobile, "avatar", me.avatar));
            }
            default: // setProcamera
                if (me.mobile.isEmpty()) {
                    return err(10018, "请先绑定手机号");
                }
                me.procamera = 1;
                me.memberType = "member".equals(me.memberType) ? "uper" : me.memberType;
                return ok("开通成功", null);
        }
    }

    JSONObject wechat(String path, ApiServer.Req r) throws Exception {
        // Unlike WeChat's endpoint, appid, secret and grant_type are neither read nor checked
        // here, and a code can be used any number of times, whereas WeChat rejects a code that was
        // already used.
        if (path.equals("/sns/oauth2/access_token")) {
            String code = r.get("code");
            if (code.isEmpty()) {
                return err(40029, "invalid code");
            }
            // The code names the WeChat user: the same code always signs in the same WeChat account.
            String openid = "o" + md5(("openid:" + code).getBytes(StandardCharsets.UTF_8)).substring(0, 27);
            String unionid = "u" + md5(("unionid:" + code).getBytes(StandardCharsets.UTF_8)).substring(0, 27);
            if (!wx.containsKey(openid)) {
                wx.put(openid, json("openid", openid, "unionid", unionid, "nickname", "微信用户" + openid.substring(1, 5),
                        "headimgurl", IMG + "/wx/" + openid + ".png", "sex", 1, "province", "广东", "city", "广州", "country", "中国"));
            }
            // The token is kept for as long as this Backend lives even though expires_in says 7200
            // seconds, and the refresh_token is not stored anywhere, whereas WeChat ends the token
            // after that time and accepts the refresh_token at its refresh endpoint.
            String at = token();
            wxTokens.put(at, openid);
            return json("access_token", at, "expires_in", 7200, "refresh_token", token(), "openid", openid, "scope", "snsapi_userinfo",
                    "unionid", unionid);
        }
        if (path.equals("/sns/userinfo")) {
            // Any lang parameter is ignored here, and the answer is the fixed profile made on the
            // first access_token call for this code, with no privilege list, whereas WeChat's
            // userinfo answer includes one.
            String openid = wxTokens.get(r.get("access_token"));
            if (openid == null || !openid.equals(r.get("openid"))) {
                return err(40001, "invalid credential, access_token is invalid or not latest");
            }
            return wx.get(openid);
        }
        // Every other path, WeChat's refresh_token and token-check calls among them, gets this
        // error here, although WeChat serves those paths.
        return err(40066, "invalid url");
    }

    // ---------------------------------------------------------------- comments, likes, follows, zone

    JSONObject social(String a, Doc doc, ApiServer.Req r, User me) throws JSONException {
        if (a.equals("setCommentLike")) {
            Comment c = null;
            for (Comment x : comments) {
                c = x.id.equals(r.get("commentId")) ? x : c;
            }
            if (c == null) {
                return err(20003, "评论不存在");
            }
            boolean on = c.likes.add(me.uid) || !c.likes.remove(me.uid);
            return ok(on ? "点赞成功" : "已取消点赞", json("praiseCount", c.praise + c.likes.size(), "isPraise", on ? 1 : 0));
        }
        if (doc == null) {
            return err(20001, "视频不存在或已删除");
        }
        if (a.equals("setVideoLike")) {
            boolean on = doc.likes.add(me.uid) || !doc.likes.remove(me.uid);
            if (on && !doc.uid.equals(me.uid)) {
                message(doc.uid, "praise", doc, me, "赞了你的视频", "", doc.title);
            }
            return ok(on ? "点赞成功" : "已取消点赞", json("praiseCount", praiseCount(doc), "isPraise", on ? 1 : 0));
        }
        if (a.equals("addComment")) {
            String text = (r.params.containsKey("content") ? r.get("content") : r.get("comment")).trim();
            if (text.isEmpty()) {
                return err(20002, "评论内容不能为空");
            }
            Comment c = new Comment();
            c.id = String.valueOf(++seq);
            c.docid = doc.id;
            c.uid = me.uid;
            c.content = text;
            c.ctime = now();
            comments.add(c);
            if (!doc.uid.equals(me.uid)) {
                message(doc.uid, "comment", doc, me, text, c.id, "评论了你的视频");
            }
            return ok("评论成功", null);
        }
        List<Comment> l = new ArrayList<>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            if (comments.get(i).docid.equals(doc.id)) {
                l.add(comments.get(i));
            }
        }
        List<JSONObject> out = new ArrayList<>();
        for (Comment c : page(l, r, 20)) {
            User u = users.get(c.uid);
            out.add(json("id", c.id, "isDelete", "0", "content", c.content, "praisecount", String.valueOf(c.praise + c.likes.size()),
                    "ctime", c.ctime, "avatar", u.avatar, "username", u.name, "memberType", u.memberType,
                    "isPraise", me != null && c.likes.contains(me.uid) ? 1 : 0));
        }
        return list(out, l.size());
    }

    JSONObject zone(String a, ApiServer.Req r, User me) throws JSONException {
        String uid = r.get("uid");
        User u = uid.isEmpty() || a.equals("getUserSpace") ? me : users.get(uid);
        if (u == null) {
            return uid.isEmpty() ? err(10002, "请先登录") : err(20004, "用户不存在");
        }
        switch (a) {
            case "subscribe":
                if (u == me) {
                    return err(20005, "不能关注自己");
                }
                me.follows.add(u.uid);
                return ok("关注成功", null);
            case "unsubscribe":
                me.follows.remove(u.uid);
                return ok("已取消关注", null);
            case "getWorks":
                return list(videos(page(docsOf(u.uid), r, 10), me), docsOf(u.uid).size());
            case "getLikes": {
                List<Doc> l = new ArrayList<>();
                for (Doc d : docs.values()) {
                    if (d.likes.contains(u.uid)) {
                        l.add(d);
                    }
                }
                return list(videos(page(l, r, 10), me), l.size());
            }
            case "getFansList":
            case "getSubscribeList": {
                List<User> l = new ArrayList<>();
                if (a.equals("getFansList")) {
                    for (User f : users.values()) {
                        if (f.follows.contains(u.uid)) {
                            l.add(f);
                        }
                    }
                } else {
                    for (String id : u.follows) {
                        l.add(0, users.get(id));
                    }
                }
                List<JSONObject> out = new ArrayList<>();
                for (User x : page(l, r, 20)) {
                    out.add(userItem(x, me));
                }
                return list(out, l.size());
            }
            default: { // getWorksSpace, getUserSpace
                boolean self = u == me;
                int praise = 0, unread = 0;
                for (Doc d : docsOf(u.uid)) {
                    praise += praiseCount(d);
                }
                for (Msg m : msgs) {
                    unread += m.to.equals(u.uid) && !m.read ? 1 : 0;
                }
                String url = WEB + "/org/" + u.uid;
                JSONArray nav = new JSONArray().put(json("title", "作品", "type", "works", "name", "作品", "api",
                        API + "Zone&a=getWorks&uid=" + u.uid, "selected", 1, "videoCount", docsOf(u.uid).size()));
                if (self) {
                    int liked = 0;
                    for (Doc d : docs.values()) {
                        liked += d.likes.contains(u.uid) ? 1 : 0;
                    }
                    nav.put(json("title", "喜欢", "type", "likes", "name", "喜欢", "api", API + "Zone&a=getLikes&uid=" + u.uid,
                            "selected", 0, "videoCount", liked));
                }
                JSONObject author = json("userUid", u.uid, "userName", u.name, "userAvatar", u.avatar, "profile", u.profile,
                        "organizationAuth", u.orgAuth, "memberType", u.memberType, "verifyFlag", u.verifyFlag, "url", url,
                        "fansNum", fans(u), "shareUrl", url, "shareTitle", u.name, "shareSummary", u.profile, "shareImg", u.avatar,
                        "realNameStatus", u.certified == 1 ? "已实名" : "未实名", "realNameUrl", WEB + "/corp/realname.html",
                        "praiseCount", praise, "subscribeCount", u.follows.size(),
                        "isFollow", me != null && me.follows.contains(u.uid) ? 1 : 0, "messageCount", self ? unread : 0,
                        "income", self ? total(u) : "0.00");
                return ok("ok", json("url", url, "selected", 0, "author", author, "nav", nav));
            }
        }
    }

    static String total(User u) {
        double t = 0;
        for (String[] i : u.income) {
            t += Double.parseDouble(i[0]);
        }
        return String.format(Locale.ROOT, "%.2f", t);
    }

    JSONObject messages(String a, ApiServer.Req r, User me) throws JSONException {
        String kind = a.equals("getPraiseList") ? "praise" : a.equals("getCommentList") ? "comment" : "system";
        List<Msg> l = new ArrayList<>();
        int praise = 0, comment = 0;
        for (int i = msgs.size() - 1; i >= 0; i--) {
            Msg m = msgs.get(i);
            if (m.to.equals(me.uid)) {
                praise += m.kind.equals("praise") && !m.read ? 1 : 0;
                comment += m.kind.equals("comment") && !m.read ? 1 : 0;
                if (m.kind.equals(kind)) {
                    l.add(m);
                }
            }
        }
        JSONArray out = new JSONArray();
        for (Msg m : page(l, r, 20)) {
            m.read = true;
            User from = users.get(m.from);
            Doc d = docs.get(m.docid);
            out.put(json("docid", m.docid, "isDelete", m.docid.isEmpty() || d != null ? "0" : "1", "content", m.content, "ctime", m.ctime,
                    "avatar", from == null ? IMG + "/logo.png" : from.avatar, "username", from == null ? "系统消息" : from.name,
                    "titleimg", d == null ? "" : VIMG + "/cover/" + d.id + ".jpg", "spm", "", "commentId", m.commentId, "hint", m.hint));
        }
        if (kind.equals("system")) {
            return ok("ok", json("praiseCount", praise, "commentCount", comment, "list", out));
        }
        return ok("ok", out);
    }

    JSONObject income(String a, ApiServer.Req r, User me) throws JSONException {
        if (a.equals("myIncome")) {
            return ok("ok", json("totalMoney", total(me), "isReadName", String.valueOf(me.certified)));
        }
        List<String[]> l = new ArrayList<>(me.income);
        Collections.reverse(l);
        List<JSONObject> out = new ArrayList<>();
        for (String[] i : page(l, r, 20)) {
            out.add(json("money", i[0], "ctime", i[1], "title", i[2]));
        }
        return list(out, l.size());
    }

    // ---------------------------------------------------------------- uploads

    JSONObject procamera(String a, ApiServer.Req r, User me) throws Exception {
        if (a.equals("getList")) {
            List<Upload> l = new ArrayList<>();
            for (Upload u : uploads.values()) {
                if (u.uid.equals(me.uid)) {
                    l.add(0, u);
                }
            }
            List<JSONObject> out = new ArrayList<>();
            for (Upload u : page(l, r, 20)) {
                out.add(json("videoId", u.id, "title", u.title.isEmpty() ? u.name : u.title, "ctime", u.ctime,
                        "cover", files.containsKey("/upload/cover/" + u.id + ".jpg") ? UPLOAD + "/upload/cover/" + u.id + ".jpg" : "",
                        "summary", u.summary, "video_url", u.video == null ? "" : UPLOAD + "/upload/video/" + u.id + ".mp4",
                        "video_duration", "", "status", u.status, "filename", u.name, "pvCount", 0, "type", u.type, "fileMd5", u.md5,
                        "address", u.address));
            }
            return list(out, l.size());
        }
        if (a.equals("doCreate")) {
            if (me.procamera != 1) {
                return err(30001, "请先开通拍客");
            }
            String md5 = r.get("md5").toLowerCase(Locale.ROOT);
            if (r.get("name").isEmpty() || md5.isEmpty()) {
                return err(30010, "缺少视频信息");
            }
            Upload up = null;
            for (Upload u : uploads.values()) {
                up = up == null && u.uid.equals(me.uid) && u.md5.equals(md5) ? u : up;
            }
            if (up == null) {
                up = new Upload();
                up.id = String.valueOf(++seq);
                up.uid = me.uid;
                up.name = r.get("name");
                up.md5 = md5;
                up.type = r.get("type");
                up.ext = up.name.contains(".") ? up.name.replaceAll(".*\\.", "") : "mp4";
                up.size = num(r.get("size"), 0);
                up.ctime = now();
                uploads.put(up.id, up);
            }
            if (r.files.containsKey("file")) {
                files.put("/upload/cover/" + up.id + ".jpg", r.files.get("file"));
            }
            return json("errcode", 0, "errmsg", "ok", "status", 1, "data", json("videoId", up.id, "status", up.video == null ? 0 : 1,
                    "index", up.chunks.size(), "cover", UPLOAD + "/upload/cover/" + up.id + ".jpg", "url", ""));
        }
        Upload up = uploads.get(r.get("videoId"));
        if (up == null || !up.uid.equals(me.uid)) {
            return err(30002, "视频不存在");
        }
        if (a.equals("doDelete")) {
            uploads.remove(up.id);
            files.remove("/upload/cover/" + up.id + ".jpg");
            files.remove("/upload/video/" + up.id + ".mp4");
            return ok("删除成功", null);
        }
        if (a.equals("doSubmit")) {
            if (up.video == null) {
                return err(30008, "视频未上传完成");
            }
            if (r.get("title").trim().isEmpty() && r.get("summary").trim().isEmpty()) {
                return err(30009, "请填写视频描述");
            }
            up.title = r.get("title").trim();
            up.summary = r.get("summary").trim();
            up.address = r.get("address");
            up.status = 1;
            message(me.uid, "system", null, null, "你的视频《" + (up.title.isEmpty() ? up.name : up.title) + "》已提交，正在审核中", "", "");
            return ok("提交成功", null);
        }
        String action = r.get("action");
        int index = num(r.get("chunkIndex"), -1);
        JSONObject res = json("videoId", up.id, "status", 0, "index", index);
        switch (action) {
            case "md5Check":
                res.put("status", up.video != null ? 1 : 0).put("index", up.chunks.size());
                break;
            case "chunkCheck": {
                byte[] c = up.chunks.get(index);
                res.put("status", c != null && c.length == num(r.get("size"), -1) ? 1 : 0);
                break;
            }
            case "chunkUpload": {
                byte[] f = r.files.get("file");
                if (f == null || index < 0) {
                    return err(30004, "缺少分片");
                }
                if (!r.get("size").isEmpty() && num(r.get("size"), -1) != f.length) {
                    return err(30005, "分片大小不符");
                }
                up.chunks.put(index, f);
                res.put("status", 1);
                break;
            }
            case "chunksMerge": {
                int n = num(r.get("chunks"), up.chunks.size());
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                for (int i = 0; i < n; i++) {
                    if (!up.chunks.containsKey(i)) {
                        return err(30006, "分片不完整，缺少第" + i + "片");
                    }
                    all.write(up.chunks.get(i));
                }
                byte[] v = all.toByteArray();
                if (!md5(v).equals(up.md5)) {
                    up.chunks.clear();
                    return err(30003, "文件校验失败，请重新上传");
                }
                up.video = v;
                up.size = v.length;
                up.status = 0;
                up.chunks.clear();
                files.put("/upload/video/" + up.id + ".mp4", v);
                res.put("status", 1).put("url", UPLOAD + "/upload/video/" + up.id + ".mp4");
                break;
            }
            default:
                return err(30007, "未知操作");
        }
        return json("errcode", 0, "errmsg", "ok", "status", 1, "data", res);
    }
}
