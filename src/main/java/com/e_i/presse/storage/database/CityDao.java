/*
 * Reads and replaces the city table: reads come as paging DataSource factories sorted by the
 * folded name, and replaceAll swaps the whole table at once.
 */
package com.e_i.presse.storage.database;

import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import com.e_i.presse.storage.database.entity.CityEntity;

import java.util.List;

@Dao
public abstract class CityDao {
    @Query("SELECT * FROM city ORDER BY searchName")
    public abstract DataSource.Factory<Integer, CityEntity> getCities();

    /** The cities whose name holds the text (both folded: lower case, no accents). */
    @Query("SELECT * FROM city WHERE searchName LIKE '%' || :foldedText || '%' ORDER BY searchName")
    public abstract DataSource.Factory<Integer, CityEntity> getCitiesForSearch(String foldedText);

    @Query("DELETE FROM city")
    abstract void deleteAll();

    /**
     * On a duplicate name, the later city in the list wins.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertAll(List<CityEntity> cities);

    /** Replaces the stored cities with these. */
    @Transaction
    public void replaceAll(List<CityEntity> cities) {
        // Deleting first drops cities missing from the new list; the transaction keeps the two
        // steps together.
        deleteAll();
        insertAll(cities);
    }
}
