/*
 * Writes typed fields into an Android Parcel in a tagged layout where every field starts with an
 * int header carrying its field id. Fixed-width values use one header with the payload size packed
 * into its upper 16 bits. Variable-length values use a marker header plus a length int that
 * writeHeaderEnd backfills once the payload is written. Callers wrap an object's fields between
 * beginHeader and finishHeader, passing the returned position back unchanged. Each nullable
 * reference writer writes an empty sized header for null when nullable is true, and nothing at all
 * when it is false.
 */
package app.parcel;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RecentlyNonNull;

import java.util.List;

public class ParcelWriter {

    /**
     * Writes one array or list element as a length-prefixed block: the int reserved at the start
     * is overwritten with the number of bytes writeToParcel produced, and the position then moves
     * to the block's end so later writes append. Example: starting at offset 100, the slot sits at
     * 100 and the body runs from 104 to 124, so 20 is written at 100 and writing resumes at 124.
     */
    private static <T extends Parcelable> void writeParcelable(Parcel calculationResult, T dataSourceClass, int flags) {
        int coordsStartSize = calculationResult.dataPosition();
        calculationResult.writeInt(1);
        int coordStart = calculationResult.dataPosition();
        dataSourceClass.writeToParcel(calculationResult, flags);
        int coordEnd = calculationResult.dataPosition();
        calculationResult.setDataPosition(coordsStartSize);
        calculationResult.writeInt(coordEnd - coordStart);
        calculationResult.setDataPosition(coordEnd);
    }

    /**
     * Opens the outer object header, with the fixed value below as its field id. Keep the returned
     * position and pass it to finishHeader after every field is written, so the backfilled length
     * covers all of them.
     */
    public static int beginHeader(@RecentlyNonNull Parcel parcel) {
        return writeHeaderStart(parcel, 20293);
    }

    public static void finishHeader(@RecentlyNonNull Parcel parcel, int start) {
        writeHeaderEnd(parcel, start);
    }

    /**
     * Fixed-size field: one header declaring 4 bytes, then the value stored as int 1 or 0.
     */
    public static void writeBoolean(@RecentlyNonNull Parcel parcel, int field, boolean bool) {
        writeSizedHeader(parcel, field, 4);
        parcel.writeInt(bool ? 1 : 0);
    }

    /**
     * For null, nullable true yields a header with size 0 and no payload, while nullable false
     * leaves the field out of the parcel entirely. The other object and array writers below follow
     * the same rule.
     */
    public static void writeBooleanObject(@RecentlyNonNull Parcel parcel, int field, @RecentlyNonNull Boolean boolObj, boolean nullable) {
        if (boolObj == null) {
            if (nullable) {
                writeSizedHeader(parcel, field, 0);
            }
            return;
        }

        writeSizedHeader(parcel, field, 4);
        parcel.writeInt(boolObj ? 1 : 0);
    }

    /**
     * A bundle's length is not known up front, so it gets the marker header and a backfilled
     * length rather than a sized header.
     */
    public static void writeBundle(@RecentlyNonNull Parcel parcel, int field, @RecentlyNonNull Bundle bundle, boolean nullable) {
        if (bundle == null) {
            if (nullable) {
                writeSizedHeader(parcel, field, 0);
            }
            return;
        }

        int start = writeHeaderStart(parcel, field);
        parcel.writeBundle(bundle);
        writeHeaderEnd(parcel, start);
    }

    /**
     * The byte is widened to a full int slot with sign extension, so (byte) -1 is stored as -1.
     */
    public static void writeByte(@RecentlyNonNull Parcel parcel, int field, byte value) {
        writeSizedHeader(parcel, field, 4);
        parcel.writeInt(value);
    }

    public static void writeByteArray(@RecentlyNonNull Parcel parcel, int field, @RecentlyNonNull byte[] barray, boolean nullable) {
        if (barray == null) {
            if (nullable) {
                writeSizedHeader(parcel, field, 0);
            }
            return;
        }

        int start = writeHeaderStart(parcel, field);
        parcel.writeByteArray(barray);
        writeHeaderEnd(parcel, start);
    }

