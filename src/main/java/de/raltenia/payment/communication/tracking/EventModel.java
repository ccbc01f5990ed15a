/*
 * Persists tracking events in one file under the app's files directory, one Gson JSON line per
 * event, and announces changes through a content URI built from a resource string. One static
 * read-write lock guards the file across all instances. getAllEvents reads under the read lock,
 * while removeEvents and clear rewrite under the write lock and then notify observers. The
 * constructor creates the file if it is missing and only logs a failure.
 */
package de.raltenia.payment.communication.tracking;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.io.Files;
import com.google.common.io.LineProcessor;
import com.google.gson.Gson;

import de.raltenia.payment.commons.Log;
import de.raltenia.payment.injection.ParseModule;
import de.talnetec.androidphone.R;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Model class for Events from event tracking.
 * Wraps actual Event storage: all Event related stuff is concentrated here.
 * <p>
 * Uses {@link java.io.File} for Events storage, one serialized event per line.
 * Changes are announced through a content uri built from {@link #mEventTrackingContentProviderAuthority}.
 */
@Singleton
public class EventModel {
    private static final String LOG_TAG = EventModel.class.getSimpleName();

    private static final Charset EVENT_MODEL_FILE_CHARSET = Charset.forName("UTF-8");
    /**
     * Falls back to "\n" when the property is unset. Each stored event ends with this separator,
     * which readLines recognises when splitting.
     */
    private static final String EVENT_MODEL_FILE_LINE_SEPARATOR = System.getProperty("line.separator", "\n");

    // Make it static to prevent multi-instance usage of the file.
    private static final ReadWriteLock sEventModelFileLock = new ReentrantReadWriteLock();

    private final File mEventModelFile;
    private final ContentResolver mContentResolver;
    private final Gson mGson;
    private final String mEventTrackingContentProviderAuthority;

    private final Uri mContentBaseUri;

    /**
     * @param context cannot be null.
     */
    public EventModel(Context context) {
        // Builds its own Gson from ParseModule's default builder and takes resources and the
        // content resolver from the context, for callers outside injection.
        this(
                context,
                context.getResources(),
                context.getContentResolver(),
                new ParseModule().createDefaultGsonBuilder().create());
    }

    @Inject
    public EventModel(
            Context context,
            Resources resources,
            ContentResolver contentResolver,
            Gson gson) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(resources);
        Preconditions.checkNotNull(contentResolver);
        Preconditions.checkNotNull(gson);

        final File eventModelFileDir = context.getFilesDir();
        mEventModelFile = new File(eventModelFileDir, "event_model");
        mContentResolver = contentResolver;
        mGson = gson;
        // Must be read before the next line, since getContentBaseUri throws IllegalStateException
        // when the authority is null or empty.
        mEventTrackingContentProviderAuthority = resources.getString(R.string.tracking_provider_authority);
        mContentBaseUri = getContentBaseUri();
        try {
            // An IOException here is only logged; the object is still built, and later file
            // operations raise their own IOException.
            init();
        } catch (IOException iOEXception) {
            Log.i(LOG_TAG, "Failed to initialize events model", iOEXception);
        }
    }

    private void init() throws IOException {
        Preconditions.checkNotNull(mEventModelFile);
        if (!mEventModelFile.exists()) {
            // createNewFile does nothing if the file already exists, so existing events are kept.
            mEventModelFile.createNewFile();
        }
    }

    /**
     * Get all events which are currently stored in model.
     *
     * @return {@link com.google.common.collect.ImmutableList} of {@link Event}.
     * @throws IOException
     */
    public ImmutableList<Event> getAllEvents() throws IOException {
        final Lock readLock = sEventModelFileLock.readLock();
        try {
            readLock.lock();
            // Each line is parsed into one Event in file order, so an empty file yields an empty
            // list. The read lock lets several readers run at once but never alongside a rewrite.
            return Files.readLines(mEventModelFile, EVENT_MODEL_FILE_CHARSET, new LineProcessor<ImmutableList<Event>>() {
                final ImmutableList.Builder<Event> readEvents = ImmutableList.builder();

                @Override
                public boolean processLine(String line) throws IOException {
                    final Event readEvent = deserializeEvent(line);
                    readEvents.add(readEvent);
                    return true;
                }

                @Override
                public ImmutableList<Event> getResult() {
                    return readEvents.build();
                }
            });
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Remove the first <var>nbEventsToRemove</var> events from model. All other are kept.
     *
     * @param nbEventsToRemove is the number of Events to remove.
     * @throws IOException
     * @throws IllegalArgumentException if <var>nbEventsToRemove</var> is greater than the number of stored Events
     */
    public void removeEvents(final int nbEventsToRemove) throws IOException {
        final Lock writeLock = sEventModelFileLock.writeLock();
        try {
            writeLock.lock();
            // The whole read, truncate and rewrite sequence runs under the write lock, so no
            // reader sees the file between the truncation and the rewrite.
            final List<String> allSerializedEvents = readSerializedEventsFromFile();
            int eventsTotalNb = allSerializedEvents.size();

            // Checked before the file is touched, so asking for too many events throws
            // IllegalArgumentException and leaves the stored events intact.
            Preconditions.checkArgument(nbEventsToRemove <= eventsTotalNb);

            clearEventsFile();
            appendSerializedEventsToFile(allSerializedEvents.subList(nbEventsToRemove, eventsTotalNb));
            notifyModelChange();
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Completely clear Event model.
     *
     * @throws IOException
     */
    public void clear() throws IOException {
        final Lock writeLock = sEventModelFileLock.writeLock();
        try {
            writeLock.lock();
            clearEventsFile();
            notifyModelChange();
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Protected, so a subclass can change how getAllEvents parses each line.
     */
    protected Event deserializeEvent(String serializedEvent) {
        return mGson.fromJson(serializedEvent, Event.class);
    }

    private List<String> readSerializedEventsFromFile() throws IOException {
        return Files.readLines(mEventModelFile, EVENT_MODEL_FILE_CHARSET);
    }

    private void appendSerializedEventToFile(String serializedEvent) throws IOException {
        Files.append(serializedEvent + EVENT_MODEL_FILE_LINE_SEPARATOR, mEventModelFile, EVENT_MODEL_FILE_CHARSET);
    }

    private void appendSerializedEventsToFile(List<String> serializedEvents) throws IOException {
        for (String serializedEvent : serializedEvents) {
            appendSerializedEventToFile(serializedEvent);
        }
    }

    private void clearEventsFile() throws IOException {
        // Writing an empty string truncates the file to zero length rather than deleting it, so
        // the file keeps existing.
        Files.write("", mEventModelFile, EVENT_MODEL_FILE_CHARSET);
    }

    private Uri getContentBaseUri() {
        Preconditions.checkState(!Strings.isNullOrEmpty(mEventTrackingContentProviderAuthority));

        return new Uri.Builder().scheme("content").authority(mEventTrackingContentProviderAuthority).build();
    }

    private void notifyModelChange() {
        // A null observer excludes no registered observer from the notification; the true argument
        // also asks for a network sync.
        mContentResolver.notifyChange(mContentBaseUri, null, true);
    }
}
