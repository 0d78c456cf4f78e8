/*
 * Adapts many single-method callbacks to one class by pairing a final target object with a final
 * kind, both set by whichever constructor runs. Each constructor accepts one target type and
 * assigns its own kind, and each callback method casts target back to the type it needs. apply,
 * execute and onNativeComponentReady switch on kind. The other methods ignore kind and depend on
 * the instance having been built with the constructor for the matching target type; otherwise
 * their cast throws ClassCastException. The longest path, onResponse, turns a JSON network reply
 * into stored preferences, a shared dialog and a click notification.
 */
package app.bootstrap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.Observer;

import app.billing.BillingHelper;
import app.billing.DelayedRefreshCoroutineKt;
import app.daily.TicketStatus;
import app.iaa.DialogHolder;
import app.iaa.HeaderColorSaver;
import app.iaa.HtmlIaaDialog;
import app.iaa.IaaDialogBase;
import app.iaa.IaaParser;
import app.iaa.ImageIaaConfig;
import app.iaa.ImageIaa;
import callbacks.IaaResponseCallback;
import commonlib.IaaSettingType;
import commonlib.PreferencesSaverBase;
import arch.Mapper;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.volley.Response;
import com.free.klondike.classic.solitaire.easy.card.game.R;
import com.google.android.exoplayer2.Format;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.galrafen.klondike.app.MainApplication;
import com.galrafen.klondike.app.ui.activities.GameActivity;
import com.galrafen.klondike.app.ui.activities.SplashActivity;
import com.galrafen.klondike.app.ui.components.TicketIndicatorView;
import com.onesignal.OneSignal;

import contexts.DeliveryContext;
import kotlin.coroutines.Continuation;
import decoder.BufferedDecoder;
import decoder.DecoderOutput;
import deferred.DeferredValue;
import deferred.ValueProvider;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import network.IaaInfoRequest;
import iaatask.IaaTaskQueue;
import jobs.JobRunner;
import measurement.MeasurementConnector;
import media.MediaSourceFactory;
import mediacodec.CodecInfo;
import mediacodec.MediaCodecUtil;
import ndk.NativeComponent;
import ndk.NativeComponentProxy;
import persistence.EventStorage;
import persistence.EventStore;
import persistence.MetricsStorage;
import persistence.SchemaHelper;
import playerutil.ValueConsumer;
import remote.ConnectorProxy;
import kotlin.jvm.internal.Intrinsics;
import scheduling.WorkStarter;
import sqlite.SqlDatabase;
import subtitle.SubtitleDecoderBase;
import subtitle.SubtitleOutput;
import sync.SyncGuard;
import kotlin.Pair;

import java.util.Iterator;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * One class stands in for many separate listeners. Calling a method whose cast does not match the
 * held target throws ClassCastException.
 */
