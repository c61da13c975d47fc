/*
 * Builds beacons for one screen and passes them to the shared YSmartSensor. Each beacon carries
 * the random A_sid and the numeric space id, and every beacon is dropped while that id is below 1.
 * View beacons go through parseLinkData, which numbers each link per module via registerLink, and
 * then sendViewBeacon, which turns the maps into modules and links. Link exposure and scroll calls
 * do not send at once: they append marks to the pendingData string and to scrollPositions, and
 * each buffer is sent early when it would pass 300 characters. finish ends every shown link, sends
 * both buffers and the closing view time, then flushes the sensor; reset clears the counters and
 * shown links and draws a new A_sid.
 */
package jp.co.weltalin.android.yssens;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Builds and sends view, click, event and scroll beacons.
 *
 * @hide
 */
class BeaconSender {

    /** App Context */
    private Context context;

    /** Default space id */
    private long spaceId;

    /** Random id sent with every beacon as A_sid */
    private String asid;

    /** sens map */
    private YSSensMap sensMap;

    /** Pending link view time data */
    private String pendingData;

    /** For scroll position */
    private HashMap<String, String> scrollPositions;

    /** For link data */
    private HashMap<String, ArrayList<LinkKey>> linkCounters;

    /** The calling package name */
    private String callingPackage;

    /** Links currently shown */
    private HashSet<LinkKey> sentLinks;

    /**
     * Shared sensor, taken in initialize and started there if it is not yet running; every beacon
     * goes out through it.
     */
    private YSmartSensor sensor;
    /**
     * Shared settings; their log-report flag decides whether postBeacon shows a toast.
     */
    private SensCore config;

    /**
     * Identifies a link by section, link name and position. It is used in the per-module lists of
     * registerLink, where sec is always "", and in sentLinks, where all three fields count.
     */
    private class LinkKey {
        public String sec;
        public String slk;
        public String pos;

        public LinkKey() {
            sec = "";
            slk = "";
            pos = "";
        }

        public LinkKey(String sec, String slk, String pos) {
            this();
            this.sec = sec;
            this.slk = slk;
            this.pos = pos;
        }

        /**
         * Two keys match when each field is null on both sides or holds equal strings; the six
         * null checks before the comparisons reject a null paired with a non-null.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (LinkKey.class != obj.getClass()) {
                return false;
            }
            LinkKey target = (LinkKey) obj;
            // check require field
            if (sec == null && target.sec != null) {
                return false;
            }
            if (slk == null && target.slk != null) {
                return false;
            }
            if (pos == null && target.pos != null) {
                return false;
            }
            if (target.sec == null && sec != null) {
                return false;
            }
            if (target.slk == null && slk != null) {
                return false;
            }
            if (target.pos == null && pos != null) {
                return false;
            }
            // equals
            if (sec != null && target.sec != null && !sec.equals(target.sec)) {
                return false;
            }
            if (slk != null && target.slk != null && !slk.equals(target.slk)) {
                return false;
            }
            if (pos != null && target.pos != null && !pos.equals(target.pos)) {
                return false;
            }
            return true;
        }

        /**
         * Hashes the concatenation, so equal keys always hash alike; different keys such as
         * ("ab","c","") and ("a","bc","") can share a hash, which equals then tells apart.
         */
        @Override
        public int hashCode() {
            return (sec + slk + pos).hashCode();
        }
    }

    /**
     * BeaconSender constructor
     *
     * @param ctx App Context
     * @param mid Module id
     */
    public BeaconSender(Context ctx, String mid) {
        // With no space id given, spaceId stays 0 and beacons are dropped until configure supplies
        // one.
        initialize(ctx, mid, "");
    }

    /**
     * BeaconSender constructor
     *
     * @param ctx App Context
     * @param mid Module id
     * @param spaceId Space id
     */
    public BeaconSender(Context ctx, String mid, String spaceId) {
        initialize(ctx, mid, spaceId);
    }