    /**
     * The payload is the outer count followed by each inner array as Parcel.writeByteArray writes
     * it, all inside one backfilled length.
     */
    public static void writeByteArrayArray(@RecentlyNonNull Parcel parcel, int field, @RecentlyNonNull byte[][] barray, boolean nullable) {
        if (barray == null) {
            if (nullable) {
                writeSizedHeader(parcel, field, 0);
            }
            return;
        }

        int start = writeHeaderStart(parcel, field);
        int len = barray.length;
        parcel.writeInt(len);
        for (int i = 0; i < len; i++) {
            parcel.writeByteArray(barray[i]);
        }
        writeHeaderEnd(parcel, start);
    }

    /**
     * Doubles occupy 8 bytes, so the sized header declares 8; writeDoubleObject and writeLong use
     * the same layout.
     */
    public static void writeDouble(@RecentlyNonNull Parcel parcel, int field, double value) {
        writeSizedHeader(parcel, field, 8);
        parcel.writeDouble(value);
    }

    public static void writeDoubleObject(@RecentlyNonNull Parcel parcel, int field, @RecentlyNonNull Double value, boolean nullable) {
        if (value == null) {
            if (nullable) {
                writeSizedHeader(parcel, field, 0);
            }
            return;
        }

        writeSizedHeader(parcel, field, 8);
        parcel.writeDouble(value);
    }

    public static void writeFloat(@RecentlyNonNull Parcel parcel, int field, float value) {
        writeSizedHeader(parcel, field, 4);
        parcel.writeFloat(value);
    }

    public static void writeFloatObject(@RecentlyNonNull Parcel parcel, int field, @RecentlyNonNull Float value, boolean nullable) {
        if (value == null) {
            if (nullable) {
                writeSizedHeader(parcel, field, 0);
            }
            return;
        }

        writeSizedHeader(parcel, field, 4);
        parcel.writeFloat(value);
    }

    /**
     * The binder is written with writeStrongBinder inside a variable-length field.
     */
    public static void writeBinder(@RecentlyNonNull Parcel parcel, int field, @RecentlyNonNull IBinder value, boolean nullable) {
        if (value == null) {
            if (nullable) {
                writeSizedHeader(parcel, field, 0);
            }
            return;
        }

        int start = writeHeaderStart(parcel, field);
        parcel.writeStrongBinder(value);
        writeHeaderEnd(parcel, start);
    }

    public static void writeInt(@RecentlyNonNull Parcel parcel, int field, int value) {
        writeSizedHeader(parcel, field, 4);
        parcel.writeInt(value);
    }

    public static void writeIntArray(@RecentlyNonNull Parcel parcel, int field, @RecentlyNonNull int[] value, boolean nullable) {
        if (value == null) {
            if (nullable) {
                writeSizedHeader(parcel, field, 0);
            }
            return;
        }

        int start = writeHeaderStart(parcel, field);
        parcel.writeIntArray(value);
        writeHeaderEnd(parcel, start);
    }

    public static void writeLong(@RecentlyNonNull Parcel parcel, int field, long value) {
        writeSizedHeader(parcel, field, 8);
        parcel.writeLong(value);
    }

    public static void writeLongObject(@RecentlyNonNull Parcel parcel, int field, @RecentlyNonNull Long value, boolean nullable) {
        if (value == null) {
            if (nullable) {
                writeSizedHeader(parcel, field, 0);
            }
            return;
        }

        writeSizedHeader(parcel, field, 8);
        parcel.writeLong(value);
    }

    /**
     * The payload is whatever the value's own writeToParcel emits; the field's backfilled length
     * is its only size marker.
     */
    public static void writeParcelable(@RecentlyNonNull Parcel parcel, int field, @RecentlyNonNull Parcelable value, int flags, boolean nullable) {
        if (value == null) {
            if (nullable) {
                writeSizedHeader(parcel, field, 0);
            }
            return;
        }

        int start = writeHeaderStart(parcel, field);
        value.writeToParcel(parcel, flags);
        writeHeaderEnd(parcel, start);
    }

