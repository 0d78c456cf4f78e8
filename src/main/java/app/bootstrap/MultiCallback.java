/*
 * Bundles many unrelated single-method callbacks into one class whose only state is the final int
 * kind fixed at construction. Callers reuse shared instances held in static constants instead of
 * allocating new ones. createInitializers and apply switch on kind to choose which body runs. The
 * remaining callbacks behave the same for every kind. Nothing is changed after construction, so
 * one instance can be registered in several places at once.
 */
package app.bootstrap;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;
import android.util.JsonReader;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseCommonRegistrar;
import com.galrafen.klondike.app.db.LocalDatabase;
import com.galrafen.klondike.app.ui.entry.EntryFragment;

import arch.Mapper;
import cleanup.ReleaseHook;
import encoders.JsonEncoder;
import installs.TokenSource;
import media.MediaSource;
import media.MediaSourceFactory;
import media.MediaSourceLists;
import media.basic.BasicSource;
import media.flagged.FlaggedSource;
import media.windowed.WindowedSource;
import mediacodec.CodecInfo;
import mediacodec.MediaCodecUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import persistence.EventStore;
import platforminfo.VersionComponent;
import playerutil.EventFlags;
import playerutil.ListenerRegistry;
import report.FileEntry;
import report.Payload;
import send.JsonCodec;
import serialization.ReportJsonTransform;
import sqlite.SqlDatabase;
import sync.SyncException;
import transport.EncodingFormat;
import transport.PayloadTransform;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * One type satisfies every listed interface, so these instances can be passed wherever any of
 * those callbacks is expected. For apply and createInitializers, the body that runs depends on
 * kind, not on which interface the caller holds.
 */
