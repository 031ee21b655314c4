/*
 * Stand-in for the obfuscated name of android.arch.persistence.room.RoomDatabase (Room 1.1.1).
 */
package android.arch.persistence.room;

public abstract class f extends RoomDatabase {
}
