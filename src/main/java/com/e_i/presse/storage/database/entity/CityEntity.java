package com.e_i.presse.storage.database.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A city of the coverage area; its keywords are kept as JSON, its name also folded for searches. */
@Entity(tableName = "city")
public class CityEntity {
    @PrimaryKey
    @NonNull
    public String name;

    @NonNull
    public String searchName;

    public double latitude;

    public double longitude;

    public String keywords;

    public CityEntity(@NonNull String name, @NonNull String searchName, double latitude, double longitude, String keywords) {
        this.name = name;
        this.searchName = searchName;
        this.latitude = latitude;
        this.longitude = longitude;
        this.keywords = keywords;
    }
}