    public static void writeString(@RecentlyNonNull Parcel parcel, int field, @RecentlyNonNull String value, boolean nullable) {
        if (value == null) {
            if (nullable) {
                writeSizedHeader(parcel, field, 0);
            }
            return;
        }

        int start = writeHeaderStart(parcel, field);
        parcel.writeString(value);
        writeHeaderEnd(parcel, start);
    }

    public static void writeStringArray(@RecentlyNonNull Parcel parcel, int field, @RecentlyNonNull String[] value, boolean nullable) {
        if (value == null) {
            if (nullable) {
                writeSizedHeader(parcel, field, 0);
            }
            return;
        }

        int start = writeHeaderStart(parcel, field);
        parcel.writeStringArray(value);
        writeHeaderEnd(parcel, start);
    }

    public static void writeStringList(@RecentlyNonNull Parcel parcel, int field, @RecentlyNonNull List<String> stringList, boolean nullable) {
        if (stringList == null) {
            if (nullable) {
                writeSizedHeader(parcel, field, 0);
            }
            return;
        }

        int start = writeHeaderStart(parcel, field);
        parcel.writeStringList(stringList);
        writeHeaderEnd(parcel, start);
    }

    /**
     * The payload is the element count, then for each element either a single 0 for null or a
     * length-prefixed block from the private writeParcelable, using the caller's flags.
     */
    public static <T extends Parcelable> void writeParcelableArray(@RecentlyNonNull Parcel parcel, int field, @RecentlyNonNull T[] value, int flags, boolean nullable) {
        if (value == null) {
            if (nullable) {
                writeSizedHeader(parcel, field, 0);
            }
            return;
        }

        int start = writeHeaderStart(parcel, field);
        int len = value.length;
        parcel.writeInt(len);
        for (int i = 0; i < len; i++) {
            T t = value[i];
            if (t == null) {
                parcel.writeInt(0);
            } else {
                writeParcelable(parcel, t, flags);
            }
        }
        writeHeaderEnd(parcel, start);
    }

    /**
     * Same layout as writeParcelableArray, except each element is written with flags 0 because
     * this method takes no flags argument.
     */
    public static <T extends Parcelable> void writeParcelableList(@RecentlyNonNull Parcel parcel, int field, @RecentlyNonNull List<T> list, boolean nullable) {
        if (list == null) {
            if (nullable) {
                writeSizedHeader(parcel, field, 0);
            }
            return;
        }

        int start = writeHeaderStart(parcel, field);
        int len = list.size();
        parcel.writeInt(len);
        for (int i = 0; i < len; i++) {
            T t = list.get(i);
            if (t == null) {
                parcel.writeInt(0);
            } else {
                writeParcelable(parcel, t, 0);
            }
        }
        writeHeaderEnd(parcel, start);
    }

    /**
     * Packs the field id into the low 16 bits and the payload size into the high 16 bits of one
     * int. Example: field 3 with size 8 gives 3 | (8 << 16) = 524291. Field ids must fit in 16
     * bits or they spill into the size half.
     */
    private static void writeSizedHeader(Parcel parcel, int field, int size) {
        parcel.writeInt(field | (size << 16));
    }

    /**
     * Variable-length header: the upper 16 bits are all set instead of holding a size, followed by
     * a 0 placeholder for the length. The returned position is the payload start, just past that
     * placeholder.
     */
    private static int writeHeaderStart(Parcel parcel, int field) {
        parcel.writeInt(0xffff0000 | field);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    /**
     * Steps back 4 bytes from the payload start to the placeholder, writes the payload length
     * there, then restores the write position. Example: a payload starting at 40 with the current
     * position at 64 stores 24 at offset 36.
     */
    private static void writeHeaderEnd(Parcel parcel, int sizeStart) {
        int pos = parcel.dataPosition();
        parcel.setDataPosition(sizeStart - 4);
        parcel.writeInt(pos - sizeStart);
        parcel.setDataPosition(pos);
    }

}
