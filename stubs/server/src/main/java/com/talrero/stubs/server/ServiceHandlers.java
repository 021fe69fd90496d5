// Part of the stand-in Integration Server: the named services the project invokes. Each answer is
// computed from what earlier calls stored (packages, nodes, fragments, models, QoS, enabled flags,
// trigger states, queues) or from the server's own settings (database, aliases, calendars).
package com.talrero.stubs.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import com.wm.app.b2b.client.ServiceException;
import com.wm.app.prt.model.PRTFragmentDef;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSBrokerLocalTrigger;
import com.wm.lang.ns.NSJMSTrigger;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.NSTrigger;
import com.wm.msg.JMSDestinationFilterPair;

/**
 * Answers service calls from a sorted map of lambdas that register fills once, from the
 * constructor. invoke looks the name up, gives the service an empty IData when the input is null,
 * and runs it under this object's lock. Services read inputs with string and required, and
 * required rejects both null and empty values. They build outputs with data from alternating keys
 * and values, keep their state in the package-visible maps, and reach nodes through the shared
 * NamespaceStore. installBuiltIns gives every built-in service a java service node in WmPRT, WmTN
 * or WmRoot, chosen by name prefix. Process models, triggers and queues are only recorded; nothing
 * here executes them.
 */
class ServiceHandlers {

    interface Service {
        IData run(IData in) throws Exception;
    }

    static final String UNKNOWN_SERVICE = "com.wm.app.b2b.server.UnknownServiceException";
    static final String WAIT_FOR_EVENT = "wm.server.event.http:waitForEvent";

    private final Properties settings;
    private final NamespaceStore store;
    private final Map<String, Service> services = new TreeMap<String, Service>();

    /** PRT fragments by file name: { package, PRTFragmentDef }. */
    final Map<String, Object[]> fragments = new LinkedHashMap<String, Object[]>();
    /** Deployment bindings by "package/version/partner link". */
    final Map<String, IData> bindings = new LinkedHashMap<String, IData>();
    /** Uploaded process models by "package/project/name". */
    final Map<String, IData> models = new LinkedHashMap<String, IData>();
    /** Enabled version of each process model id. */
    final Map<String, String> enabled = new TreeMap<String, String>();
    /** QoS settings by "model id/version". */
    final Map<String, IData> qos = new TreeMap<String, IData>();
    /** Suspension states of triggers: { retrieval suspended, processing suspended }. */
    final Map<String, boolean[]> triggerStates = new TreeMap<String, boolean[]>();
    /** JMS trigger definitions as created/updated. */
    final Map<String, IData> jmsTriggers = new TreeMap<String, IData>();
    /** Queues made through each JMS alias: queue name -> its settings. */
    final Map<String, Map<String, IData>> queues = new TreeMap<String, Map<String, IData>>();
    /** Package settings stored by setPackageInfo. */
    final Map<String, IData> packageInfo = new TreeMap<String, IData>();
    /** Channels created on the server answering as a messaging realm (see RealmClient). */
    final Set<String> channels = new TreeSet<String>();

    private final Date started = new Date();

    ServiceHandlers(Properties settings, NamespaceStore store) {
        this.settings = settings;
        this.store = store;
        register();
    }

    /** The names of the services answered here. */
    String[] names() {
        return services.keySet().toArray(new String[0]);
    }

    /** The package that holds a built-in service. */
    static String builtInPackage(String service) {
        if (service.startsWith("wm.prt.")) {
            return "WmPRT";
        }
        if (service.startsWith("wm.tn.")) {
            return "WmTN";
        }
        return "WmRoot";
    }

    /** Whether the package holds built-in services. */
    boolean isBuiltInPackage(String pkg) {
        for (String name : names()) {
            if (builtInPackage(name).equals(pkg)) {
                return true;
            }
        }
        return false;
    }