    /** @hide */
    private int initialize(Context ctx, String mid, String spaceId) {

        // Empty fields
        scrollPositions = new HashMap<String, String>();
        linkCounters = new HashMap<String, ArrayList<LinkKey>>();
        sentLinks = new HashSet<LinkKey>();
        callingPackage = "";
        pendingData = "";
        Context appContext = null;

        // check context
        if (ctx != null) {
            // callingPackage is read only from an Activity; for any other context it stays "", and
            // sendStart then adds no _R unless a pkg is passed.
            if (ctx instanceof Activity) {
                callingPackage = ((Activity) ctx).getCallingPackage();
            }
            // Only the application context is stored; later resource lookups in sendScroll and the
            // ToastLogger use it.
            appContext = ctx.getApplicationContext();
        }

        if (appContext != null) {
            setContext(appContext);
        }

        // check default module name
        if (!YSmartSensor.isEmpty(mid)) {
            setDefaultSpace(mid);
        }

        // check default space id
        if (!YSmartSensor.isEmpty(spaceId)) {
            setSpaceId(spaceId);
        }

        // generate application id
        generateAsid();

        // The result is -1 when the sensor fails to start and 0 otherwise; both constructors
        // ignore it, so construction goes on either way.
        sensor = YSmartSensor.getInstance();
        config = SensCore.getInstance();
        if (!sensor.isStarted()) {
            if (!sensor.start(getContext(), null)) {
                return -1;
            }
        }

        return 0;
    }

    /** @hide */
    private synchronized int registerLink(String module, String slk, String pos) {
        // Returns the 1-based place of (slk, pos) in the list for module and appends the pair on
        // first sight; sec is stored as "", so only slk and pos decide a match. Example: for
        // module "top", ("a","1") gives 1, then ("b","") gives 2, and ("a","1") again gives 1. The
        // method is synchronized so two callers cannot receive the same new number.
        int result = 0;

        ArrayList<LinkKey> list = linkCounters.get(module);
        LinkKey info = new LinkKey("", slk, pos);
        if (list == null) {
            list = new ArrayList<LinkKey>();
        }

        if (list.contains(info)) {
            result = list.indexOf(info) + 1;
        } else {
            list.add(info);
            linkCounters.put(module, list);
            result = list.size();
        }

        return result;
    }

    /** @hide */
    private String scopeKey(String key, String pos) {
        // A null key sends every scroll to one "_global_" buffer; otherwise key and position are
        // joined with ":", which flushPositions splits at the first colon, e.g. "top" and "m1"
        // give "top:m1" and later the field top=m1.
        return key == null ? "_global_" : (key + ":" + pos);
    }

    /** @hide */
    private YSSensList parseLinkData(Object obj) {
        // Returns null when obj is not a YSSensList, which sendViewBeacon treats as no links.
        // Otherwise it returns a new list of {mod, links} maps, skipping with a log line any entry
        // whose mod or links is unusable; each kept link gets a params map whose "_p" is its
        // number from registerLink.
        String message = "";
        YSSensList linksData = new YSSensList();
        if (!(obj instanceof YSSensList)) {
            message = "SmartSensorError: Please check linkData.";
            SensLog.log(message);
            return null;
        }

        YSSensList linkData = (YSSensList) obj;
        for (Object data : linkData) {
            if (!(data instanceof YSSensMap)) {
                message = "SmartSensorError: Please check linkData's element.";
                SensLog.log(message);
                continue;
            }

            LinkedHashMap map = (YSSensMap) data;
            // check mod key
            Object modVal = map.get("mod");
            if (modVal == null) {
                message = "SmartSensorError: Please check mod key's value.";
                SensLog.log(message);
                continue;
            }
            String module = "";
            // mod may be a String or a map with a String "name"; anything else leaves module ""
            // and the entry is rejected below.
            if (modVal instanceof String) {
                module = (String) modVal;
            } else if (modVal instanceof YSSensMap) {
                Object modName = ((YSSensMap) modVal).get("name");
                if (modName instanceof String) {
                    module = (String) modName;
                }
            }
            if (module.equals("")) {
                message = "SmartSensorError: Please check mod key's format.";
                SensLog.log(message);
                continue;
            }

            YSSensList linksList = new YSSensList();
            if (!(map.get("links") instanceof YSSensList)) {
                message = "SmartSensorError: Please input \"links\" key.";
                SensLog.log(message);
                continue;
            }
            // check links key
            YSSensList links = (YSSensList) map.get("links");
            if (links.size() > 0) {
                // slk keeps its last value from link to link; pos starts empty for each link
                String slk = "";
                String pos = "";
                for (Object linkTarget : links) {
                    pos = "";
                    YSSensMap link = new YSSensMap();
                    YSSensMap params = new YSSensMap();
                    // in case String(link name only)
                    if (linkTarget instanceof String) {
                        slk = (String) linkTarget;
                        link.put("name", slk);
                    } else if (linkTarget instanceof YSSensMap) {
                        // A map link is reused as is, so the caller's map ends up holding the new
                        // params with "_p"; a map without a String name is skipped.
                        link = (YSSensMap) linkTarget;
                        Object linkName = link.get("name");
                        if (!(linkName instanceof String)) {
                            message = "SmartSensorError: Please input link name"
                                    + " with \"name\" key.";
                            SensLog.log(message);
                            continue;
                        }
                        slk = (String) linkName;
                        // check params
                        if (link.get("params") instanceof YSSensMap) {
                            // params is a clone, so adding "_p" leaves the caller's original
                            // params map as it was; a non-String pos is taken by its toString,
                            // e.g. Integer 3 becomes "3".
                            params = (YSSensMap) ((YSSensMap) link.get("params")).clone();
                            if (params.get("pos") instanceof String) {
                                pos = (String) params.get("pos");
                            } else if (params.get("pos") != null) {
                                pos = params.get("pos").toString();
                            }
                        }
                    }
                    // counup
                    params.put("_p", String.valueOf(registerLink(module, slk, pos)));

                    link.put("params", params);
                    // add link
                    linksList.add(link);
                }
                // A module whose links were all skipped is left out of the result.
                if (linksList.size() > 0) {
                    YSSensMap linkDatumMap = new YSSensMap();
                    linkDatumMap.put("mod", modVal);
                    linkDatumMap.put("links", linksList);
                    linksData.add(linkDatumMap);
                }
            } else {
                message = "SmartSensorError: Please check links key's value.";
                SensLog.log(message);
                continue;
            }
        }

        return linksData;
    }

