/*
 * Turns a JSON object into a tree of mutable beans. AdSetting holds top-level scalars plus Data
 * and NetSet; Data holds Ad, Adr, As and Base; As nests a list of Sl, and each Sl nests a list of
 * So. Each type's static fromJson reads its own keys with opt lookups and hands each nested object
 * or array element to the child type's fromJson, so the whole tree is built top-down in one pass.
 * A null input at any level yields null, a missing key yields the stated default, and a missing
 * array leaves its list field null. An exception inside any fromJson is printed, and that method
 * returns the bean as filled so far.
 */
package com.lannevel.adx.sdk.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Root of the parsed tree; a bean made with the constructor has zero and null fields until
 * fromJson or the setters fill them.
 */
public class AdSetting {

    public int code;
    public String ip;
    public Data data;
    public NetSet netSet;
    /**
     * Read from key "b_d_gygxad"; the field name keeps that spelling rather than a readable one.
     */
    public int bDGygxad;
    public int bucketIndex;

    /**
     * Returns null only for a null argument. The bean is created before any lookup, so a failure
     * in a later step still returns a non-null, partly filled bean.
     */
    public static AdSetting fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        AdSetting bean = null;
        try {
            bean = new AdSetting();
            // optInt returns the fallback when a key is missing or its value cannot be read as a
            // number, so {"code":200} gives code 200 with bDGygxad and bucketIndex both 0.
            bean.setBDGygxad(jsonObject.optInt("b_d_gygxad", 0));
            bean.setBucketIndex(jsonObject.optInt("bucket_index", 0));
            bean.setCode(jsonObject.optInt("code", 0));
            // optJSONObject gives null when "data" is missing or is not an object, and
            // Data.fromJson(null) returns null, so data can be null and callers must check it.
            bean.setData(Data.fromJson(jsonObject.optJSONObject("data")));
            // A missing "ip" gives the empty string rather than null.
            bean.setIp(jsonObject.optString("ip", ""));
            // Same null chain as data: without a "net_set" object, netSet stays null.
            bean.setNetSet(NetSet.fromJson(jsonObject.optJSONObject("net_set")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    public int getBDGygxad() {
        return bDGygxad;
    }

    public void setBDGygxad(int bDGygxad) {
        this.bDGygxad = bDGygxad;
    }

    public int getBucketIndex() {
        return bucketIndex;
    }

    public void setBucketIndex(int bucketIndex) {
        this.bucketIndex = bucketIndex;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public NetSet getNetSet() {
        return netSet;
    }

    public void setNetSet(NetSet netSet) {
        this.netSet = netSet;
    }

    /**
     * Groups four independent sections; any section whose key is absent is left null.
     */
    public static class Data {

        public Adr adr;
        public As as;
        public Base base;
        public Ad ad;

        /**
         * Each section is parsed on its own and none reads another, so the order of the four
         * setter calls has no effect on the result.
         */
        public static Data fromJson(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }
            Data bean = null;
            try {
                bean = new Data();
                bean.setAd(Ad.fromJson(jsonObject.optJSONObject("ad")));
                bean.setAdr(Adr.fromJson(jsonObject.optJSONObject("adr")));
                bean.setAs(As.fromJson(jsonObject.optJSONObject("as")));
                bean.setBase(Base.fromJson(jsonObject.optJSONObject("base")));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bean;
        }

        public Adr getAdr() {
            return adr;
        }

        public void setAdr(Adr adr) {
            this.adr = adr;
        }

        public As getAs() {
            return as;
        }

        public void setAs(As as) {
            this.as = as;
        }

        public Base getBase() {
            return base;
        }

        public void setBase(Base base) {
            this.base = base;
        }

        public Ad getAd() {
            return ad;
        }

        public void setAd(Ad ad) {
            this.ad = ad;
        }

        /**
         * Holds the parsed "rclist" array in its original order.
         */
        public static class Adr {
            public List<Rclist> rclist;

            /**
             * A missing "rclist" leaves the list null, while an empty array gives an empty list,
             * so callers need to handle both cases.
             */
            public static Adr fromJson(JSONObject jsonObject) {
                if (jsonObject == null) {
                    return null;
                }
                Adr bean = null;
                try {
                    bean = new Adr();
                    JSONArray array = jsonObject.optJSONArray("rclist");
                    if (array != null) {
                        List<Rclist> rclist = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            // optJSONObject returns null for an element that is not an object, and
                            // Rclist.fromJson(null) returns null, so that slot holds null;
                            // [{"pkg":"a"}, 5] gives a list of size 2 with null at index 1.
                            rclist.add(Rclist.fromJson(array.optJSONObject(i)));
                        }
                        bean.setRclist(rclist);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return bean;
            }

            public List<Rclist> getRclist() {
                return rclist;
            }

            public void setRclist(List<Rclist> rclist) {
                this.rclist = rclist;
            }

            public static class Rclist {

                public String pkg;
                public String link;

                /**
                 * Both strings default to the empty string, so a parsed Rclist never has null
                 * fields; only a hand-built one does.
                 */
                public static Rclist fromJson(JSONObject jsonObject) {
                    if (jsonObject == null) {
                        return null;
                    }
                    Rclist bean = null;
                    try {
                        bean = new Rclist();
                        bean.setLink(jsonObject.optString("link", ""));
                        bean.setPkg(jsonObject.optString("pkg", ""));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return bean;
                }

                public String getPkg() {
                    return pkg;
                }

                public void setPkg(String pkg) {
                    this.pkg = pkg;
                }

                public String getLink() {
                    return link;
                }

                public void setLink(String link) {
                    this.link = link;
                }
            }
        }

        /**
         * The three booleans default to false, and the two lists follow the same rule as rclist:
         * null when the key is absent, possibly holding null entries otherwise.
         */
        public static class As {

            public String cpl;
            public boolean fle;
            public boolean ge;
            public boolean le;
            public List<String> fsp;
            public List<Sl> sl;

            /**
             * The "fsp" and "sl" arrays are parsed independently, so a missing "fsp" does not
             * affect "sl".
             */
            public static As fromJson(JSONObject jsonObject) {
                if (jsonObject == null) {
                    return null;
                }
                As bean = null;
                try {
                    bean = new As();
                    bean.setFle(jsonObject.optBoolean("fle", false));
                    bean.setGe(jsonObject.optBoolean("ge", false));
                    bean.setLe(jsonObject.optBoolean("le", false));
                    JSONArray array = jsonObject.optJSONArray("fsp");
                    if (array != null) {
                        List<String> list = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            // Each element is taken as a string through optString, so a number
                            // element such as 3 is stored as the text "3".
                            list.add(array.optString(i));
                        }
                        bean.setFsp(list);
                    }
                    JSONArray array1 = jsonObject.optJSONArray("sl");
                    if (array1 != null) {
                        List<Sl> list = new ArrayList<>();
                        for (int i = 0; i < array1.length(); i++) {
                            // A non-object element becomes a null entry, keeping the list the same
                            // length as the array.
                            list.add(Sl.fromJson(array1.optJSONObject(i)));
                        }
                        bean.setSl(list);
                    }
                    // The field cpl is filled from the key "complain_url", not from a key named
                    // "cpl".
                    bean.setCpl(jsonObject.optString("complain_url", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return bean;
            }

            public String getCpl() {
                return cpl;
            }

            public void setCpl(String cpl) {
                this.cpl = cpl;
            }

            public boolean isFle() {
                return fle;
            }

            public void setFle(boolean fle) {
                this.fle = fle;
            }

            public boolean isGe() {
                return ge;
            }

            public void setGe(boolean ge) {
                this.ge = ge;
            }

            public boolean isLe() {
                return le;
            }

            public void setLe(boolean le) {
                this.le = le;
            }

            public List<String> getFsp() {
                return fsp;
            }

            public void setFsp(List<String> fsp) {
                this.fsp = fsp;
            }

            public List<Sl> getSl() {
                return sl;
            }

            public void setSl(List<Sl> sl) {
                this.sl = sl;
            }

            /**
             * The initializers of to and wt match the fallbacks used in fromJson, so a hand-built
             * Sl and a parsed one without those keys agree. et and sid have no initializer and are
             * null on a hand-built instance.
             */
            public static class Sl {

                public int po;
                /**
                 * Boxed Long; fromJson always sets it through optLong, so it is null only on an Sl
                 * that was not parsed.
                 */
                public Long sid;
                public int to = 1000;
                public int wt = 5000;
                public List<So> so;
                /**
                 * Parsing falls back to 5000 when "et" is missing, but a constructed Sl starts
                 * with null here.
                 */
                public Long et;

                /**
                 * Example: {"po":2} gives po 2, sid 0, to 1000, wt 5000, et 5000 and a null so
                 * list, because "so" is absent.
                 */
                public static Sl fromJson(JSONObject jsonObject) {
                    if (jsonObject == null) {
                        return null;
                    }
                    Sl bean = null;
                    try {
                        bean = new Sl();
                        bean.setPo(jsonObject.optInt("po", 0));
                        bean.setSid(jsonObject.optLong("sid", 0L));
                        bean.setTo(jsonObject.optInt("to", 1000));
                        bean.setWt(jsonObject.optInt("wt", 5000));
                        // As with the other arrays, a missing "so" leaves so null, and non-object
                        // elements become null entries.
                        JSONArray array = jsonObject.optJSONArray("so");
                        if (array != null) {
                            List<So> list = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                list.add(So.fromJson(array.optJSONObject(i)));
                            }
                            bean.setSo(list);
                        }
                        bean.setEt(jsonObject.optLong("et", 5000L));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return bean;
                }

                public int getPo() {
                    return po;
                }

                public void setPo(int po) {
                    this.po = po;
                }

                /**
                 * Unboxing the result of this getter into a long throws NullPointerException on an
                 * Sl whose sid was never set.
                 */
                public Long getSid() {
                    return sid;
                }

                public void setSid(Long sid) {
                    this.sid = sid;
                }

                public int getTo() {
                    return to;
                }

                public void setTo(int to) {
                    this.to = to;
                }

                /**
                 * Same unboxing caveat as getSid: et is null on an Sl that was not parsed.
                 */
                public Long getEt() {
                    return et;
                }

                public void setEt(Long et) {
                    this.et = et;
                }

                public int getWt() {
                    return wt;
                }

                public void setWt(int wt) {
                    this.wt = wt;
                }

                public List<So> getSo() {
                    return so;
                }

                public void setSo(List<So> so) {
                    this.so = so;
                }

                /**
                 * Prints po, sid, to and the so list, which uses So.toString for each entry and
                 * "null" for null entries; wt and et do not appear.
                 */
                @Override
                public String toString() {
                    return "Sl{" + "po=" + po + ", sid=" + sid + ", to=" + to + ", so=" + so + '}';
                }

                /**
                 * Leaf of the tree: three strings, four doubles, two booleans and one int, all
                 * filled directly from keys of the same name.
                 */
                public static class So {

                    public String id;
                    public String ri;
                    public String si;
                    public double we;
                    public double fc;
                    public boolean fi;
                    public double gr;
                    public boolean ia;
                    public double ig;
                    public int poi;

                    /**
                     * Defaults are the empty string for strings, 0.0 for doubles, false for
                     * booleans and 0 for poi, so {"id":"x","we":2} gives we 2.0 and every other
                     * field at its default.
                     */
                    public static So fromJson(JSONObject jsonObject) {
                        if (jsonObject == null) {
                            return null;
                        }
                        So bean = null;
                        try {
                            bean = new So();
                            bean.setId(jsonObject.optString("id", ""));
                            bean.setRi(jsonObject.optString("ri", ""));
                            bean.setSi(jsonObject.optString("si", ""));
                            bean.setWe(jsonObject.optDouble("we", 0.0D));
                            bean.setFc(jsonObject.optDouble("fc", 0.0D));
                            bean.setFi(jsonObject.optBoolean("fi", false));
                            bean.setGr(jsonObject.optDouble("gr", 0.0D));
                            bean.setIa(jsonObject.optBoolean("ia", false));
                            bean.setIg(jsonObject.optDouble("ig", 0.0D));
                            bean.setPoi(jsonObject.optInt("poi", 0));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return bean;
                    }

                    public String getId() {
                        return id;
                    }

                    public void setId(String id) {
                        this.id = id;
                    }

                    public String getRi() {
                        return ri;
                    }

                    public void setRi(String ri) {
                        this.ri = ri;
                    }

                    public String getSi() {
                        return si;
                    }

                    public void setSi(String si) {
                        this.si = si;
                    }

                    public double getWe() {
                        return we;
                    }

                    public void setWe(double we) {
                        this.we = we;
                    }

                    public double getFc() {
                        return fc;
                    }

                    public void setFc(double fc) {
                        this.fc = fc;
                    }

                    public boolean isFi() {
                        return fi;
                    }

                    public void setFi(boolean fi) {
                        this.fi = fi;
                    }

                    public double getGr() {
                        return gr;
                    }

                    public void setGr(double gr) {
                        this.gr = gr;
                    }

                    public boolean isIa() {
                        return ia;
                    }

                    public void setIa(boolean ia) {
                        this.ia = ia;
                    }

                    public double getIg() {
                        return ig;
                    }

                    public void setIg(double ig) {
                        this.ig = ig;
                    }

                    public int getPoi() {
                        return poi;
                    }

                    public void setPoi(int poi) {
                        this.poi = poi;
                    }

                    @Override
                    public String toString() {
                        return "So{" + "id='" + id + '\'' + ", ri='" + ri + '\'' + ", si='" + si + '\'' + ", we=" + we +
                                ", fc=" + fc + ", fi=" + fi + ", gr=" + gr + ", ia=" + ia + ", ig=" + ig + '}';
                    }
                }
            }
        }

        /**
         * Configuration flags plus one counter; every key is snake_case and maps to a camelCase
         * field, except ad_show_read_time, which keeps the key's own spelling.
         */
        public static class Base {

            public boolean ad_show_read_time;
            public boolean dShare;
            public int fpc;
            public boolean mallEnable;
            public boolean newLog;
            public boolean preInstall;
            public boolean ramKill;
            public boolean tinyPackAdMode;
            public boolean useX5;

            /**
             * Every boolean defaults to false and fpc defaults to 0, so an empty "base" object
             * gives a bean with everything off.
             */
            public static Base fromJson(JSONObject jsonObject) {
                if (jsonObject == null) {
                    return null;
                }
                Base bean = null;
                try {
                    bean = new Base();
                    // The key "d_share" fills dShare, and the other keys follow the same
                    // conversion from underscores to capital letters.
                    bean.setDShare(jsonObject.optBoolean("d_share", false));
                    bean.setFpc(jsonObject.optInt("fpc", 0));
                    bean.setMallEnable(jsonObject.optBoolean("mall_enable", false));
                    bean.setAd_show_read_time(jsonObject.optBoolean("ad_show_read_time", false));
                    bean.setNewLog(jsonObject.optBoolean("new_log", false));
                    bean.setPreInstall(jsonObject.optBoolean("pre_install", false));
                    bean.setRamKill(jsonObject.optBoolean("ram_kill", false));
                    bean.setTinyPackAdMode(jsonObject.optBoolean("tiny_pack_ad_mode", false));
                    bean.setUseX5(jsonObject.optBoolean("use_x5", false));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return bean;
            }

            public boolean isAd_show_read_time() {
                return ad_show_read_time;
            }

            public void setAd_show_read_time(boolean ad_show_read_time) {
                this.ad_show_read_time = ad_show_read_time;
            }

            public boolean isDShare() {
                return dShare;
            }

            public void setDShare(boolean dShare) {
                this.dShare = dShare;
            }

            public int getFpc() {
                return fpc;
            }

            public void setFpc(int fpc) {
                this.fpc = fpc;
            }

            public boolean isMallEnable() {
                return mallEnable;
            }

            public void setMallEnable(boolean mallEnable) {
                this.mallEnable = mallEnable;
            }

            public boolean isNewLog() {
                return newLog;
            }

            public void setNewLog(boolean newLog) {
                this.newLog = newLog;
            }

            public boolean isPreInstall() {
                return preInstall;
            }

            public void setPreInstall(boolean preInstall) {
                this.preInstall = preInstall;
            }

            public boolean isRamKill() {
                return ramKill;
            }

            public void setRamKill(boolean ramKill) {
                this.ramKill = ramKill;
            }

            public boolean isTinyPackAdMode() {
                return tinyPackAdMode;
            }

            public void setTinyPackAdMode(boolean tinyPackAdMode) {
                this.tinyPackAdMode = tinyPackAdMode;
            }

            public boolean isUseX5() {
                return useX5;
            }

            public void setUseX5(boolean useX5) {
                this.useX5 = useX5;
            }
        }

        /**
         * Holds 22 flat values. Each field name is its key with the letter after every underscore
         * capitalised, e.g. "adx_i_g_c" becomes adxIGC and "ssp_b_s" becomes sspBS.
         */
        public static class Ad {

            public boolean adxAi;
            public double adxCP;
            public boolean adxE;
            public boolean adxIA;
            public int adxIGC;
            public double adxIP;
            public boolean adxS;
            public double gdtCP;
            public boolean gdtE;
            public double gdtIP;
            public boolean gdtO;
            public boolean gdtS;
            public int gdtSPC;
            public boolean gis;
            public boolean sspBS;
            public double sspCP;
            public boolean sspE;
            public double sspIP;
            public boolean sspO;
            public boolean sspS;
            public double sspSP;
            public boolean ttE;

            /**
             * Every boolean defaults to false, every double to 0.0 and the two ints to 0, so a
             * missing key cannot be told apart from an explicit false or zero.
             */
            public static Ad fromJson(JSONObject jsonObject) {
                if (jsonObject == null) {
                    return null;
                }
                Ad bean = null;
                try {
                    bean = new Ad();
                    bean.setAdxAi(jsonObject.optBoolean("adx_ai", false));
                    bean.setAdxCP(jsonObject.optDouble("adx_c_p", 0.0D));
                    bean.setAdxE(jsonObject.optBoolean("adx_e", false));
                    bean.setAdxIA(jsonObject.optBoolean("adx_i_a", false));
                    // adxIGC and gdtSPC are the only int fields here and are read with optInt, so
                    // a fractional value in the JSON is not kept as a fraction.
                    bean.setAdxIGC(jsonObject.optInt("adx_i_g_c", 0));
                    bean.setAdxIP(jsonObject.optDouble("adx_i_p", 0.0D));
                    bean.setAdxS(jsonObject.optBoolean("adx_s", false));
                    bean.setGdtCP(jsonObject.optDouble("gdt_c_p", 0.0D));
                    bean.setGdtE(jsonObject.optBoolean("gdt_e", false));
                    bean.setGdtIP(jsonObject.optDouble("gdt_i_p", 0.0D));
                    bean.setGdtO(jsonObject.optBoolean("gdt_o", false));
                    bean.setGdtS(jsonObject.optBoolean("gdt_s", false));
                    bean.setGdtSPC(jsonObject.optInt("gdt_s_p_c", 0));
                    bean.setGis(jsonObject.optBoolean("gis", false));
                    bean.setSspBS(jsonObject.optBoolean("ssp_b_s", false));
                    bean.setSspCP(jsonObject.optDouble("ssp_c_p", 0.0D));
                    bean.setSspE(jsonObject.optBoolean("ssp_e", false));
                    bean.setSspIP(jsonObject.optDouble("ssp_i_p", 0.0D));
                    bean.setSspO(jsonObject.optBoolean("ssp_o", false));
                    bean.setSspS(jsonObject.optBoolean("ssp_s", false));
                    bean.setSspSP(jsonObject.optDouble("ssp_s_p", 0.0D));
                    bean.setTtE(jsonObject.optBoolean("tt_e", false));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return bean;
            }

            public boolean isAdxAi() {
                return adxAi;
            }

            public void setAdxAi(boolean adxAi) {
                this.adxAi = adxAi;
            }

            public double getAdxCP() {
                return adxCP;
            }

            public void setAdxCP(double adxCP) {
                this.adxCP = adxCP;
            }

            public boolean isAdxE() {
                return adxE;
            }

            public void setAdxE(boolean adxE) {
                this.adxE = adxE;
            }

            public boolean isAdxIA() {
                return adxIA;
            }

            public void setAdxIA(boolean adxIA) {
                this.adxIA = adxIA;
            }

            public int getAdxIGC() {
                return adxIGC;
            }

            public void setAdxIGC(int adxIGC) {
                this.adxIGC = adxIGC;
            }

            public double getAdxIP() {
                return adxIP;
            }

            public void setAdxIP(double adxIP) {
                this.adxIP = adxIP;
            }

            public boolean isAdxS() {
                return adxS;
            }

            public void setAdxS(boolean adxS) {
                this.adxS = adxS;
            }

            public double getGdtCP() {
                return gdtCP;
            }

            public void setGdtCP(double gdtCP) {
                this.gdtCP = gdtCP;
            }

            public boolean isGdtE() {
                return gdtE;
            }

            public void setGdtE(boolean gdtE) {
                this.gdtE = gdtE;
            }

            public double getGdtIP() {
                return gdtIP;
            }

            public void setGdtIP(double gdtIP) {
                this.gdtIP = gdtIP;
            }

            public boolean isGdtO() {
                return gdtO;
            }

            public void setGdtO(boolean gdtO) {
                this.gdtO = gdtO;
            }

            public boolean isGdtS() {
                return gdtS;
            }

            public void setGdtS(boolean gdtS) {
                this.gdtS = gdtS;
            }

            public int getGdtSPC() {
                return gdtSPC;
            }

            public void setGdtSPC(int gdtSPC) {
                this.gdtSPC = gdtSPC;
            }

            public boolean isGis() {
                return gis;
            }

            public void setGis(boolean gis) {
                this.gis = gis;
            }

            public boolean isSspBS() {
                return sspBS;
            }

            public void setSspBS(boolean sspBS) {
                this.sspBS = sspBS;
            }

            public double getSspCP() {
                return sspCP;
            }

            public void setSspCP(double sspCP) {
                this.sspCP = sspCP;
            }

            public boolean isSspE() {
                return sspE;
            }

            public void setSspE(boolean sspE) {
                this.sspE = sspE;
            }

            public double getSspIP() {
                return sspIP;
            }

            public void setSspIP(double sspIP) {
                this.sspIP = sspIP;
            }

            public boolean isSspO() {
                return sspO;
            }

            public void setSspO(boolean sspO) {
                this.sspO = sspO;
            }

            public boolean isSspS() {
                return sspS;
            }

            public void setSspS(boolean sspS) {
                this.sspS = sspS;
            }

            public double getSspSP() {
                return sspSP;
            }

            public void setSspSP(double sspSP) {
                this.sspSP = sspSP;
            }

            public boolean isTtE() {
                return ttE;
            }

            public void setTtE(boolean ttE) {
                this.ttE = ttE;
            }
        }
    }

    /**
     * Holds one boolean per package-name key read from the "net_set" object.
     */
    public static class NetSet {

        // Flags keyed by app package name
        public boolean comPortblissIcycake;
        /**
         * Filled from a key written with dots; org.json treats the whole dotted string as one
         * literal key, not as a path into nested objects.
         */
        public boolean comTrianglegamesSquarebird;

        /**
         * Each key missing from "net_set" gives false, so an empty object yields a bean with both
         * flags false.
         */
        public static NetSet fromJson(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }
            NetSet bean = null;
            try {
                bean = new NetSet();
                // The key must match the package name exactly, so a key with different case or
                // spacing is read as missing and gives false.
                bean.setComPortblissIcycake(jsonObject.optBoolean("com.portbliss.icycake", false));
                bean.setComTrianglegamesSquarebird(jsonObject.optBoolean("com.trianglegames.squarebird", false));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bean;
        }

        public boolean isComPortblissIcycake() {
            return comPortblissIcycake;
        }

        public void setComPortblissIcycake(boolean comPortblissIcycake) {
            this.comPortblissIcycake = comPortblissIcycake;
        }

        public boolean isComTrianglegamesSquarebird() {
            return comTrianglegamesSquarebird;
        }

        public void setComTrianglegamesSquarebird(boolean comTrianglegamesSquarebird) {
            this.comTrianglegamesSquarebird = comTrianglegamesSquarebird;
        }
    }
}