public final class MultiCallback implements Mapper, EventStore.Transform, ListenerRegistry.IterationCallback,
        com.google.android.exoplayer2.drm.f_2.b_2, MediaSourceFactory, MediaCodecUtil.ScoreProvider,
        VersionComponent.Extractor, ReportJsonTransform.ObjectParser, PayloadTransform,
        Continuation,
        ActivityResultCallback<ActivityResult>,
        Response.ErrorListener {
    // Selects which callback body runs.
    public final int kind;

    /**
     * Any int is accepted. A kind that a switch does not list falls to that switch's default
     * branch; kind 5, for example, makes apply encode a Payload and makes createInitializers
     * return the windowed source.
     */
    public MultiCallback(int kind) {
        this.kind = kind;
    }

    /**
     * Shared instances, one per kind. Kinds 1, 5, 7 and 9 have no constant and must be created
     * through the constructor.
     */
    public static final MultiCallback ZERO = new MultiCallback(0);
    public static final MultiCallback TWO = new MultiCallback(2);
    public static final MultiCallback THREE = new MultiCallback(3);
    public static final MultiCallback FOUR = new MultiCallback(4);
    public static final MultiCallback SIX = new MultiCallback(6);
    public static final MultiCallback EIGHT = new MultiCallback(8);
    public static final MultiCallback TEN = new MultiCallback(10);
    public static final MultiCallback ELEVEN = new MultiCallback(11);
    public static final MultiCallback TWELVE = new MultiCallback(12);
    public static final MultiCallback THIRTEEN = new MultiCallback(13);
    public static final MultiCallback FOURTEEN = new MultiCallback(14);
    public static final MultiCallback FIFTEEN = new MultiCallback(15);
    public static final MultiCallback SIXTEEN = new MultiCallback(16);
    public static final MultiCallback SEVENTEEN = new MultiCallback(17);
    public static final MultiCallback EIGHTEEN = new MultiCallback(18);
    public static final MultiCallback NINETEEN = new MultiCallback(19);
    public static final MultiCallback TWENTY = new MultiCallback(20);

    @Override
    public MediaSource[] createSources(
            Uri uri,
            Map requestHeaders) {
        // Hands this instance, the uri and the headers to the list helper and returns whatever
        // array it builds.
        return MediaSourceLists.forUri(this, uri, requestHeaders);
    }

    @Override
    public MediaSource[] createInitializers() {
        // Kind 9 returns the helper's default list. Kinds 10 and 11 return a single flagged or
        // basic source. Every other kind, including 0, returns a single windowed source built with
        // the fixed arguments shown.
        switch (kind) {
            case 9:
                return defaultInitializers();
            case 10:
                return new MediaSource[] {new FlaggedSource(0)};
            case 11:
                return new MediaSource[] {new BasicSource()};
            default:
                return new MediaSource[] {new WindowedSource(1, 0, 112800)};
        }
    }

    private final MediaSource[] defaultInitializers() {
        return MediaSourceLists.defaults();
    }

    /**
     * Ignores every notification whatever the flags carry, so registering this instance has no
     * effect on the listener.
     */
    @Override
    public void onUpdate(Object listener, EventFlags flags) {
        // do nothing
    }

    @Override
    public Object apply(Object object) {
        SqlDatabase db = null;
        // The argument's expected type depends on kind: a database for 0, a Throwable for 2, a
        // Cursor for 3 and a Payload otherwise. Any other type fails with ClassCastException at
        // the cast.
        switch (kind) {
            case 0:
                db = (SqlDatabase) object;
                // Returns the database's status object as it is.
                return db.getStatus();
            case 2:
                Throwable cause = (Throwable) object;
                EncodingFormat encoding = EventStore.DEFAULT_ENCODING;
                // This branch never returns normally. It wraps the given Throwable as the cause of
                // a SyncException that carries the timeout message.
                throw new SyncException("Timed out while trying to open db.", cause);
            case 3:
                Cursor cursor = (Cursor) object;
                // Advances the cursor by one row and returns the boxed result, which is false once
                // the cursor has moved past the last row.
                return cursor.moveToNext();
            default:
                Payload payload = (Payload) object;
                // Serializes the payload to JSON and returns its UTF-8 bytes; for example, the
                // text {} becomes the two bytes 0x7B 0x7D.
                String json = JsonCodec.TRANSFORM.toJson(payload);
                byte[] bytes = json.getBytes(Charset.forName("UTF-8"));
                return bytes;
        }
    }

    @Override
    public Object then(Task task) {
        Object source = TokenSource.INSTANCE;
        // Ignores the finished task, whether it succeeded or failed, and always yields -1 boxed as
        // an Integer.
        return -1;
    }

    @Override
    public int getScore(Object o) {
        CodecInfo codecInfo = (CodecInfo) o;
        boolean isSoftwareOnly = false;
        final Pattern profilePattern = MediaCodecUtil.PROFILE_PATTERN;
        String name = codecInfo.name;
        String name2 = "OMX.google";
        // Scores codecs by name alone: a name starting with the prefix shown scores 1, and any
        // other name scores 0.
        isSoftwareOnly = name.startsWith(name2);
        return isSoftwareOnly ? 1 : 0;
    }

    @Override
    public String extract(Object o) {
        Context context = (Context) o;
        // Asks the package manager which package installed this app.
        String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        // A null installer, meaning the platform reports none, maps to the empty string. A
        // non-null name passes through the registrar's safeValue before it is returned.
        return installerPackageName != null ? FirebaseCommonRegistrar.safeValue(installerPackageName) : "";
    }

    @Override
    public void onActivityResult(ActivityResult o) {
        ActivityResult activityResult = (ActivityResult) o;
        Intent result = activityResult.getData();
        // Acts only when the returned Intent exists and carries notShowAgain set to true. A result
        // with no data, or with the extra absent or false, leaves the stored time unchanged.
        if (result != null && result.getBooleanExtra("notShowAgain", false)) {
            LocalDatabase db = LocalDatabase.INSTANCE;
            // 1209600000 ms is 14 days (14 × 86400000 ms). With now at 1,000,000,000,000, the
            // stored time becomes 1,001,209,600,000.
            long num = 1209600000L;
            long currentTimeMillis = System.currentTimeMillis();
            long nextTime = currentTimeMillis + num;
            SharedPreferences sharedPref = db.getSharedPref();
            SharedPreferences.Editor edit = sharedPref.edit();
            String COL_ADREMOVE_NEXT_TIME = "adRemoveNextTime";
            // apply() writes asynchronously: readers of the same preferences see the value at
            // once, but it reaches disk later.
            edit.putLong(COL_ADREMOVE_NEXT_TIME, nextTime).apply();
        }
    }

    /**
     * Reads one JSON object into a FileEntry and requires both filename and contents. The reader
     * must be positioned at the start of that object.
     */
    @Override
    public Object readFileEntry(JsonReader reader) throws IOException {
        JsonEncoder encoder = ReportJsonTransform.JSON_ENCODER;
        String filename = null;
        byte[] contents = null;
        reader.beginObject();
        while (reader.hasNext()) {
            // Keys other than filename and contents are skipped together with their values. A
            // repeated key overwrites the value read earlier.
            String label = reader.nextName();
            Objects.requireNonNull(label);
            String str = "filename";
            byte[] decoded;
            if (!label.equals(str)) {
                str = "contents";
                if (!label.equals(str)) {
                    reader.skipValue();
                    continue;
                } else {
                    String es = reader.nextString();
                    // Flag 2 is Base64.NO_WRAP. Malformed Base64 makes decode throw
                    // IllegalArgumentException, which ends the read.
                    decoded = Base64.decode(es, 2);
                    contents = decoded;
                    Objects.requireNonNull(contents, "Null contents");
                }
            } else {
                String f = reader.nextString();
                filename = f;
                Objects.requireNonNull(filename, "Null filename");
            }
        }
        // Consumes the closing brace so the reader is left just after this object.
        reader.endObject();
        // Collects the missing names into one message. An object holding only a filename yields
        // "Missing required properties: contents", and an empty object lists both names.
        String str = "";
        if (filename == null) {
            str = str + " filename";
        }
        if (contents == null) {
            str = str + " contents";
        }
        if (!str.isEmpty()) {
            throw new IllegalStateException("Missing required properties:" + str);
        } else {
            // Both values are non-null at this point; the third argument is passed as null.
            FileEntry fileEntry = new FileEntry(filename, contents, null);
            return fileEntry;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Logs the error with its stack trace under the GetIaaInfoTask tag. Nothing is retried or
        // reported back to the caller.
        Log.e("GetIaaInfoTask", error.getMessage(), error);
    }

    @Override
    public void release() {
        // Delegates to the static release hook; kind plays no part.
        ReleaseHook.onRelease();
    }
}