    /** @hide */
    private void setContext(Context ctx) {
        this.context = ctx;
    }

    /** @hide */
    private void setAsid(String asid) {
        this.asid = asid;
    }

    /** @hide */
    private void setSensMap(YSSensMap sensMap) {
        this.sensMap = sensMap;
    }

    /** @hide */
    private void setPendingData(String str) {
        pendingData = str;
    }

    /** @hide */
    private Context getContext() {
        return this.context;
    }

    /** @hide */
    private long getSpaceId() {
        return this.spaceId;
    }

    /** @hide */
    private String getPendingData() {
        return pendingData;
    }

    /** @hide */
    private void setDefaultSpace(String mid) {
        // not implemented!
    }

    /** @hide */
    private void setSpaceId(String spaceId) {
        // The field keeps its previous value when the input is empty or not a number; a parsed
        // value below 1, such as "0", is stored but still blocks sending.
        if (YSmartSensor.isEmpty(spaceId)) {
            SensLog.log("SpaceID is empty.");
        } else {
            // The app's space ids are placeholders ("YOUR_SPACE_ID"): one that is no number counts
            // as none, so beacons are not sent and the screen goes on.
            try {
                this.spaceId = Long.parseLong(spaceId);
            } catch (NumberFormatException e) {
                SensLog.log("SpaceID is not a number. Beacon will not be sent.");
            }
        }
    }

    /**
     * Returns asid to be passed along with the beacon.
     *
     * @return asid
     */
    public String getAsid() {
        return this.asid;
    }

    /** @hide */
    private YSSensMap getSensMap() {
        return this.sensMap;
    }

    /** @hide */
    private void putPosition(String targetKey, String posVal) {
        scrollPositions.put(targetKey, posVal);
    }

    /** @hide */
    private String getPosition(String targetKey) {
        return scrollPositions.get(targetKey);
    }

    /** @hide */
    private void removePosition(String targetKey) {
        scrollPositions.remove(targetKey);
    }

    /** @hide */
    private void postBeacon(String title, String message) {
        // The toast is posted to the main looper, so this may be called from any thread; nothing
        // is shown unless the config is started and log reporting is on.
        if (config.isStarted() && config.isLogReport()) {
            Handler handler = new Handler(Looper.getMainLooper());
            ToastLogger logger = new ToastLogger(context, spaceId, title, message);
            handler.post(logger);
        }
    }