    /** Puts the built-in packages and a service node for every built-in service into the namespace. */
    void installBuiltIns() throws ServiceException {
        for (String name : names()) {
            String pkg = builtInPackage(name);
            NSPackage p = store.packages.get(pkg);
            if (p == null) {
                p = store.createPackage(pkg);
                p.setEnabled(true);
            }
            NSService svc = new NSService(null, NSName.create(name), NSServiceType.create("java", null));
            svc.setPackage(p);
            store.makeNode(svc);
        }
        // the process data document type that generated step services take as input
        NSRecord processData = new NSRecord(null, "ProcessData", 0);
        processData.setNSName(NSName.create("pub.prt:ProcessData"));
        processData.setPackage(store.packages.get("WmPRT"));
        store.makeNode(processData);
    }

    synchronized IData invoke(String name, IData in) throws Exception {
        Service s = services.get(name);
        if (s == null) {
            throw new ServiceException("Service " + name + " does not exist", UNKNOWN_SERVICE, name);
        }
        return s.run(in == null ? IDataFactory.create() : in);
    }

    // ---- helpers ----

    private static String string(IData in, String key) {
        return IDataUtil.getString(in.getCursor(), key);
    }

    private static String required(IData in, String key) throws ServiceException {
        String v = string(in, key);
        if (v == null || v.length() == 0) {
            throw new ServiceException("Missing input: " + key);
        }
        return v;
    }