public final class TypedCallback implements Mapper,
        SyncGuard.Section,
        EventStore.DatabaseProducer,
        ValueConsumer,
        MediaCodecUtil.ScoreProvider,
        com.google.android.exoplayer2.source.l_2.a_2,
        DecoderOutput.Owner,
        DeferredValue.Handler,
        SuccessContinuation,
        OneSignal.OSNotificationOpenedHandler,
        Observer,
        ActivityResultCallback,
        Response.Listener<JSONObject>,
        IaaTaskQueue.Listener,
        JobRunner.Callback,
        AcknowledgePurchaseResponseListener {
    /**
     * The object that every callback body acts on. Its runtime type is the one declared by the
     * constructor that ran, and it is never reassigned.
     */
    public final Object target;
    // Selects which callback body runs.
    public final int kind;

    /**
     * Constructors map target types to kinds: EventStorage 2, MetricsStorage 3, WorkStarter 4,
     * SchemaHelper 5, Exception 6, Format 7, MediaSourceFactory 8, SubtitleDecoderBase 9,
     * NativeComponentProxy 10, ConnectorProxy 11, FirebaseRemoteConfig 12, MainApplication 13,
     * BillingHelper 14, GameActivity 15, SplashActivity 16, IaaInfoRequest 17, Context 18 and
     * JobRunner 19.
     */
    public TypedCallback(EventStorage target) {
        kind = 2;
        this.target = target;
    }

    public TypedCallback(MetricsStorage target) {
        kind = 3;
        this.target = target;
    }

    public TypedCallback(WorkStarter target) {
        kind = 4;
        this.target = target;
    }

    public TypedCallback(SchemaHelper target) {
        kind = 5;
        this.target = target;
    }

    public TypedCallback(Context target) {
        kind = 18;
        this.target = target;
    }

    public TypedCallback(Format target) {
        kind = 7;
        this.target = target;
    }

    public TypedCallback(FirebaseRemoteConfig target) {
        kind = 12;
        this.target = target;
    }

    public TypedCallback(MainApplication target) {
        kind = 13;
        this.target = target;
    }

    public TypedCallback(GameActivity target) {
        kind = 15;
        this.target = target;
    }

    public TypedCallback(SplashActivity target) {
        kind = 16;
        this.target = target;
    }

    public TypedCallback(SubtitleDecoderBase target) {
        kind = 9;
        this.target = target;
    }

    public TypedCallback(ConnectorProxy target) {
        kind = 11;
        this.target = target;
    }

    public TypedCallback(Exception target) {
        kind = 6;
        this.target = target;
    }

    public TypedCallback(MediaSourceFactory target) {
        kind = 8;
        this.target = target;
    }

    public TypedCallback(IaaInfoRequest target) {
        kind = 17;
        this.target = target;
    }

    public TypedCallback(NativeComponentProxy target) {
        kind = 10;
        this.target = target;
    }

    public TypedCallback(BillingHelper target) {
        kind = 14;
        this.target = target;
    }

    public TypedCallback(JobRunner target) {
        kind = 19;
        this.target = target;
    }

    /**
     * Ignores kind and casts target to Exception. Only an instance built with the Exception
     * constructor can run this without a ClassCastException.
     */
    @Override
    public void accept(Object o) { ((com.google.android.exoplayer2.drm.e_2.a_2) o).e((Exception) target); }

    @Override
    public Object apply(Object object) {
        // The argument is cast to a database before kind is checked, so every branch needs a
        // database argument.
        SqlDatabase db = (SqlDatabase) object;
        // Kind 0 executes target as a SQL string. Every other kind treats target as a
        // DatabaseAction and runs it. Both branches return null.
        switch (kind) {
            case 0:
                String sql = (String) target;
                db.execSQL(sql);
                return null;
            default:
                DatabaseAction action = (DatabaseAction) target;
                action.perform();
                return null;
        }
    }

    /**
     * Opens the writable database of the SchemaHelper target, so it needs the SchemaHelper
     * constructor.
     */
    @Override
    public Object getDatabase() { return ((SchemaHelper) target).getWritableDatabase(); }

    @Override
    public Object execute() {
        // Kind 2 runs the storage clean-up and kind 3 loads metrics, each returning its result.
        // Any other kind treats target as a WorkStarter.
        switch (kind) {
            case 2:
                EventStorage riverDatabase = (EventStorage) target;
                return riverDatabase.cleanUp();
            case 3:
                MetricsStorage backgroundWorker = (MetricsStorage) target;
                return backgroundWorker.loadMetrics();
            default:
                WorkStarter installersSource = (WorkStarter) target;
                // Walks every active delivery context from the store and hands each one to the
                // scheduler with the argument 1. An empty list schedules nothing, and the branch
                // returns null.
                Iterator<DeliveryContext> i = installersSource.store.loadActiveContexts().iterator();
                while (i.hasNext()) {
                    installersSource.scheduler.schedule(i.next(), 1);
                }
                return null;
        }
    }

    @Override
    public void onNativeComponentReady(ValueProvider provider) {
        // Kind 10 fills the component slot of a NativeComponentProxy. Every other kind fills the
        // connector slot of a ConnectorProxy.
        switch (kind) {
            case 10:
                NativeComponentProxy proxy = (NativeComponentProxy) target;
                // Level 3 is Log.DEBUG, so the message is written only when debug logging is
                // enabled for that tag.
                if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                    Log.d("FirebaseCrashlytics", "Crashlytics native component now available.", null);
                }
                // The provided value is cast to NativeComponent before it is stored. A provider
                // that yields another type throws here and leaves the slot unchanged.
                proxy.component.set((NativeComponent) provider.get());
                return;
            default:
                ((ConnectorProxy) target).connector.set((MeasurementConnector) provider.get());
        }
    }

    /**
     * Ignores the value from the successful step and returns the activation task, so the chained
     * task completes only when activation does.
     */
    @Override
    public Task then(Object object) {
        FirebaseRemoteConfig config = (FirebaseRemoteConfig) target;
        // The fetch has succeeded; the fetched values are activated next.
        return config.activate();
    }

    @Override
    public void onResponse(JSONObject o) {
        IaaInfoRequest iaaDownloadInfo = (IaaInfoRequest) target;
        JSONObject response = (JSONObject) o;

        // Logs the whole reply first; a null reply appears as the text null.
        StringBuilder sb = new StringBuilder("Get IAA, response = ");
        sb.append(response);
        Log.d("GetIaaInfoTask", sb.toString());
        // The callback holder supplies the Context used for every resource lookup and the optional
        // click action that is notified later.
        IaaResponseCallback holder = iaaDownloadInfo.callback;
        Context activity = holder.activity;
        PreferencesSaverBase.IaaClickAction clickAction = holder.clickAction;

        // A null reply changes nothing beyond the log line.
        if (response != null) {
            // Looks up the main entry under a key read from string resources. A missing or
            // non-object value skips this block, but the settings and app-list handling below
            // still run.
            JSONObject iaaJsonObj = response.optJSONObject(activity.getString(R.string.iaa_json_name));
            if (iaaJsonObj != null) {
                // History and id are stored before parsing, so they persist even when parsing
                // yields no usable dialog. optString returns an empty string when the history is
                // missing.
                SharedPreferences historyPrefs = activity.getSharedPreferences(
                        activity.getString(R.string.lib_shared_pref_name), 0);
                SharedPreferences.Editor historyEditor = historyPrefs.edit();
                String history = iaaJsonObj.optString(activity.getString(R.string.iaa_history_json_name));
                historyEditor.putString(activity.getString(R.string.iaa_history_json_name), history);
                historyEditor.apply();

                SharedPreferences idPrefs = activity.getSharedPreferences(
                        activity.getString(R.string.lib_shared_pref_name), 0);
                SharedPreferences.Editor idEditor = idPrefs.edit();
                // A missing id is stored as -1.
                int iaaId = iaaJsonObj.optInt(activity.getString(R.string.iaa_id), -1);
                idEditor.putInt(activity.getString(R.string.pref_key_IAA_id), iaaId);
                idEditor.apply();

                SharedPreferences runPrefs = activity.getSharedPreferences(
                        activity.getString(R.string.lib_shared_pref_name), 0);
                SharedPreferences.Editor runEditor = runPrefs.edit();
                String iaaType = iaaJsonObj.optString(activity.getString(R.string.iaa_type));
                // Only a type equal to the promotion string copies the current run count (0 if
                // never stored) into the last-run count and records the current time in
                // milliseconds. For other types, runEditor.apply() still runs but has nothing to
                // write.
                if (Intrinsics.areEqual(activity.getString(R.string.iaa_type_promotion), iaaType)) {
                    long currentTimeMillis = System.currentTimeMillis();
                    runEditor.putInt(activity.getString(R.string.pref_key_Last_IAA_Run_Count),
                            runPrefs.getInt(activity.getString(R.string.pref_key_Run_Count), 0));
                    runEditor.putLong(activity.getString(R.string.pref_key_Last_IAA_Time), currentTimeMillis);
                }
                runEditor.apply();

                IaaParser parser = new IaaParser();
                IaaDialogBase.PreferencesSaver config = parser.parseIaa(activity, iaaJsonObj);
                Pair pair;
                // A parsed image config becomes an image dialog with plain info (id, type). A
                // header-color config becomes an HTML dialog with web-content info carrying its
                // url and title. Any other config, or a null parse, gives no pair.
                if (config != null) {
                    int id = iaaJsonObj.optInt(activity.getString(R.string.iaa_id), -1);
                    String type = iaaJsonObj.optString(activity.getString(R.string.iaa_type));
                    if (config instanceof ImageIaaConfig) {
                        ImageIaaConfig imageConfig = (ImageIaaConfig) config;
                        ImageIaa imageDialog = new ImageIaa(imageConfig);
                        IaaParser.IaaSetting.Plain imageInfo = new IaaParser.IaaSetting.Plain(id, type);
                        pair = new Pair<>(imageDialog, imageInfo);
                    } else if (config instanceof HeaderColorSaver) {
                        HeaderColorSaver htmlConfig = (HeaderColorSaver) config;
                        HtmlIaaDialog htmlDialog = new HtmlIaaDialog(htmlConfig);
                        String url = htmlConfig.getUrl();
                        String content = htmlConfig.getTitle();
                        IaaParser.IaaSetting.WebContent htmlInfo = new IaaParser.IaaSetting.WebContent(id, url, content, type);
                        pair = new Pair<>(htmlDialog, htmlInfo);
                    } else {
                        pair = null;
                    }
                } else {
                    pair = null;
                }
                // A missing pair is replaced by one holding two nulls, so the unpacking below
                // works in every case.
                if (pair == null) {
                    pair = new Pair<>(null, null);
                }
                IaaDialogBase dialog = (IaaDialogBase) pair.getFirst();
                IaaSettingType info = (IaaSettingType) pair.getSecond();
                // Always overwrites the shared dialog slot, so a reply without a valid entry
                // clears any dialog left from an earlier reply.
                DialogHolder.instance = dialog;
                // When a click action is present, it receives the info even if the info is null.
                if (clickAction != null) {
                    clickAction.onLoaded(info);
                }
                if (dialog == null) {
                    Log.e("IaaManager", Intrinsics.stringPlus("handleIaa without valid iaa parameters, jsonObject = ", iaaJsonObj));
                }
            }

            // The settings entry is handled independently of the main entry above.
            JSONObject iaaJsonSetting = response.optJSONObject(activity.getString(R.string.setting_iaa_json_name));
            settings: {
                // A missing settings entry resets the stored id to -1 and removes url and title,
                // because putString with null acts as a removal.
                if (iaaJsonSetting == null) {
                    SharedPreferences prefs = activity.getSharedPreferences(
                            activity.getString(R.string.lib_shared_pref_name), 0);
                    prefs.edit().putInt(activity.getString(R.string.pref_key_setting_iaa_id), -1)
                            .putString(activity.getString(R.string.pref_key_setting_iaa_url), null)
                            .putString(activity.getString(R.string.pref_key_setting_iaa_title), null).apply();
                } else {
                    IaaParser settingParser = new IaaParser();
                    IaaDialogBase.PreferencesSaver settingConfig = settingParser.parseIaa(activity, iaaJsonSetting);
                    // A settings entry that fails to parse leaves every stored settings value
                    // untouched.
                    if (settingConfig != null) {
                        SharedPreferences prefs = activity.getSharedPreferences(
                                activity.getString(R.string.lib_shared_pref_name), 0);
                        int settingId = iaaJsonSetting.optInt(activity.getString(R.string.iaa_id), -1);
                        String title = iaaJsonSetting.optString(activity.getString(R.string.iaa_title));
                        Pair settingPair;
                        // The pair holds whether the setting is an image and, in the HTML case,
                        // its url. Image settings store a null url.
                        if (settingConfig instanceof ImageIaaConfig) {
                            settingPair = new Pair<>(Boolean.TRUE, null);
                        } else {
                            // A config that is neither image nor HTML leaves the labelled block,
                            // skipping both the config's own save and the stored fields.
                            if (!(settingConfig instanceof HeaderColorSaver)) {
                                break settings;
                            }
                            String url = ((HeaderColorSaver) settingConfig).getUrl();
                            settingPair = new Pair<>(Boolean.FALSE, url);
                        }
                        boolean isImage = (Boolean) settingPair.getFirst();
                        String settingUrl = (String) settingPair.getSecond();
                        // The config saves its own fields first. Then id, image flag, url and
                        // title are written in one apply; title is empty when absent.
                        settingConfig.save(activity, prefs);
                        SharedPreferences settingPrefs = activity.getSharedPreferences(
                                activity.getString(R.string.lib_shared_pref_name), 0);
                        settingPrefs.edit().putInt(activity.getString(R.string.pref_key_setting_iaa_id), settingId)
                                .putBoolean(activity.getString(R.string.pref_key_IsImageIaa), isImage)
                                .putString(activity.getString(R.string.pref_key_setting_iaa_url), settingUrl)
                                .putString(activity.getString(R.string.pref_key_setting_iaa_title), title).apply();
                    }
                }
            }

            // The installed-app list is stored only when its key is present in the reply, so an
            // absent key keeps the list stored earlier.
            if (response.has(activity.getString(R.string.need_check_install_apps))) {
                String apps = response.optString(activity.getString(R.string.need_check_install_apps));
                SharedPreferences prefs = activity.getSharedPreferences(
                        activity.getString(R.string.lib_shared_pref_name), 0);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(activity.getResources().getString(R.string.iaa_app_ids), apps);
                editor.apply();
            }
        }
    }

    /**
     * Pushes each new ticket status to the activity's indicator view.
     */
    @Override
    public void onChanged(Object o) {
        GameActivity self = (GameActivity) target;
        TicketStatus ticketStatus = (TicketStatus) o;

        TicketIndicatorView view = self.ticketIndicator;
        // An unset indicator throws UninitializedPropertyAccessException naming ticketIndicator.
        // The throw on the next line is never reached, because that call always throws.
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ticketIndicator");
            throw null;
        }
        view.setTicketStatus(ticketStatus);
    }

    /**
     * If the activity holds a pending continuation, resumes it once with a token or null. If none
     * is pending, the result is dropped.
     */
    @Override
    public void onActivityResult(Object o) {
        SplashActivity self = (SplashActivity) target;
        ActivityResult result = (ActivityResult) o;
        Intent data;
        int resultCode = result.getResultCode();
        // On RESULT_OK, the token is the gc_token extra, or null when the result has no Intent or
        // no such extra. Any other result code resumes with null.
        if (resultCode == Activity.RESULT_OK) {
            Continuation<? super String> gcTokenContinuation = self.gcTokenContinuation;
            if (gcTokenContinuation != null) {
                data = result.getData();
                String token = null;
                if (data != null) {
                    token = data.getStringExtra("gc_token");
                }
                gcTokenContinuation.resumeWith(token);
            }
        } else {
            Continuation<? super String> gcTokenContinuation = self.gcTokenContinuation;
            if (gcTokenContinuation != null) {
                gcTokenContinuation.resumeWith(null);
            }
        }
    }

    @Override
    public int getScore(Object o) {
        Format format = (Format) target;
        CodecInfo codecInfo = (CodecInfo) o;
        Pattern profilePattern = MediaCodecUtil.PROFILE_PATTERN;
        // Scores 1 when the codec supports the target format and 0 when it does not. It scores -1
        // when the support query throws DecoderQueryException, which is swallowed.
        int score = -1;
        try {
            score = codecInfo.isFormatSupported(format) ? 1 : 0;
        } catch (MediaCodecUtil.DecoderQueryException e) {
        }
        return score;
    }

    @Override
    public void addItem(DecoderOutput object) {
        BufferedDecoder pool = (SubtitleDecoderBase) target;
        SubtitleOutput item = (SubtitleOutput) object;
        // The pool's lock guards the count and the array together. Clearing, appending and waking
        // therefore happen as one step for any other code that synchronizes on it.
        Object lock = pool.lock;
        synchronized (lock) {
            item.clear();
            // Post-increment stores the item at the old count: with 2 available outputs, the item
            // lands at index 2 and the count becomes 3. The array must have room for one more
            // entry.
            int index = pool.availableOutputCount++;
            pool.availableOutputs[index] = item;
            // Wakes the decoder while the lock is still held, after the item is in place.
            pool.wakeDecoder();
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult br) {
        BillingHelper self = (BillingHelper) target;

        // Logs the acknowledgement's debug message under the BillingHelper tag.
        StringBuilder sb = new StringBuilder("Acknowledge finished ");
        sb.append(br.getDebugMessage());
        Log.d("BillingHelper", sb.toString());
        int code = br.getResponseCode();
        // Code 0 is BillingResponseCode.OK. Any other code starts delayedRefresh in a coroutine on
        // the IO dispatcher within the helper's scope, and this callback returns without waiting
        // for it.
        if (code != 0) {
            BuildersKt.launch(self.getScope(), Dispatchers.getIO(), CoroutineStart.DEFAULT, (scope, cont) -> DelayedRefreshCoroutineKt.delayedRefresh(self, cont));
        }
    }
}