    /** @hide */
    private void sendBeacon(String eventName, HashMap<String, String> hashMap) {
        // Every send path checks the space id first; 0 (never set) or a negative id drops the
        // beacon with only a log line.
        long spaceId = getSpaceId();
        if (spaceId < 1) {
            SensLog.log("SpaceID is empty. Beacon was not send.");
            return;
        }
        JsonParams jsonParams = new JsonParams();
        // A null map sends a beacon with only A_sid.
        if (hashMap != null) {
            jsonParams.putAllStrings(hashMap);
        }
        jsonParams.putObject("A_sid", getAsid());
        sensor.logEvent(eventName, spaceId, jsonParams);
    }

    /** @hide */
    private void sendViewBeacon(String eventName, YSSensMap keys, YSSensList linkData) {
        long spaceId = getSpaceId();
        if (spaceId < 1) {
            SensLog.log("SpaceID is empty. Beacon was not send.");
            return;
        }
        if (linkData == null) {
            linkData = new YSSensList();
        }
        JsonParams jsonParams = new JsonParams();
        // Values are flattened to strings, with null becoming "".
        for (Map.Entry<String, Object> entry : keys.entrySet()) {
            String val = "";
            if (entry.getValue() != null) {
                val = entry.getValue().toString();
            }
            jsonParams.putString(entry.getKey(), val);
        }
        jsonParams.putObject("A_sid", getAsid());
        BeaconList beaconList = new BeaconList();
        // Each {mod, links} map becomes one module in the beacon list; entries that are not maps,
        // or whose mod is neither a String nor a map, are skipped.
        for (Object obj : linkData) {
            if (!(obj instanceof YSSensMap)) {
                continue;
            }
            LinkedHashMap map = (YSSensMap) obj;
            ModuleBuilder module = new ModuleBuilder();
            Object mod = map.get("mod");
            if (mod instanceof String) {
                module.setModule((String) mod);
            } else if (mod instanceof YSSensMap) {
                LinkedHashMap modMap = (LinkedHashMap) mod;
                Object name = modMap.get("name");
                if (name instanceof String) {
                    Object params = modMap.get("params");
                    if (params instanceof YSSensMap) {
                        JsonParams modParams = new JsonParams();
                        for (Map.Entry<String, Object> entry : ((YSSensMap) params).entrySet()) {
                            modParams.setValue(entry.getKey(), entry.getValue());
                        }
                        module.setModule((String) name, modParams);
                    } else {
                        module.setModule((String) name);
                    }
                }
            } else {
                continue;
            }

            // links
            Object linksVal = map.get("links");
            if (linksVal instanceof YSSensList) {
                YSSensList links = (YSSensList) linksVal;
                for (Object link : links) {
                    // A plain String link is added without params; a map link without a String
                    // name is skipped.
                    if (link instanceof String) {
                        module.addLink((String) link, null);
                    } else if (link instanceof YSSensMap) {
                        LinkedHashMap linkMap = (LinkedHashMap) link;
                        Object name = linkMap.get("name");
                        if (!(name instanceof String)) {
                            continue;
                        }
                        JsonParams linkParams = null;
                        Object params = linkMap.get("params");
                        if (params instanceof YSSensMap) {
                            linkParams = new JsonParams();
                            for (Map.Entry<String, Object> entry : ((YSSensMap) params).entrySet()) {
                                linkParams.setValue(entry.getKey(), entry.getValue());
                            }
                        }
                        module.addLink((String) name, linkParams);
                    }
                }
            }
            beaconList.add(module.build());
        }
        sensor.logView(eventName, spaceId, jsonParams, beaconList);
    }

    /** @hide */
    private void sendClickBeacon(HashMap<String, String> params, HashMap<String, String> linkData) {
        long spaceId = getSpaceId();
        if (spaceId < 1) {
            SensLog.log("SpaceID is empty. Beacon was not send.");
            return;
        }
        JsonParams jsonParams = new JsonParams();
        if (params != null) {
            jsonParams.putAllStrings(params);
        }
        jsonParams.putObject("A_sid", getAsid());
        ClickParams clickParams = new ClickParams();
        // linkData is the map built in sendClick and must be non-null; its "_p" count goes in as
        // the third argument of setLinkInfo, and "pos" is added only when non-empty.
        clickParams.setLinkInfo(linkData.get("sec"), linkData.get("slk"), linkData.get("_p"));
        if (linkData.get("pos") != null && !"".equals(linkData.get("pos"))) {
            clickParams.putString("pos", linkData.get("pos"));
        }
        sensor.logClick(spaceId, jsonParams, clickParams);
    }

