// The stand-in Integration Server: a program that listens on a local port and answers the calls of
// the client stand-ins (com.wm.app.b2b.client.Query, com.wm.driver.comm.b2b.WmConnection): namespace
// operations and named services, everything held in memory. It also answers as a messaging realm
// (com.talrero.stubs.realm.RealmClient): the channels created on it.
//
// Start:  java -cp stubs-server.jar:stubs-core.jar com.talrero.stubs.server.StandInServer [settings.properties]
//         (or -Dstandin.settings=<file>); the settings override standin-is-defaults.properties.
//         Port 5555 unless the settings say otherwise; port=0 takes a free port. The port is printed.
// List:   java ... StandInServer --list [host:]port   prints what a running stand-in holds.
//
// Wire format (one exchange per socket, Java serialization), see SessionHTTPLink:
//   request  Object[] { kind ("connect" | "query" | "invoke" | "realm"), name, Object[] args, user }
//   response Object[] { Boolean ok, value }
package com.talrero.stubs.server;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.wm.app.b2b.client.ServiceException;
import com.wm.app.prt.model.PRTFragmentDef;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.driver.comm.b2b.WmConnection;
import com.wm.driver.comm.b2b.WmConnectionFactory;
import com.wm.driver.comm.b2b.http.HTTPConnectionParms;
import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowInvoke;
import com.wm.lang.flow.FlowService;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSJMSTrigger;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSSignature;

public class StandInServer {

