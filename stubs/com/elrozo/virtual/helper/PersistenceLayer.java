package com.elrozo.virtual.helper;

import android.os.Parcel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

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
            OutputStream os = new FileOutputStream(file);
            try {
                os.write(p.marshall());
            } finally {
                os.close();
            }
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
            byte[] data = new byte[(int) file.length()];
            InputStream is = new FileInputStream(file);
            try {
                int read = 0;
                while (read < data.length) {
                    read += is.read(data, read, data.length - read);
                }
            } finally {
                is.close();
            }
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