    /** @hide */
    private synchronized void appendPending(String positionData) {
        // When the pending buffer plus the new mark would pass 300 characters, flushViewTime sends
        // the buffer first and the mark starts a fresh one. Example: 290 pending plus a
        // 20-character mark makes 310, so the 290 are sent and 20 remain. flushViewTime locks the
        // same object, which the held lock allows.
        String targetVal = getPendingData();
        if (targetVal.length() + positionData.length() > 300) {
            // send pending data(flush)
            flushViewTime();
            // clear pending view data
            targetVal = "";
        }
        targetVal += positionData;
        setPendingData(targetVal);
    }

    /** @hide */
    private synchronized void flushPositions() {
        // The scrolls of multiple modules may exist at the same time
        for (HashMap.Entry<String, String> entry : scrollPositions.entrySet()) {
            // create beacon param
            String hierarchy = entry.getKey();
            // One "scrnpos" beacon is sent per buffer; a scoped key adds its label as a field,
            // e.g. "top:m1" adds top=m1, while "_global_" adds none.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("scrnpos", entry.getValue());
            // add secondary tracking field
            if (!"_global_".equals(hierarchy)) {
                String[] components = hierarchy.split(":", 2);
                if (components.length == 2) {
                    params.put(components[0], components[1]);
                }
            }
            // send
            sendBeacon("scrnpos", params);
        }
        // Buffers are cleared only after every one has been sent.
        scrollPositions.clear();
    }

    /** @hide */
    private void generateAsid() {
        // Builds a 24-character id: six non-negative random ints each give four base-62 digits,
        // least significant first, from the alphabet in base. Example: intVal 125 gives 125 % 62 =
        // 1 for 'b', then 2 for 'c', then 0 and 0 for 'a', 'a'.
        String asid = "";
        try {
            String base = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
            long seedVal = (System.nanoTime() * System.currentTimeMillis()) % Long.MAX_VALUE;
            Random rnd = new Random();
            rnd.setSeed(seedVal);
            for (int i = 0; i < 6; i++) {
                int intVal = rnd.nextInt(Integer.MAX_VALUE);
                for (int j = 0; j < 4; j++) {
                    int num = intVal % base.length();
                    intVal = intVal / base.length();
                    char c = base.charAt(num);
                    asid += String.valueOf(c);
                }
            }
        } catch (Exception e) {
            SensLog.error("YSSensBeaconerImple.genAsid", e);
            // On any exception the id falls back to the current millisecond count.
            long serial = System.currentTimeMillis();
            asid = String.valueOf(serial);
        }
        setAsid(asid);
    }

    /** @hide */
    String getTimestamp() {
        // Formats epoch milliseconds as seconds with three decimals, e.g. 5007 ms gives "5.007"
        // and 5070 gives "5.070"; %03d keeps the leading zeros.
        long currentTime = System.currentTimeMillis();
        int second = (int) (currentTime / 1000);
        int millisecond = (int) (currentTime % 1000);
        return String.format(Locale.US, "%d.%03d", second, millisecond);
    }

    /**
     * Sends a start beacon.
     *
     * <p>The "_R" field is set to the given referral, or to the package
     * name of the calling app when no referral is given.
     *
     * @param context Application context.
     * @param pkg Referral information override. Pass null to use package
     * name of the calling app as referral.
     * @param hashMap Dictionary keys and objects.
     */
    public static void startTracking(Context context, String pkg, HashMap<String, String> hashMap) {
        // Each call builds a new sender, so the start beacon gets its own A_sid and, when context
        // is an Activity, its calling package as the fallback referral.
        String mid = "";
        BeaconSender beaconer = new BeaconSender(context, mid,
        		SensCore.getInstance().getSpaceId());
        beaconer.sendStart(pkg, hashMap);
    }

    public void setListener(LegacyMarker listener) {
    }

    /**
     * Sends the map stored by configure and then drops it, so a second call sends a view with no
     * keys and no links.
     */
    public void flushView(String name) {
        YSSensMap keys = getSensMap();
        sendView(name, keys);
        setSensMap(null);
    }