    private final Properties settings;
    private final NamespaceStore store = new NamespaceStore();
    private final ServiceHandlers services;
    private final List<Socket> waitingForEvents = new ArrayList<Socket>();
    private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in IS worker");
        t.setDaemon(true);
        return t;
    });
    private ServerSocket serverSocket;

    /** A stand-in with the default settings overridden by the given ones. */
    public StandInServer(Properties overrides) throws IOException {
        settings = new Properties();
        try (InputStream in = StandInServer.class.getResourceAsStream("/standin-is-defaults.properties")) {
            settings.load(in);
        }
        if (overrides != null) {
            settings.putAll(overrides);
        }
        services = new ServiceHandlers(settings, store);
        try {
            services.installBuiltIns();
        } catch (ServiceException e) {
            throw new IOException(e);
        }
    }

    /** Starts listening; returns the port. */
    public synchronized int start() throws IOException {
        serverSocket = new ServerSocket(Integer.parseInt(settings.getProperty("port").trim()), 50,
                InetAddress.getByName(settings.getProperty("bindAddress", "localhost")));
        settings.setProperty("port", String.valueOf(serverSocket.getLocalPort()));
        Thread acceptor = new Thread("stand-in IS acceptor") {
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        final Socket s = serverSocket.accept();
                        workers.execute(() -> serve(s));
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        };
        acceptor.start();
        return serverSocket.getLocalPort();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Stops listening; clients waiting for events get the shutdown event. */
    public synchronized void stop() {
        try {
            serverSocket.close();
        } catch (IOException e) {
            // already closed
        }
        synchronized (waitingForEvents) {
            for (Socket s : waitingForEvents) {
                try {
                    answer(s, true, shutdownEvent());
                } catch (IOException e) {
                    // the client has gone
                }
            }
            waitingForEvents.clear();
        }
        workers.shutdownNow();
    }

    private static IData shutdownEvent() {
        IData e = IDataFactory.create();
        ValuesEmulator.put(e, "EVENT_NAME", "SHUTDOWN_EVENT");
        return e;
    }

    private void serve(Socket s) {
        boolean keepOpen = false;
        try {
            Object[] request = (Object[]) new ObjectInputStream(s.getInputStream()).readObject();
            String kind = (String) request[0];
            String name = (String) request[1];
            Object[] args = (Object[]) request[2];
            Object result;
            if ("connect".equals(kind)) {
                result = "connected";
            } else if ("query".equals(kind)) {
                result = store.query(name, args);
            } else if ("invoke".equals(kind) && ServiceHandlers.WAIT_FOR_EVENT.equals(name)) {
                // answered when the server shuts down
                synchronized (waitingForEvents) {
                    waitingForEvents.add(s);
                }
                keepOpen = true;
                return;
            } else if ("invoke".equals(kind)) {
                result = services.invoke(name, (IData) args[0]);
            } else if ("realm".equals(kind) && "createChannel".equals(name)) {
                synchronized (services) {
                    result = Boolean.valueOf(services.channels.add((String) args[0]));
                }
            } else {
                throw new ServiceException("Unknown request " + kind);
            }
            answer(s, true, result);
        } catch (ServiceException e) {
            answerQuietly(s, e);
        } catch (Exception e) {
            StringWriter dump = new StringWriter();
            e.printStackTrace(new PrintWriter(dump));
            answerQuietly(s, new ServiceException(String.valueOf(e.getMessage()), e.getClass().getName(),
                    dump.toString()));
        } finally {
            if (!keepOpen) {
                try {
                    s.close();
                } catch (IOException e) {
                    // closing a finished exchange
                }
            }
        }
    }

    private static void answer(Socket s, boolean ok, Object value) throws IOException {
        ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
        out.writeObject(new Object[] { Boolean.valueOf(ok), value });
        out.flush();
    }

    private static void answerQuietly(Socket s, ServiceException e) {
        try {
            answer(s, false, e);
        } catch (IOException io) {
            // the client has gone
        }
    }

    /** What the server holds, as text. */
    public String listing() {
        synchronized (services) {
            synchronized (store) {
                return listing(store, services);
            }
        }
    }

    static String listing(NamespaceStore store, ServiceHandlers services) {
        StringBuilder sb = new StringBuilder();
        sb.append("Packages:\n");
        for (NSPackage p : store.packages.values()) {
            NSNode[] nodes = store.nodesOfPackage(p.getName());
            sb.append("  ").append(p.getName()).append(p.isEnabled() ? " (enabled)" : " (disabled)").append(", ")
                    .append(nodes.length).append(" nodes\n");
            if (services.isBuiltInPackage(p.getName())) {
                continue;
            }
            for (NSNode n : nodes) {
                sb.append("    ").append(n.getNodeTypeObj()).append(' ').append(n.getNSName().getFullName());
                if (n instanceof NSService) {
                    NSSignature sig = ((NSService) n).getSignature();
                    if (sig != null) {
                        sb.append("  in(").append(fields(sig.getInput())).append(") out(")
                                .append(fields(sig.getOutput())).append(')');
                    }
                    if (n instanceof FlowService && ((FlowService) n).getFlowRoot() != null) {
                        sb.append('\n');
                        steps(sb, ((FlowService) n).getFlowRoot(), "      ");
                        continue;
                    }
                } else if (n instanceof NSRecord) {
                    sb.append("  fields(").append(fields((NSRecord) n)).append(')');
                } else if (n instanceof NSJMSTrigger) {
                    sb.append("  alias ").append(((NSJMSTrigger) n).getAliasName());
                }
                sb.append('\n');
            }
        }
        sb.append("PRT fragments:\n");
        for (Map.Entry<String, Object[]> f : services.fragments.entrySet()) {
            PRTFragmentDef def = (PRTFragmentDef) f.getValue()[1];
            sb.append("  ").append(f.getKey()).append(" (package ").append(f.getValue()[0]).append(", model ")
                    .append(def.getModelId()).append(" version ").append(def.getModelVersion()).append(")\n");
        }
        sb.append("Binding configurations: ").append(services.bindings.keySet()).append('\n');
        sb.append("Process models: ").append(services.models.keySet()).append('\n');
        sb.append("Enabled model versions: ").append(services.enabled).append('\n');
        sb.append("QoS: ").append(services.qos).append('\n');
        sb.append("JMS queues:");
        for (Map.Entry<String, Map<String, IData>> q : services.queues.entrySet()) {
            sb.append(' ').append(q.getKey()).append('=').append(q.getValue().keySet());
        }
        sb.append('\n');
        sb.append("Realm channels: ").append(services.channels).append('\n');
        return sb.toString();
    }

    private static String fields(NSRecord r) {
        if (r == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (NSField f : r.getFields()) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(f.getName());
            if (f instanceof NSRecord) {
                sb.append('{').append(fields((NSRecord) f)).append('}');
            }
        }
        return sb.toString();
    }

    private static void steps(StringBuilder sb, FlowElement e, String indent) {
        for (FlowElement child : e.getNodes()) {
            sb.append(indent).append(child.getClass().getSimpleName());
            if (child.getName() != null) {
                sb.append(' ').append(child.getName());
            }
            if (child instanceof FlowInvoke) {
                sb.append(' ').append(((FlowInvoke) child).getService());
            }
            sb.append('\n');
            steps(sb, child, indent + "  ");
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length >= 2 && "--list".equals(args[0])) {
            String address = args[1].indexOf(':') < 0 ? "localhost:" + args[1] : args[1];
            WmConnection c = WmConnectionFactory.create(new HTTPConnectionParms(address));
            IData out = c.sendReceive("wm.stub:list", null, IDataFactory.create());
            System.out.print(ValuesEmulator.getString(out, "listing"));
            return;
        }
        Properties overrides = new Properties();
        String file = args.length > 0 ? args[0] : System.getProperty("standin.settings");
        if (file != null) {
            try (InputStream in = new FileInputStream(file)) {
                overrides.load(in);
            }
        }
        final StandInServer server = new StandInServer(overrides);
        int port = server.start();
        System.out.println("Stand-in Integration Server listening on port " + port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
    }
}