    private static IData data(Object... keysAndValues) {
        IData out = IDataFactory.create();
        IDataCursor c = out.getCursor();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            c.insertAfter((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        c.destroy();
        return out;
    }

    private List<String> list(String key) {
        List<String> out = new ArrayList<String>();
        for (String s : settings.getProperty(key, "").split(",")) {
            if (s.trim().length() > 0) {
                out.add(s.trim());
            }
        }
        return out;
    }

    /** The aliases of a kind from the settings: "<kind>.alias.<name>.<property>=value". */
    private Map<String, IData> aliases(String kind) {
        Map<String, IData> out = new TreeMap<String, IData>();
        String prefix = kind + ".alias.";
        for (String key : new TreeMap<Object, Object>(settings).keySet().toArray(new String[0])) {
            if (!key.startsWith(prefix)) {
                continue;
            }
            String rest = key.substring(prefix.length());
            int dot = rest.lastIndexOf('.');
            String alias = rest.substring(0, dot);
            IData d = out.get(alias);
            if (d == null) {
                d = data("aliasName", alias);
                out.put(alias, d);
            }
            IDataUtil.put(d.getCursor(), rest.substring(dot + 1), settings.getProperty(key));
        }
        return out;
    }

    private IData alias(String kind, String name) throws ServiceException {
        IData a = aliases(kind).get(name);
        if (a == null) {
            throw new ServiceException("No " + kind.toUpperCase() + " connection alias named " + name);
        }
        return a;
    }

    /** The JMS alias named by the input's aliasName, or all of them under the given key. */
    private IData jmsAliasReport(IData in, String listKey) throws ServiceException {
        String name = string(in, "aliasName");
        if (name == null) {
            return data(listKey, aliases("jms").values().toArray(new IData[0]));
        }
        return alias("jms", name);
    }

    private NSTrigger trigger(String name) throws ServiceException {
        NSNode n = store.existing(name);
        if (!(n instanceof NSTrigger)) {
            throw new ServiceException(name + " is not a trigger");
        }
        return (NSTrigger) n;
    }

    private PRTFragmentDef fragmentOf(String modelId, String version) {
        for (Object[] f : fragments.values()) {
            PRTFragmentDef def = (PRTFragmentDef) f[1];
            if (modelId.equals(def.getModelId()) && (version == null || version.equals(def.getModelVersion()))) {
                return def;
            }
        }
        return null;
    }

    private static JMSDestinationFilterPair[] pairs(IData[] destinations) {
        List<JMSDestinationFilterPair> out = new ArrayList<JMSDestinationFilterPair>();
        for (IData d : destinations == null ? new IData[0] : destinations) {
            JMSDestinationFilterPair p = new JMSDestinationFilterPair();
            p.setDestinationName(string(d, "destination"));
            p.setDestinationType("Topic".equals(string(d, "destinationType")) ? 1 : 0);
            p.setMesageSelector(string(d, "messageSelector"));
            out.add(p);
        }
        return out.toArray(new JMSDestinationFilterPair[out.size()]);
    }

    // ---- the services ----

    private void register() {
        services.put("wm.server:ping", in -> data("date", new Date().toString()));
        services.put(WAIT_FOR_EVENT, in -> data("EVENT_NAME", "SHUTDOWN_EVENT"));
        services.put("wm.stub:list", in -> {
            synchronized (store) { // as listing() does: queries change the namespace under this lock
                return data("listing", StandInServer.listing(store, this));
            }
        });

        // packages
        services.put("wm.server.packages:packageCreate", in -> {
            String p = required(in, "package");
            store.createPackage(p);
            return data("message", "Package " + p + " created");
        });
        services.put("wm.server.packages:packageActivate", in -> {
            NSPackage p = store.existingPackage(required(in, "package"));
            p.setEnabled(true);
            return data("message", "Package " + p.getName() + " activated");
        });
        // Nothing is read back from disk here, unlike Integration Server's package reload; the
        // reply only reports how many nodes the package holds in memory.
        services.put("wm.server.packages:packageReload", in -> {
            NSPackage p = store.existingPackage(required(in, "package"));
            return data("message", "Package " + p.getName() + " reloaded", "nodes",
                    String.valueOf(store.nodesOfPackage(p.getName()).length));
        });
        services.put("wm.server.packages:setPackageInfo", in -> {
            NSPackage p = store.existingPackage(required(in, "package"));
            packageInfo.put(p.getName(), in);
            return data("message", "Package " + p.getName() + " updated");
        });

        // namespace
        services.put("wm.server.ns:isNameValid", in -> {
            Object n = IDataUtil.get(in.getCursor(), "nsName");
            NSName name = n instanceof NSName ? (NSName) n : NSName.create(required(in, "nsName"));
            String reason = null;
            for (NSName part = name; part != null && reason == null; part = part.getInterfaceName()) {
                reason = NSName.validateWord(part.getNodeName().getFullName());
            }
            return reason == null ? data("ok", "true") : data("ok", "false", "reason", reason);
        });
        services.put("wm.server.ns:getNode", in -> {
            NSNode n = store.nodes.get(required(in, "name"));
            return n == null ? data() : data("node", n);
        });
        // No access control list is checked: any existing node is reported as listable, whereas
        // Integration Server applies the node's ACLs.
        services.put("wm.server.ns:getACLInfo", in -> {
            NSNode n = store.existing(required(in, "name"));
            return data("name", n.getNSName().getFullName(), "listable", "true");
        });
        services.put("wm.server.ns:getLockingMode", in -> data("LOCKING_MODE", settings.getProperty("lockingMode")));

        // triggers
        services.put("wm.server.triggers:suspendTrigger", in -> {
            Object names = IDataUtil.get(in.getCursor(), "triggerNameList");
            String[] list = names instanceof String[] ? (String[]) names : new String[] { (String) names };
            String retrieval = string(in, "retrievalSuspend");
            String processing = string(in, "processingSuspend");
            for (String t : list) {
                trigger(t);
                // A trigger first seen here starts with both flags false, and a value of "ignore"
                // or a missing value leaves the matching flag unchanged.
                boolean[] state = triggerStates.computeIfAbsent(t, k -> new boolean[2]);
                if (retrieval != null && !"ignore".equals(retrieval)) {
                    state[0] = Boolean.parseBoolean(retrieval);
                }
                if (processing != null && !"ignore".equals(processing)) {
                    state[1] = Boolean.parseBoolean(processing);
                }
            }
            return data("triggerNameList", list);
        });
        services.put("wm.server.triggers:getTriggerReport", in -> {
            String name = string(in, "triggerName");
            List<IData> reports = new ArrayList<IData>();
            for (NSNode n : store.nodes.values()) {
                if (n instanceof NSTrigger && (name == null || name.equals(n.getNSName().getFullName()))) {
                    NSTrigger t = (NSTrigger) n;
                    boolean[] state = triggerStates.getOrDefault(t.getNSName().getFullName(), new boolean[2]);
                    int threads = t instanceof NSBrokerLocalTrigger ? ((NSBrokerLocalTrigger) t).getMaxConcurrentThreads() : 1;
                    reports.add(data("triggerName", t.getNSName().getFullName(),
                            "properties", data("maxExecutionThreads", String.valueOf(threads),
                                    "maxDeliveryAttempts", String.valueOf(t.getMaxDeliveryAttempts()),
                                    "enabled", String.valueOf(t.isEnabled())),
                            "retrievalStatus", data("suspended", String.valueOf(state[0])),
                            // the stand-in runs no trigger, so no thread is ever active
                            "processingStatus", data("suspended", String.valueOf(state[1]), "activeThreadCount", "0")));
                }
            }
            return data("triggers", reports.toArray(new IData[reports.size()]));
        });

        // JMS
        services.put("wm.server.jms:getConnectionAliasReport", in -> jmsAliasReport(in, "aliasDataList"));
        services.put("wm.server.jms:getConnectionMetaDataReport", in -> jmsAliasReport(in, "metaDataList"));
        // The queue is only recorded under its alias; no JMS provider is contacted. The alias must
        // still exist in the settings, and a second queue with the same name under the same alias
        // fails.
        services.put("wm.server.jms:createQueue", in -> {
            String alias = required(in, "aliasName");
            String queue = required(in, "queueName");
            alias("jms", alias);
            Map<String, IData> q = queues.computeIfAbsent(alias, k -> new TreeMap<String, IData>());
            if (q.containsKey(queue)) {
                throw new ServiceException("[ISS.0134.9077] Queue " + queue + " already exists");
            }
            IData entry = data("key", queue);
            for (String k : new String[] { "sharedState", "sharedStateOrdering", "priorityOrdering" }) {
                Object v = IDataUtil.get(in.getCursor(), k);
                IDataUtil.put(entry.getCursor(), k, v == null ? null : v.toString());
            }
            q.put(queue, entry);
            return data("queueName", queue);
        });
        services.put("wm.server.jms:listDestinations", in -> {
            String alias = required(in, "aliasName");
            alias("jms", alias);
            Map<String, IData> q = queues.getOrDefault(alias, new TreeMap<String, IData>());
            return data("queues", q.values().toArray(new IData[0]), "topics", new IData[0]);
        });
        services.put("wm.server.jms:createJMSTrigger", in -> {
            String name = required(in, "triggerName");
            NSPackage pkg = store.existingPackage(required(in, "package"));
            String alias = required(in, "aliasName");
            alias("jms", alias);
            NSJMSTrigger t = new NSJMSTrigger(null, NSName.create(name), pkg);
            t.setAliasName(alias);
            IData props = IDataUtil.getIData(in.getCursor(), "properties");
            if (props != null) {
                String prefetch = string(props, "prefetchSize");
                t.setPrefetchSize(prefetch == null ? 0 : Integer.parseInt(prefetch));
                t.setEnabled(!"false".equalsIgnoreCase(string(props, "enabled")));
            }
            t.setDestinationFilterPairs(Arrays.asList(pairs(IDataUtil.getIDataArray(in.getCursor(), "destinations"))));
            store.makeNode(t);
            jmsTriggers.put(name, in);
            return data("triggerName", name);
        });
        services.put("wm.server.jms:updateJMSTrigger", in -> {
            String name = required(in, "triggerName");
            NSNode n = store.existing(name);
            IData def = jmsTriggers.get(name);
            if (!(n instanceof NSJMSTrigger) || def == null) {
                throw new ServiceException(name + " is not a JMS trigger");
            }
            IDataCursor c = in.getCursor();
            while (c.next()) {
                IDataUtil.put(def.getCursor(), c.getKey(), c.getValue());
            }
            IData[] destinations = IDataUtil.getIDataArray(in.getCursor(), "destinations");
            if (destinations != null) {
                ((NSJMSTrigger) n).setDestinationFilterPairs(Arrays.asList(pairs(destinations)));
            }
            return data("triggerName", name);
        });
        services.put("wm.server.jms:getTriggerReport", in -> {
            String name = required(in, "triggerName");
            store.existing(name);
            IData def = jmsTriggers.get(name);
            if (def == null) {
                throw new ServiceException(name + " is not a JMS trigger");
            }
            return data("trigger", def);
        });
        services.put("wm.server.jndi:getJNDIAliasData", in -> alias("jndi", required(in, "jndiAliasName")));

        // messaging
        services.put("wm.server.messaging:getConnectionAliasMetadata", in -> {
            Map<String, IData> aliases = aliases("messaging");
            List<IData> list = new ArrayList<IData>();
            for (IData a : aliases.values()) {
                String type = string(a, "type");
                list.add(data("aliasName", string(a, "aliasName"), "aliasType", type, "aliasTypeDisplay", type,
                        "isConnected", "false"));
            }
            IData out = data("aliasDataList", list.toArray(new IData[list.size()]));
            String def = settings.getProperty("messaging.defaultAlias");
            IData d = def == null ? null : aliases.get(def);
            if (d != null) {
                IDataCursor c = out.getCursor();
                IDataUtil.put(c, "defaultAliasName", def);
                IDataUtil.put(c, "defaultAliasNameDisplay", "Default (" + def + ")");
                IDataUtil.put(c, "defaultAliasType", string(d, "type"));
                IDataUtil.put(c, "defaultAliasTypeDisplay", string(d, "type"));
                IDataUtil.put(c, "defaultAliasIsConnected", "false");
            }
            return out;
        });
        services.put("wm.server.messaging:getConnectionAliasReport", in -> alias("messaging", required(in, "aliasName")));

        // process runtime: fragments, bindings, models, enabled flags, QoS
        services.put("wm.prt.model:addFragment", in -> {
            String file = required(in, "Filename");
            Object f = IDataUtil.get(in.getCursor(), "Fragment");
            if (!(f instanceof PRTFragmentDef)) {
                throw new ServiceException("Missing input: Fragment");
            }
            fragments.put(file, new Object[] { required(in, "Package"), f });
            return data("Filename", file);
        });
        services.put("wm.prt.model:removeFragment", in -> {
            String id = required(in, "ProcessModelID");
            String version = string(in, "ProcessModelVersion");
            String fragment = string(in, "FragmentID");
            int removed = 0;
            for (Iterator<Map.Entry<String, Object[]>> it = fragments.entrySet().iterator(); it.hasNext();) {
                Map.Entry<String, Object[]> e = it.next();
                PRTFragmentDef def = (PRTFragmentDef) e.getValue()[1];
                if (id.equals(def.getModelId()) && (version == null || version.equals(def.getModelVersion()))
                        && (fragment == null || fragment.equals(def.fragmentId)
                                || e.getKey().endsWith("." + fragment + ".xml"))) {
                    it.remove();
                    removed++;
                }
            }
            return data("removed", String.valueOf(removed));
        });
        services.put("wm.prt.model:addBindingConfiguration", in -> {
            String key = required(in, "Package") + "/" + string(in, "ProcessModelVersion") + "/"
                    + required(in, "PartnerLinkName");
            bindings.put(key, in);
            return data("binding", key);
        });
        services.put("wm.prt.model:addModel", in -> {
            String key = required(in, "Package") + "/" + string(in, "ProcessProject") + "/" + required(in, "ProcessName");
            models.put(key, in);
            return data("model", key);
        });
        services.put("wm.prt.model:removeModel", in -> {
            String key = required(in, "Package") + "/" + string(in, "ProcessProject") + "/" + required(in, "ProcessName");
            return data("removed", String.valueOf(models.remove(key) != null));
        });
        // Only one version per model id is recorded as enabled, so enabling another version
        // replaces the previous one. Disabling removes the entry only when the given version is
        // the one currently enabled.
        services.put("wm.prt.model:enableProcessForExecution", in -> {
            String id = required(in, "ProcessModelID");
            String version = required(in, "ProcessModelVersion");
            enabled.put(id, version);
            return data("ProcessModelID", id, "ProcessModelVersion", version, "enabled", "true");
        });
        services.put("wm.prt.model:disableProcessForExecution", in -> {
            String id = required(in, "ProcessModelID");
            String version = required(in, "ProcessModelVersion");
            if (version.equals(enabled.get(id))) {
                enabled.remove(id);
            }
            return data("ProcessModelID", id, "ProcessModelVersion", version, "enabled", "false");
        });
        services.put("wm.prt.monitor:changeModelQoS", in -> {
            IData q = IDataUtil.getIData(in.getCursor(), "wm.prt.model:QoSChange");
            if (q == null) {
                throw new ServiceException("Missing input: wm.prt.model:QoSChange");
            }
            qos.put(required(q, "ModelID") + "/" + required(q, "ModelVersion"), q);
            return data();
        });
        services.put("wm.prt.monitor:getModelQoS", in -> {
            String id = required(in, "ModelID");
            String version = required(in, "ModelVersion");
            IData q = qos.get(id + "/" + version);
            if (q == null) {
                // a deployed model that has no QoS changes yet: the settings its fragment carries
                PRTFragmentDef def = fragmentOf(id, version);
                if (def == null) {
                    return data();
                }
                q = data("ModelID", id, "ModelVersion", version, "LoggingLevel", Integer.valueOf(def.minimumLogLevel),
                        "Enabled", String.valueOf(version.equals(enabled.get(id))));
            }
            return data("wm.prt.model:QoSChange", q);
        });
        services.put("wm.prt.eforms:jcrExists", in -> {
            boolean exists = list("eforms.repositories").contains(string(in, "friendlyName"));
            return data("exists", String.valueOf(exists), "jcrRunning", String.valueOf(exists));
        });

        // administration
        services.put("wm.administrator.util:getDbInfo", in -> {
            String url = settings.getProperty("db.url", "");
            if (url.length() == 0) {
                return data("status", "false");
            }
            return data("status", "true", "functionName", string(in, "functionName"), "url", url,
                    "driver", settings.getProperty("db.driver"), "userName", settings.getProperty("db.user"),
                    "password", settings.getProperty("db.password", ""));
        });
        services.put("wm.administrator.util:getCalendarList", in -> {
            List<IData> list = new ArrayList<IData>();
            for (String c : list("calendars")) {
                list.add(data("CalendarAlias", c));
            }
            return data("status", "true", "AliasList", list.toArray(new IData[list.size()]));
        });
        services.put("wm.dev.util:getSystemAttributes", in -> data("Version", settings.getProperty("version"),
                "Port", settings.getProperty("port"), "Start Time", started.toString()));

        // Trading Networks: no document types, profiles or profile fields are held
        services.put("wm.tn.profile:getProfileSummaries", in -> data("profiles", new IData[0]));
        services.put("wm.tn.doctype:list", in -> data("types", new IData[0]));
        services.put("wm.tn.doctype:view", in -> {
            throw new ServiceException("No document type with id " + string(in, "typeId"));
        });
        services.put("wm.tn.dictionary:getFieldDefinitions", in -> data("definitions", new IData[0]));
    }
}