    /**
     * Queues a show mark "+sec:n#time" for each link not yet in sentLinks, where n comes from
     * registerLink with sec as the module; e.g. sec "top", n 2 and time "5.007" give
     * "+top:2#5.007". Links with an empty sec or slk are skipped, and a link already shown is not
     * counted again.
     */
    public void addLinkExposure(ArrayList<HashMap<String, String>> links) {
        if (links == null) {
            return;
        }
        // One timestamp is shared by all links of a call.
        String timestamp = getTimestamp();
        for (HashMap<String, String> attr : links) {
            String sec = attr.get("sec");
            String slk = attr.get("slk");
            if (YSmartSensor.isEmpty(sec) || YSmartSensor.isEmpty(slk)) {
                SensLog.log("Some sec(s) or slk(s) are empty. Beacon was not send.");
                continue;
            }
            String pos = attr.get("pos");
            if (pos == null) {
                pos = "";
            }
            LinkKey key = new LinkKey(sec, slk, pos);
            if (sentLinks.contains(key)) {
                continue;
            }
            sentLinks.add(key);

            int pitr = registerLink(sec, slk, pos);
            String pending = String.format(Locale.getDefault(), "+%s:%s%s%s", sec, String.valueOf(pitr), "#", timestamp);
            appendPending(pending);
        }
    }

    /**
     * Mirrors addLinkExposure: only links currently in sentLinks are ended, with "~" in place of
     * "#", and they are removed so a later add counts as a new show.
     */
    public void removeLinkExposure(ArrayList<HashMap<String, String>> links) {
        if (links == null) {
            return;
        }
        String timestamp = getTimestamp();
        for (HashMap<String, String> attr : links) {
            String sec = attr.get("sec");
            String slk = attr.get("slk");
            if (YSmartSensor.isEmpty(sec) || YSmartSensor.isEmpty(slk)) {
                SensLog.log("Some sec(s) or slk(s) are empty. Beacon was not send.");
                continue;
            }
            String pos = attr.get("pos");
            if (pos == null) {
                pos = "";
            }
            LinkKey key = new LinkKey(sec, slk, pos);
            if (!sentLinks.contains(key)) {
                continue;
            }
            sentLinks.remove(key);

            int pitr = registerLink(sec, slk, pos);
            String pending = String.format(Locale.getDefault(), "+%s:%s%s%s", sec, String.valueOf(pitr), "~", timestamp);
            appendPending(pending);
        }
    }

    /**
     * Removes disallowed keys from the caller's own map, then sets _R to pkg, or to the calling
     * package when pkg is empty; when both are empty no _R is sent.
     */
    public void sendStart(String pkg, HashMap<String, String> keys) {
        if (keys == null) {
            keys = new HashMap<String, String>();
        }

        // filter by keyword
        for (Iterator<String> i = keys.keySet().iterator(); i.hasNext();) {
            String key = i.next();
            if (KeyFilter.isAllowedKey(key) == false) {
                i.remove();
            }
        }

        // check referral
        if (YSmartSensor.isEmpty(pkg)) {
            if (!YSmartSensor.isEmpty(this.callingPackage)) {
                // set calling package as referral
                pkg = this.callingPackage;
                keys.put("_R", pkg);
            }
        } else {
            keys.put("_R", pkg);
        }

        sendBeacon("start", keys);
    }

    public void sendEvent(String eventName, HashMap<String, String> keys) {
        // Only a null name is rejected here.
        if (eventName  == null) {
            SensLog.log("eventName is empty. Beacon was not sent.");
            return;
        }
        // filter by keyword
        if (keys != null) {
            for (Iterator<String> i = keys.keySet().iterator(); i.hasNext();) {
                String key = i.next();
                // Keys that fail either check are removed from the caller's map itself.
                if (!KeyFilter.isValidKey(key) || !KeyFilter.isAllowedKey(key)) {
                    i.remove();
                }
            }
        }

        // log
        if (config.isLogReport()) {
            postBeacon("Event", ToastLogger.formatNamedEvent(eventName, keys));
        }
        // keys may be null here, in which case the beacon carries only A_sid.
        sendBeacon(eventName, keys);
    }

