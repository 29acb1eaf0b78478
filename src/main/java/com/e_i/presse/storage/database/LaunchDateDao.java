/*
 * Records app launches and counts those since a date; old rows are pruned by date.
 */
package com.e_i.presse.storage.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.e_i.presse.storage.database.entity.LaunchDateEntity;

import java.util.Date;

@Dao
public interface LaunchDateDao {
    @Insert
    void insert(LaunchDateEntity launchDate);

    /** The number of launches on or after the date. */
    @Query("SELECT COUNT(*) FROM launch_date WHERE date >= :date")
    LiveData<Integer> countSince(Date date);

    /**
     * Strictly earlier rows only: a launch at exactly the date is kept and still counted by
     * countSince.
     */
    @Query("DELETE FROM launch_date WHERE date < :date")
    void deletePriorToDate(Date date);
}
