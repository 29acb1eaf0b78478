/*
 * Maps one launch to a launch_date row with a generated id and a required date.
 */
package com.e_i.presse.storage.database.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/** One launch of the app. */
@Entity(tableName = "launch_date")
public class LaunchDateEntity {
    /**
     * Left at 0 by the constructor, so Room assigns it on insert.
     */
    @PrimaryKey(autoGenerate = true)
    public long id;

    @NonNull
    public Date date;

    public LaunchDateEntity(@NonNull Date date) {
        this.date = date;
    }
}