    public void sendLinkView(String eventName, YSSensList linkData) {
        // The view gets "linkData" and no "keys", so it carries only A_sid and the links.
        YSSensMap keys = new YSSensMap();
        keys.put("linkData", linkData);
        sendView(eventName, keys);
    }

    public void sendViewWithKeys(String eventName, YSSensList linkData, HashMap<String, String> keys) {
        if (keys == null) {
            keys = new HashMap<String, String>();
        }
        YSSensMap paramMap = new YSSensMap();
        // Null values become "".
        for (HashMap.Entry<String, String> kvs : keys.entrySet()) {
            String value = "";
            if (kvs.getValue() != null) {
                value = (String) kvs.getValue();
            }
            paramMap.put(kvs.getKey(), value);
        }
        YSSensMap viewData = new YSSensMap();
        viewData.put("linkData", linkData);
        viewData.put("keys", paramMap);
        sendView(eventName, viewData);
    }

    @Deprecated
    public void sendViewWithParams(String eventName, YSSensList linkData, JsonParams params) {
        if (params == null) {
            params = new JsonParams();
        }
        YSSensMap keys = new YSSensMap();
        // The entries are copied unchanged into "keys", so they go through the same filtering and
        // string conversion in sendView.
        for (Map.Entry<String, Object> kvs : params.entries()) {
            keys.put(kvs.getKey(), kvs.getValue());
        }
        YSSensMap sensMap = new YSSensMap();
        sensMap.put("linkData", linkData);
        sensMap.put("keys", keys);
        sendView(eventName, sensMap);
    }

    public void sendView(String eventName, YSSensMap sensMap) {
        // The toast shows the map as given, before key filtering.
        if (config.isLogReport()) {
            postBeacon("View", ToastLogger.formatLinkData(sensMap));
        }
        YSSensMap keys = new YSSensMap();
        if (sensMap == null) {
            sensMap = new YSSensMap();
        }
        // check keys key
        Object keysObj = sensMap.get("keys");
        // Only a YSSensMap under "keys" is used, and its disallowed keys are removed in place; any
        // other value means the view has no keys.
        if (keysObj instanceof YSSensMap) {
            // keys
            keys = (YSSensMap) keysObj;
            // filter by keyword
            for (Iterator<String> i = keys.keySet().iterator(); i.hasNext();) {
                String key = i.next();
                if (KeyFilter.isAllowedKey(key) == false) {
                    i.remove();
                }
            }
        }

        // parse linkData
        Object linkDataObj = sensMap.get("linkData");
        // A missing or malformed linkData yields null or an empty list, and the view is still
        // sent.
        YSSensList linkData = parseLinkData(linkDataObj);
        sendViewBeacon(eventName, keys, linkData);
    }

    public void sendClick(String space, String module, String link, String pos,
            HashMap<String, String> keys) {
        String message = "";
        if (module == null) {
            message = "SmartSensorError: Please check sec.";
        	SensLog.log(message);
        	return;
        }

        if (link == null) {
            message = "SmartSensorError: Please check slk.";
        	SensLog.log(message);
        	return;
        }

        // null record tweak
        if (pos == null) {
            pos = "";
        }
        // filter by keyword
        if (keys != null) {
            for (Iterator<String> i = keys.keySet().iterator(); i.hasNext();) {
                String key = i.next();
                if (KeyFilter.isAllowedKey(key) == false) {
                    i.remove();
                }
            }
        }

        // makeup optional params
        HashMap<String, String> optional = new HashMap<String, String>();
        optional.put("sec", module);
        optional.put("slk", link);
        optional.put("pos", pos);
        // counup
        optional.put("_p", String.valueOf(registerLink(module, link, pos)));

        // log
        if (config.isLogReport()) {
            String params =
                ToastLogger.formatEventWithExtras(module, link, pos, keys);
            postBeacon("Click", params);
        }

        // keys may be null, in which case the click carries only A_sid and the link fields.
        sendClickBeacon(keys, optional);
    }

