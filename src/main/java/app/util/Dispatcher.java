/*
 * Bundles many unrelated adapters into one class: each constructor fixes kind and stores the
 * wrapped object in target, and each interface method either switches on kind or casts target to
 * the one type it expects. The paths include posting gzip-compressed JSON batches and reading back
 * a wait time, turning task results into a boolean, a registration string or a released latch,
 * reading line-based record files through a parser, building a per-priority scheduling map, and
 * small lookups over maps, matrices, overlays and sets. Calling a method on an instance built for
 * another kind casts target to the wrong type and fails with ClassCastException.
 */
package app.util;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;

import com.google.android.gms.dynamic.OnDelegateCreatedListener;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.encoders.EncodingException;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ixletix.online.campus.OnlineCampusApplication;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.chromium.support_lib_boundary.WebSettingsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;

import app.backend.TransportBackend;
import app.boundary.BoundaryInterfaces;
import app.convert.Converter;
import app.crash.CrashUtils;
import app.crash.QueuedReport;
import app.crash.ReportUploader;
import app.crash.SchoolState;
import app.di.AppModule;
import app.encoding.Encoder;
import app.files.FileUtils;
import app.function.Operation;
import app.inject.Provider;
import app.issues.IssueParser;
import app.json.JsonEncoder;
import app.logging.Logging;
import app.logs.LogEntryParser;
import app.messaging.RpcClient;
import app.model.Issue;
import app.model.LogEntry;
import app.model.Session;
import app.payload.LogBatch;
import app.payload.LogResponse;
import app.payload.ResponseParser;
import app.persistence.EventStore;
import app.persistence.StoreOperation;
import app.reports.ReportStore;
import app.reports.SessionFilter;
import app.runtime.EventContext;
import app.scheduling.CachedSingle;
import app.sync.SyncGuard;
import app.time.Clock;
import app.transport.Priority;
import app.webkit.WebViewProviderAdapter;

/**
 * Multi-purpose adapter: {@code kind} tells which wrapped object {@code target} holds and which behaviour applies.
 */
public class Dispatcher implements WebViewProviderAdapter, Converter, Provider, SyncGuard.Block, OnDelegateCreatedListener, Operation, Continuation, OnSuccessListener, SuccessContinuation {
    /**
     * Shared static slot; volatile makes a write from one thread visible to reads on other
     * threads.
     */
    public static volatile Dispatcher instance;
    /**
     * Selector fixed by the constructor; the switches below choose behaviour from it, and their
     * default arms take every value not listed.
     */
    public final int kind;
    /**
     * Wrapped object whose type depends on kind; it stays null for kind 16, and the int
     * constructor fills it with a fresh HashMap, float[9] or HashSet.
     */
    public Object target;

