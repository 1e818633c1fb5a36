package com.elrozo.virtual.helper;

import android.os.Parcel;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for the engine's file persistence: a version number then the subclass's data, written
 * as one parcel.
 */
public abstract class PersistenceLayer {
    private final File file;

    public PersistenceLayer(File file) {
        this.file = file;
    }

    public abstract int getCurrentVersion();

    public abstract void writePersistenceData(Parcel p);

    public abstract void readPersistenceData(Parcel p, int version);

    public void save() {
        Parcel p = Parcel.obtain();
        try {
            p.writeInt(getCurrentVersion());
            writePersistenceData(p);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), p.marshall());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            p.recycle();
        }
    }

    /** Loads what save wrote; nothing when there is no file yet. */
    public void read() {
        if (!file.isFile()) {
            return;
        }
        Parcel p = Parcel.obtain();
        try {
            byte[] data = Files.readAllBytes(file.toPath());
            p.unmarshall(data, 0, data.length);
            p.setDataPosition(0);
            readPersistenceData(p, p.readInt());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            p.recycle();
        }
    }
}