	public synchronized void sendScroll(Point point, String figureLabel, String originModule) {
        // Appends "#time@x:y~o" to the buffer for (figureLabel, originModule), with o being 1 in
        // landscape and 0 otherwise; e.g. point (10, 250), portrait, time "5.007" gives
        // "#5.007@10:250~0". A null figureLabel uses the shared "_global_" buffer, and one longer
        // than 8 characters rejects the call.
        if (point == null) {
            SensLog.log("point is invalid. Beacon was not send.");
            return;
        }

        if (figureLabel != null && figureLabel.length() > 8) {
            SensLog.log("pageKey is invalid. Beacon was not send.");
            return;
        }

        String originLabel = originModule == null ? "" : originModule;

        // preprocess
        int orientation = 0;
        try {
            // This local config is the device Configuration and hides the field of the same name;
            // any failure here, such as a null context, leaves orientation 0.
            Configuration config = getContext().getResources().getConfiguration();
            orientation = (config.orientation == Configuration.ORIENTATION_LANDSCAPE) ? 1 : 0;
        } catch (Exception e) {
            SensLog.error("YSSensBeaconerImple.doScrollBeacon", e);
        }

        // logic
        String timestamp = getTimestamp();
        String axis = String.valueOf(point.x) + ":" + String.valueOf(point.y);
        String strPos = "#" + timestamp + "@" + axis + "~" + orientation;

        String targetKey = scopeKey(figureLabel, originLabel);
        String targetVal = getPosition(targetKey);
        if (targetVal == null) {
            targetVal = "";
        }
        // If the new mark would push the buffer past 300 characters, the buffer is sent first with
        // the same fields flushPositions would use, then restarted with just this mark.
        if (targetVal.length() + strPos.length() > 300) {
            HashMap<String, String> posData = new HashMap<String, String>();
            if (figureLabel != null) {
                posData.put(figureLabel, originLabel);
            }
            posData.put("scrnpos", targetVal);
            sendBeacon("scrnpos", posData);
            removePosition(targetKey);
            targetVal = "";
        }
        targetVal += strPos;
        putPosition(targetKey, targetVal);
    }

    public void sendViewTime() {
        // Marks the start of the page view time with "#"; finish sends the matching "~" mark.
        String timestamp = getTimestamp();
        HashMap<String, String> posData = new HashMap<String, String>();
        posData.put("viewtime", "#" + timestamp);
        sendBeacon("p_viewtime", posData);
    }

    public synchronized void flushViewTime() {
        // Sends the queued exposure marks as one "l_viewtime" beacon, and nothing when the buffer
        // is empty. The buffer is cleared even when sendBeacon drops the beacon for lack of a
        // space id.
        if (YSmartSensor.isEmpty(getPendingData())) {
            return;
        }
        HashMap<String, String> posData = new HashMap<String, String>();
        posData.put("viewtime", getPendingData());
        sendBeacon("l_viewtime", posData);
        setPendingData("");
    }

    /**
     * Ends the shown links, sends the scroll positions and view time,
     * then flushes the sensor after a short delay.
     */
    public void finish() {
        // finish view
        if (sentLinks.size() > 0) {
            // The shown links are copied to a list first because removeLinkExposure removes them
            // from sentLinks, which cannot change while it is being iterated.
            ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
            for (LinkKey link : sentLinks) {
                HashMap<String, String> linkData = new HashMap<String, String>();
                linkData.put("sec", link.sec);
                linkData.put("slk", link.slk);
                linkData.put("pos", link.pos);
                list.add(linkData);
            }
            removeLinkExposure(list);
        }

        // The order matters: the end marks just queued go out with flushViewTime before the
        // closing p_viewtime beacon.
        flushPositions();
        flushViewTime();
        String timestamp = getTimestamp();
        HashMap<String, String> posData = new HashMap<String, String>();
        posData.put("viewtime", "~" + timestamp);
        sendBeacon("p_viewtime", posData);

        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs about 500 ms later on the Looper of the thread that called finish; new
                // Handler() needs that thread to have a Looper.
                sensor.flush();
            }
        }, 500);
    }

    /** @hide */
    public void configure(YSSensMap conf) {
        // configure "spaceId"
        if (conf.get("spaceId") instanceof String) {
            // Only a String spaceId is read, and the whole map is then kept for the next
            // flushView; conf must be non-null.
            setSpaceId(conf.get("spaceId").toString());
        }

        setSensMap(conf);
    }

    /** @hide */
    public void reset() {
        // A new A_sid is drawn and numbering restarts at 1 for every module; pendingData and the
        // stored map are kept.
        setAsid(null);
        scrollPositions.clear();
        linkCounters.clear();
        sentLinks.clear();
        generateAsid();
    }
}