    @Override // Provider
    public Object get() {
        // Kind 10 builds the scheduling config from the clock of the wrapped provider; any other
        // kind returns the application singleton.
        switch (kind) {
            case 10: {
                Clock clock = (Clock) ((Provider) target).get();
                HashMap<Priority, com.google.android.datatransport.runtime.scheduling.jobscheduling.c_2.a_2> map = new HashMap<>();

                // Scheduling configuration for each priority
                Priority defaultPriority = Priority.DEFAULT;
                // DEFAULT, HIGHEST and VERY_LOW each get their own built entry; the value passed
                // to c is the same for all three, the value passed to b differs, and only VERY_LOW
                // carries flags.
                com.google.android.datatransport.runtime.scheduling.jobscheduling.c_2.a_2.a_3 defaultBuilder = com.google.android.datatransport.runtime.scheduling.jobscheduling.c_2.a_2.a();
                defaultBuilder.b(30000L);
                defaultBuilder.c(86400000L);
                map.put(defaultPriority, defaultBuilder.a());

                Priority highestPriority = Priority.HIGHEST;
                com.google.android.datatransport.runtime.scheduling.jobscheduling.c_2.a_2.a_3 highestBuilder = com.google.android.datatransport.runtime.scheduling.jobscheduling.c_2.a_2.a();
                highestBuilder.b(1000L);
                highestBuilder.c(86400000L);
                map.put(highestPriority, highestBuilder.a());

                Priority veryLowPriority = Priority.VERY_LOW;
                com.google.android.datatransport.runtime.scheduling.jobscheduling.c_2.a_2.a_3 veryLowBuilder = com.google.android.datatransport.runtime.scheduling.jobscheduling.c_2.a_2.a();
                veryLowBuilder.b(86400000L);
                veryLowBuilder.c(86400000L);
                com.google.android.datatransport.runtime.scheduling.jobscheduling.c_2.b_2[] flags = {com.google.android.datatransport.runtime.scheduling.jobscheduling.c_2.b_2.NETWORK_UNMETERED,
                        com.google.android.datatransport.runtime.scheduling.jobscheduling.c_2.b_2.DEVICE_IDLE};
                // The flags are stored as an unmodifiable set, so the built entry cannot be
                // changed through this collection.
                Set set = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(flags)));
                com.google.android.datatransport.runtime.scheduling.jobscheduling.b_2.b_3 veryLowConfig = (com.google.android.datatransport.runtime.scheduling.jobscheduling.b_2.b_3) veryLowBuilder;
                Objects.requireNonNull(set, "Null flags");
                veryLowConfig.c = set;
                map.put(veryLowPriority, veryLowConfig.a());

                Objects.requireNonNull(clock, "missing required property: clock");
                // The map has three entries, so this passes only while Priority declares no more
                // than three values; adding a priority without an entry here makes every call
                // throw.
                if (map.keySet().size() < Priority.values().length) {
                    throw new IllegalStateException("Not all priorities have been configured");
                }
                new HashMap<>();
                return new com.google.android.datatransport.runtime.scheduling.jobscheduling.a_2(clock, map);
            }
            default:
                // Only checks that the module is non-null; a null application instance becomes a
                // NullPointerException with the message below.
                Objects.requireNonNull((AppModule) target);
                OnlineCampusApplication instance = OnlineCampusApplication.getInstance();
                Objects.requireNonNull(instance, "Cannot return null from a non-@Nullable @Provides method");
                return instance;
        }
    }

    /**
     * Posts one batch and maps each outcome to a Response: failures while opening or writing
     * become 500 or 400, a redirect carries its Location URL, any other non-200 code passes
     * through, and 200 carries the wait time parsed from the body. For example, a 503 reply gives
     * Response(503, null, 0).
     */
    public Object send(Object obj) throws IOException {
        TransportBackend aVar = (TransportBackend) this.target;
        TransportBackend.Request aVar2 = (TransportBackend.Request) obj;
        Objects.requireNonNull(aVar);
        Logging.debugFormatted("CctTransportBackend", "Making request to: %s", aVar2.url);
        HttpURLConnection httpURLConnection = (HttpURLConnection) aVar2.url.openConnection();
        httpURLConnection.setConnectTimeout(30000);
        httpURLConnection.setReadTimeout(aVar.readTimeout);
        httpURLConnection.setDoOutput(true);
        // Redirects are not followed here; 301, 302 and 307 go back to the caller together with
        // their target URL.
        httpURLConnection.setInstanceFollowRedirects(false);
        httpURLConnection.setRequestMethod("POST");
        httpURLConnection.setRequestProperty("User-Agent", String.format("datatransport/%s android/", "2.3.3"));
        // Announces the compression that the GZIPOutputStream below applies, and asks for a
        // compressed reply, which the success branch unwraps.
        httpURLConnection.setRequestProperty("Content-Encoding", "gzip");
        httpURLConnection.setRequestProperty("Content-Type", "application/json");
        httpURLConnection.setRequestProperty("Accept-Encoding", "gzip");
        String apiKey = aVar2.apiKey;
        // The API key header is sent only when the request carries one.
        if (apiKey != null) {
            httpURLConnection.setRequestProperty("X-Goog-Api-Key", apiKey);
        }
        // HttpURLConnection connects on getOutputStream, so connect and DNS failures surface
        // inside this try; closing the gzip stream writes its trailer before the response code is
        // read.
        try (OutputStream stream = httpURLConnection.getOutputStream();
             GZIPOutputStream outputStream = new GZIPOutputStream(stream)) {
            Encoder encoder = aVar.encoder;
            LogBatch body = aVar2.body;
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream));
            ((JsonEncoder) encoder).encode(body, bufferedWriter);
        } catch (ConnectException | UnknownHostException e2) {
            Logging.error("CctTransportBackend", "Couldn't open connection, returning with 500", e2);
            return new TransportBackend.Response(500, null, 0L);
        } catch (EncodingException | IOException e3) {
            Logging.error("CctTransportBackend", "Couldn't encode request, returning with 400", e3);
            return new TransportBackend.Response(400, null, 0L);
        }
        // getResponseCode and the reads after it sit outside the try, so I/O errors from here on
        // reach the caller as IOException instead of becoming a status.
        int responseCode = httpURLConnection.getResponseCode();
        Logging.debug("CctTransportBackend", "Status Code: " + responseCode);
        Logging.debug("CctTransportBackend", "Content-Type: " + httpURLConnection.getHeaderField("Content-Type"));
        StringBuilder sb2 = new StringBuilder();
        sb2.append("Content-Encoding: ");
        sb2.append(httpURLConnection.getHeaderField("Content-Encoding"));
        Logging.debug("CctTransportBackend", sb2.toString());
        if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
            String headerField = httpURLConnection.getHeaderField("Location");
            return new TransportBackend.Response(responseCode, new URL(headerField), 0L);
        } else if (responseCode != 200) {
            return new TransportBackend.Response(responseCode, null, 0L);
        } else {
            try (InputStream inputStream = httpURLConnection.getInputStream();
                 InputStream inputStream2 = "gzip".equals(httpURLConnection.getHeaderField("Content-Encoding")) ? new GZIPInputStream(inputStream) : inputStream) {
                // Only nextRequestWaitMillis is kept from the parsed body.
                long waitMillis = ((LogResponse) ResponseParser.parse(new BufferedReader(new InputStreamReader(inputStream2)))).nextRequestWaitMillis;
                return new TransportBackend.Response(responseCode, null, waitMillis);
            }
        }
    }

    @Override public void onDelegateCreated(com.google.android.gms.dynamic.LifecycleDelegate delegate) { } // OnDelegateCreatedListener: the copy has no body for it
    @Override // OnSuccessListener
    public void onSuccess(Object streamWriter) {
        FirebaseMessaging firebaseMessaging = (FirebaseMessaging) this.target;
        com.google.firebase.messaging.c_2 syncTask = (com.google.firebase.messaging.c_2) streamWriter;
        // Acts only when auto-init is enabled and h.a() returns non-null; field g is read while
        // holding the task's monitor, and g(0L) is called only when that read gave false.
        if (firebaseMessaging.isAutoInitEnabled() && (syncTask.h.a() != null)) {

            boolean syncing = false;
            synchronized (syncTask) {
                syncing = syncTask.g;
            }
            if (!syncing) {
                syncTask.g(0L);
            }
        }
    }


    @Override // SuccessContinuation
    public Task then(Object fetchTask) {
        com.google.firebase.remoteconfig.internal.c_2.a_2 fetchDatabase = (com.google.firebase.remoteconfig.internal.c_2.a_2) this.target;
        com.google.firebase.remoteconfig.internal.b_2 fetchResponse = (com.google.firebase.remoteconfig.internal.b_2) fetchTask;
        int[] iArr = com.google.firebase.remoteconfig.internal.c_2.k;
        return Tasks.forResult(fetchDatabase);
    }

    @Override // Continuation
    public Object then(Task task) throws Exception {
        // Kind 20 reports whether a crash report was enqueued, kind 21 only releases a latch, and
        // any other kind parses a registration reply bundle.
        switch (kind) {
            case 20: {
                ReportUploader uploader = (ReportUploader) target;
                Objects.requireNonNull(uploader);
                boolean z2 = false;
                if (task.isSuccessful()) {
                    QueuedReport report = (QueuedReport) task.getResult();
                    String format2 = String.format("Crashlytics report successfully enqueued to DataTransport: %s", report.getSessionId());
                    if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
                        Log.d("FirebaseCrashlytics", format2, null);
                    }
                    ReportStore store = uploader.reportStore;
                    String sessionId = report.getSessionId();
                    SessionFilter filter = new SessionFilter(sessionId);
                    // After a successful enqueue, every file matching the session id is removed
                    // from the regular, priority and native report directories; the result of
                    // delete is not checked, and true is returned either way.
                    for (File file2 : ReportStore.combine(ReportStore.listFiles(store.reportsDir, filter), ReportStore.listFiles(store.priorityReportsDir, filter), ReportStore.listFiles(store.nativeReportsDir, filter))) {
                        file2.delete();
                    }
                    z2 = true;
                } else {
                    // A failed enqueue leaves the files in place and returns false.
                    Log.w("FirebaseCrashlytics", "Crashlytics report could not be enqueued to DataTransport", task.getException());
                }
                return z2;
            }
            case 21: {
                CountDownLatch latch = (CountDownLatch) target;
                ExecutorService executor = CrashUtils.executor;
                // The latch is counted down whether the task succeeded or failed, and the result
                // is always null.
                latch.countDown();
                return null;
            }
            default: {
                Objects.requireNonNull((RpcClient) target);
                // getResult(IOException.class) rethrows an IOException that failed the task as it
                // is; other failures arrive wrapped in RuntimeExecutionException.
                Bundle bundle = (Bundle) ((Task<?>) task).getResult(IOException.class);
                if (bundle != null) {
                    // Keys are tried in order: registration_id, then unregistered, then error. For
                    // example, error=RST throws INSTANCE_ID_RESET, error=X throws X, and a bundle
                    // with none of the three keys is logged and throws SERVICE_NOT_AVAILABLE.
                    String string = bundle.getString("registration_id");
                    if (string == null) {
                        string = bundle.getString("unregistered");
                        if (string == null) {
                            String string2 = bundle.getString("error");
                            if ("RST".equals(string2)) {
                                throw new IOException("INSTANCE_ID_RESET");
                            } else if (string2 == null) {
                                String valueOf = String.valueOf(bundle);
                                StringBuilder sb = new StringBuilder(valueOf.length() + 21);
                                sb.append("Unexpected response: ");
                                sb.append(valueOf);
                                Log.w("FirebaseInstanceId", (sb.toString()), new Throwable());
                                throw new IOException("SERVICE_NOT_AVAILABLE");
                            } else {
                                throw new IOException(string2);
                            }
                        }
                    }
                    // Whichever of the registration id or the unregistered value was found is
                    // returned as is.
                    return string;
                }
                // A null bundle is treated the same as an unusable reply.
                throw new IOException("SERVICE_NOT_AVAILABLE");
            }
        }
    }

    @Override // WebViewProviderAdapter
    public WebkitToCompatConverterBoundaryInterface getWebkitToCompatConverter() {
        // The factory hands the converter back untyped, so it is wrapped in the typed boundary
        // interface before being returned.
        return BoundaryInterfaces.castTo(WebkitToCompatConverterBoundaryInterface.class, ((WebViewProviderFactoryBoundaryInterface) target).getWebkitToCompatConverter());
    }

    /**
     * Reads the whole file as text and lets the wrapped converter turn it into a Session; an
     * IOException while reading yields null, while runtime exceptions from the converter pass
     * through.
     */
    public Session readReport(File file) {
        Session session = null;
        try {
            session = (Session) ((Converter) this.target).apply(FileUtils.readText(file));
            return session;
        } catch (IOException unused) {
            return session;
        }
    }

    @Override // WebViewProviderAdapter
    public String[] supportedFeatures() {
        return ((WebViewProviderFactoryBoundaryInterface) this.target).getSupportedFeatures();
    }

    @Override // SyncGuard.Block
    public Object execute() {
        // Kind 11 returns whatever cleanUp returns; any other kind loads every stored context,
        // schedules each with argument 1 and returns null.
        switch (kind) {
            case 11:
                return ((EventStore) target).cleanUp();
            default:
                CachedSingle single = (CachedSingle) target;
                for (EventContext context : single.store.loadContexts()) {
                    single.scheduler.schedule(context, 1);
                }
                return null;
        }
    }

    /**
     * Always throws, so the File return type is never produced; kinds 6 and 7 name the list types
     * in the message, and any other kind names Session.
     */
    public File fail() {
        switch (kind) {
            case 6:
                throw new UnsupportedOperationException("from(List<Issue> value) not supported");
            case 7:
                throw new UnsupportedOperationException("from(List<LogEntry> value) not supported");
            default:
                throw new UnsupportedOperationException("from(Session value) not supported");
        }
    }

    public List readRecords(File file) {
        try {
            // Both arms call the same method because readLines itself switches on kind; an
            // IOException, including a missing file, yields an empty list instead of failing.
            switch (kind) {
                case 6:
                    return this.readLines(file);
                default:
                    return this.readLines(file);
            }
        } catch (IOException unused) {
            return Collections.emptyList();
        }
    }

    @Override // Converter
    public Object load(Object obj) {
        // Kinds 6 and 7 load a list of parsed records; any other kind loads a single Session, or
        // null when the file cannot be read.
        switch (kind) {
            case 6:
                return this.readRecords((File) obj);
            case 7:
                return this.readRecords((File) obj);
            default:
                return this.readReport((File) obj);
        }
    }

    @Override // Converter
    public Object apply(Object obj) {
        // Conversion in this direction is unsupported for every kind: each arm calls fail, which
        // throws UnsupportedOperationException.
        switch (kind) {
            case 6: {
                List issues = (List) obj;
                this.fail();
                // Never reached, since fail always throws; it only lets the branch end without a
                // return value.
                throw null;
            }
            case 7: {
                List entries = (List) obj;
                this.fail();
                throw null;
            }
            default: {
                Session session = (Session) obj;
                this.fail();
                throw null;
            }
        }
    }

    /**
     * Parses the file one line at a time with the wrapped parser and skips lines for which the
     * parser returns null. For example, three lines whose middle one does not parse give a
     * two-element list.
     */
    public List readLines(File file) throws IOException {
        switch (kind) {
            case 6: {
                Scanner scanner = new Scanner(new BufferedReader(new FileReader(file)));
                ArrayList arrayList = new ArrayList();
                try {
                    // Scanner swallows read errors from the underlying reader, so an I/O failure
                    // mid-file ends the loop early instead of throwing.
                    while (scanner.hasNextLine()) {
                        Issue issue = ((IssueParser) this.target).parse(scanner.nextLine());
                        if (issue != null) {
                            arrayList.add(issue);
                        }
                    }
                } finally {
                    // Closing the Scanner also closes the FileReader beneath it, so the file is
                    // released even when the parser throws.
                    scanner.close();
                }
                return arrayList;
            }
            default: {
                Scanner scanner = new Scanner(new BufferedReader(new FileReader(file)));
                ArrayList arrayList = new ArrayList();
                try {
                    while (scanner.hasNextLine()) {
                        String nextLine = scanner.nextLine();
                        LogEntry entry = ((LogEntryParser) this.target).parse(nextLine);
                        if (entry != null) {
                            arrayList.add(entry);
                        }
                    }
                } finally {
                    scanner.close();
                }
                return arrayList;
            }
        }
    }

    /**
     * Two-level lookup in the HashMap set up for kind 1: by object, then by name, then by array
     * index. A missing level returns NaN instead of throwing; with [0.5, 1.0] stored, index 1
     * gives 1.0 and index 2 gives NaN.
     */
    public float getFloat(Object obj, String str, int i) {
        if (!((HashMap) this.target).containsKey(obj)) {
            return Float.NaN;
        }
        HashMap hashMap = (HashMap) ((HashMap) this.target).get(obj);
        if (!hashMap.containsKey(str)) {
            return Float.NaN;
        }
        float[] fArr = (float[]) hashMap.get(str);
        // Only the upper bound is checked, so a negative index throws
        // ArrayIndexOutOfBoundsException.
        if (fArr.length > i) {
            return fArr[i];
        }
        return Float.NaN;
    }

    /**
     * Each typed constructor fixes kind to the value its target type needs, and the switching
     * methods depend on these pairings.
     */
    public Dispatcher(IssueParser issueParser) {
        kind = 6;
        target = issueParser;
    }

    public Dispatcher(LogEntryParser logEntryParser) {
        kind = 7;
        target = logEntryParser;
    }

    public Dispatcher(Converter converter) {
        kind = 8;
        target = converter;
    }

    public Dispatcher(Provider provider) {
        kind = 10;
        target = provider;
    }

    public Dispatcher(EventStore eventStore) {
        kind = 11;
        target = eventStore;
    }

    public Dispatcher(TransportBackend backend) {
        kind = 9;
        target = backend;
    }

    public Dispatcher(CachedSingle cachedSingle) {
        kind = 12;
        target = cachedSingle;
    }

    public Dispatcher(StoreOperation storeOperation) {
        kind = 14;
        target = storeOperation;
    }

    /**
     * Kind 1 gets a fresh HashMap for getFloat, kind 25 a nine-slot array for getScale, kind 16
     * leaves target null, and any other value gets an empty HashSet, which getEntries reads.
     */
    public Dispatcher(int i) {
        kind = i;
        switch (i) {
            case 1:
                target = new HashMap();
                return;
            case 16:
                return;
            case 25:
                target = new float[9];
                return;
            default:
                target = new HashSet();
        }

    }

    public Dispatcher(WebViewProviderFactoryBoundaryInterface webViewProviderFactoryBoundaryInterface) {
        kind = 4;
        target = webViewProviderFactoryBoundaryInterface;
    }

    public Dispatcher(WebkitToCompatConverterBoundaryInterface webkitToCompatConverterBoundaryInterface) {
        kind = 5;
        target = webkitToCompatConverterBoundaryInterface;
    }

    public Dispatcher(CountDownLatch countDownLatch) {
        kind = 21;
        target = countDownLatch;
    }

    public Dispatcher(SQLiteDatabase sQLiteDatabase) {
        kind = 13;
        target = sQLiteDatabase;
    }

    public Dispatcher(byte[] bArr) {
        kind = 17;
        // Accepts exactly 32 bytes only; target becomes a nested kind-18 Dispatcher holding its
        // own copy, so later changes to the caller's array do not reach it.
        if (bArr.length == 32) {
            int length = bArr.length;
            this.target = new Dispatcher(bArr, 0, length);
        } else {
            throw new IllegalArgumentException(String.format("Given public key's length is not %s.", 32));
        }
    }

    public Dispatcher(byte[] bArr, int i, int i2) {
        kind = 18;
        byte[] bArr2 = new byte[i2];
        target = bArr2;
        // Copies i2 bytes starting at offset i; a range beyond the source array makes arraycopy
        // throw IndexOutOfBoundsException.
        System.arraycopy(bArr, i, bArr2, 0, i2);
    }

    public Dispatcher(WebSettingsBoundaryInterface webSettingsBoundaryInterface) {
        kind = 3;
        target = webSettingsBoundaryInterface;

    }

    public Dispatcher(FirebaseMessaging firebaseMessaging) {
        kind = 23;
        target = firebaseMessaging;
    }

    public Dispatcher(com.google.firebase.remoteconfig.internal.c_2.a_2 fetchDatabase) {
        kind = 24;
        target = fetchDatabase;
    }

    public Dispatcher(RpcClient rpcClient) {
        kind = 22;
        target = rpcClient;
    }

    public Dispatcher(SchoolState schoolState) {
        kind = 19;
        target = schoolState;
    }

    public Dispatcher(ReportUploader reportUploader) {
        kind = 20;
        target = reportUploader;
    }

    public Dispatcher(AppModule appModule) {
        kind = 26;
        target = appModule;
    }

    public Dispatcher(ViewGroup group) {
        kind = 2;
        // Only the group's overlay is kept, and removeFromOverlay works on it.
        target = group.getOverlay();
    }

    public float getScale(Matrix matrix) {
        // Uses the nine-slot array from kind 25: Matrix.getValues fills it, and slot 0 holds the
        // x-scale entry; the same array is overwritten on every call.
        matrix.getValues((float[]) this.target);
        return ((float[]) this.target)[0];
    }

    public void removeFromOverlay(View view) {
        ((ViewGroupOverlay) this.target).remove(view);
    }

    public Set<DataStorageHelper> getEntries() {
        Set<DataStorageHelper> unmodifiableSet;
        // No copy is taken: the result is a read-only view of the live set, so later additions
        // show through it, and reading it later does not hold the lock taken here.
        synchronized ((Set) this.target) {
            unmodifiableSet = Collections.unmodifiableSet((Set) this.target);
        }
        return unmodifiableSet;
    }
}
